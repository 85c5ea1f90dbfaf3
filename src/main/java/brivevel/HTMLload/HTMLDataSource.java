package brivevel.HTMLload;

import brivevel.CelebDataSource;
import brivevel.data.Celebrity;

import java.io.IOException;
import java.io.InputStream;

/**
 * A data source that loads the celebrities by parsing their HTML pages.
 * 
 */
public abstract class HTMLDataSource implements CelebDataSource
{
	/** The user's name */
	private String username;

	/**
	 * Create the data source.
	 * 
	 * @param username
	 *            The user's name.
	 */
	protected HTMLDataSource(String username)
	{
		this.username = username;
	}

	/**
	 * This will return the page of the celebrity.
	 * 
	 * @param celebrityId
	 *            The celebrity to get the stream for.
	 * @return the stream of the page.
	 */
	protected abstract InputStream getCelebrityStream(int celebrityId) throws IOException;

	/**
	 * @return The user's name.
	 */
	public String getUsername()
	{
		return username;
	}

	/**
	 * Load the celebrity by parsing its page.
	 * 
	 * @param target
	 *            The celebrity to load.
	 */
	public void loadCelebrity(Celebrity target) throws IOException
	{
		// The stream is opened before the try. If getCelebrityStream throws, no parser exists yet
		// and the IOException goes straight to the caller.
		CelebParser parser = new CelebParser(getCelebrityStream(target.getIssue()));
		try
		{
			// Only the celebrity is filled here. The share blocks parseDetails returns are
			// dropped.
			parser.parseDetails(null, target);
		}
		finally
		{
			// Closed even when parsing throws.
			parser.close();
		}
	}

	/**
	 * Set the username and password. Only the username is kept here.
	 * 
	 * @param user
	 *            The username
	 * @param password
	 *            The password
	 */
	public void setUserPassword(String user, String password)
	{
		username = user;
	}
}
