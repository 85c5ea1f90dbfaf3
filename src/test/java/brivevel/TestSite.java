package brivevel;

import brivevel.data.CelebrityManager;

import celebsite.CelebSite;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the stand-in site for a test and signs on to it as the program does.
 */
public final class TestSite
{
	private TestSite()
	{
	}

	/**
	 * Start the stand-in site on a free port with its own copy of the data, and point the JVM's
	 * HTTP proxy at it.
	 * 
	 * @return The site's data file, which the test may change.
	 */
	public static File start() throws IOException
	{
		// Each start works on its own copy, so a test that edits the data does not touch the
		// shared file or other tests.
		File data = File.createTempFile("celebsite", ".txt");
		data.deleteOnExit();
		Files.copy(new File("stubs/celebsite/celebsite.txt").toPath(), data.toPath(),
			StandardCopyOption.REPLACE_EXISTING);
		// Port 0 lets the system pick a free port.
		int port = CelebSite.start(0, data.getPath());
		// These properties are JVM-wide, so every later HTTP request in the run goes to the most
		// recently started site.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(port));
		return data;
	}

	/**
	 * A manager on the program's web factory, signed on as the site's account.
	 */
	public static CelebrityManager signOn(String password)
	{
		CelebrityManager manager = CelebrityManager.createManager();
		manager.activate(FactoryLoader.loadFactory("brivevel.HTMLload.WebDataSourceFactory"));
		// The account name the site's data knows; the password decides whether sign-on succeeds.
		manager.setDefaultUser("brivevel", password);
		return manager;
	}
}
