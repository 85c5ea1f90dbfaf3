package brivevel;

import brivevel.data.Celebrity;

import java.io.IOException;

/**
 * A source of celebrity data.
 */
public interface CelebDataSource
{
	/**
	 * Set the username and password used to access the source.
	 * 
	 * @param user
	 *            The username
	 * @param password
	 *            The password
	 */
	void setUserPassword(String user, String password);

	/**
	 * Load the latest details of the celebrity into it.
	 * 
	 * @param target
	 *            The celebrity to load.
	 * @throws IOException
	 *             if the details can not be read.
	 */
	void loadCelebrity(Celebrity target) throws IOException;
}
