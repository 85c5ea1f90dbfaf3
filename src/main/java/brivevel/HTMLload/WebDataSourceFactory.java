package brivevel.HTMLload;

import brivevel.CelebDataSource;
import brivevel.CelebDataSourceFactory;

/**
 * Creates the data source of the CelebDaq site. The pages fetched are cached in the directory
 * given by the system property brivevel.tapDir, if set.
 */
public class WebDataSourceFactory implements CelebDataSourceFactory
{
	/**
	 * @return A new web data source.
	 */
	public CelebDataSource createDataSource()
	{
		// User and password start as null and are given later through setUserPassword, as
		// CelebrityManager.setDefaultUser does.
		return new WebDataSource(null, null, System.getProperty("brivevel.tapDir"));
	}
}
