package brivevel;

/**
 * Creates the data source that the celebrities are loaded from.
 */
public interface CelebDataSourceFactory
{
	/**
	 * @return A new data source.
	 */
	CelebDataSource createDataSource();
}
