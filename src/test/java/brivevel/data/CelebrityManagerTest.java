/*
 * Checks the manager against the local test site: a fetched celebrity is parsed and held, fetched
 * pages are written to the cache directory, a failed sign-on is logged, an unknown factory name is
 * reported, and the trading deadline falls on the coming Friday at 17:00 UK time.
 */
package brivevel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import brivevel.FactoryLoader;
import brivevel.TestSite;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class CelebrityManagerTest
{
	@Test
	public void testLoadsAndHoldsCelebrity() throws Exception
	{
		TestSite.start();
		CelebrityManager manager = TestSite.signOn("secret");
		Celebrity celeb = manager.getCelebrity(2);
		assertEquals("Charles Babbage", celeb.getName());
		assertEquals(0.87f, celeb.getSharePrice().getValue(), 0f);
		assertEquals(new Float(0.02f), celeb.getLastDividend());
		// A second request for the same issue returns the held object instead of loading it again.
		assertSame(celeb, manager.getCelebrity(2));
	}

	@Test
	public void testCachesFetchedPages() throws Exception
	{
		TestSite.start();
		File dir = Files.createTempDirectory("tap").toFile();
		// The factory reads this property when signOn creates the data source, so it must be set
		// before that call; clearing it in finally keeps later tests from caching.
		System.setProperty("brivevel.tapDir", dir.getPath());
		try
		{
			TestSite.signOn("secret").getCelebrity(3);
		}
		finally
		{
			System.clearProperty("brivevel.tapDir");
		}
		String page = new String(Files.readAllBytes(new File(dir, "celeb3.htm").toPath()));
		assertTrue(page.indexOf("MARKET SNAPSHOT: Grace Hopper") >= 0);
	}

	@Test
	public void testWrongPasswordIsLogged() throws Exception
	{
		TestSite.start();
		StringWriter log = new StringWriter();
		// Captures what is logged to the root logger while signing on with a wrong password;
		// removing the appender in finally keeps it out of other tests.
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getRootLogger().addAppender(appender);
		try
		{
			assertEquals("Issue #1", TestSite.signOn("wrong").getCelebrity(1).getName());
		}
		finally
		{
			Logger.getRootLogger().removeAppender(appender);
		}
		assertTrue(log.toString(), log.toString().indexOf("username and/or password") >= 0);
		assertTrue(log.toString(), log.toString().indexOf("Succesful login") < 0);
	}

	@Test
	public void testUnknownFactoryIsNamed()
	{
		try
		{
			FactoryLoader.loadFactory("brivevel.NoSuchFactory");
			fail("Loaded a missing factory");
		}
		catch (IllegalArgumentException e)
		{
			assertTrue(e.getMessage().indexOf("brivevel.NoSuchFactory") >= 0);
		}
	}

	@Test
	public void testKneecappingIsTheComingFridayAtFive()
	{
		Date now = new Date();
		Date kneecap = CelebrityManager.createManager().getKneecappingDay();
		Calendar uk = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
		uk.setTime(kneecap);
		assertEquals(Calendar.FRIDAY, uk.get(Calendar.DAY_OF_WEEK));
		assertEquals(17, uk.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, uk.get(Calendar.MINUTE));
		assertTrue(kneecap.after(now));
		// The deadline is after now and at most a week away, because getKneecappingDay stops at
		// the first Friday 17:00 after now.
		assertTrue(kneecap.getTime() - now.getTime() <= 7 * 24 * 3600000L);
	}
}
