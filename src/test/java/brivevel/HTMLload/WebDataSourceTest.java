/*
 * Drives the web data source against the local test site: it buys and sells through it, then
 * parses the celebrity's page to check that holdings come back as separate blocks, and checks that
 * a changed password forces a fresh sign-on.
 */
package brivevel.HTMLload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import brivevel.TestSite;
import brivevel.data.Celebrity;
import brivevel.data.Portfolio;
import brivevel.data.PurchasedShares;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WebDataSourceTest
{
	@Test
	public void testTradesShowAsBlocksOnThePage() throws IOException
	{
		TestSite.start();
		Celebrity celeb = TestSite.signOn("secret").getCelebrity(3);
		WebDataSource source = (WebDataSource) new WebDataSourceFactory().createDataSource();
		source.setUserPassword("brivevel", "secret");

		source.buyShares(celeb, 10);
		// Selling 4 takes from the oldest block first, so the 10 becomes 6 and the 5 stays; these
		// are the two blocks checked below.
		source.buyShares(celeb, 5);
		source.sellShares(celeb, 4);
		try
		{
			// Only 11 shares are left, so asking to sell 12 must be refused.
			source.sellShares(celeb, 12);
			fail("Sold more shares than held");
		}
		catch (IOException expected)
		{
			// The site refuses it
		}

		CelebParser parser = new CelebParser(source.getCelebrityStream(3));
		List blocks = new ArrayList(parser.parseDetails(new Portfolio(), celeb));
		parser.close();
		assertEquals(2, blocks.size());
		assertEquals(6, ((PurchasedShares) blocks.get(0)).getNumberOfShares());
		assertEquals(6 * 2.45f, ((PurchasedShares) blocks.get(0)).getCost().floatValue(), 1e-4f);
		assertEquals(5, ((PurchasedShares) blocks.get(1)).getNumberOfShares());
		assertEquals(5 * 2.45f, ((PurchasedShares) blocks.get(1)).getCost().floatValue(), 1e-4f);

		// A new password signs on again
		source.setUserPassword("brivevel", "wrong");
		try
		{
			// After the password change, the next page fetch must fail.
			source.getCelebrityStream(3);
			fail("Used the old sign-on");
		}
		catch (IOException expected)
		{
			// The site refuses it
		}
	}
}
