package brivevel;

/**
 * Loads a data source factory by its class name.
 */
public final class FactoryLoader
{
	/**
	 * This private constructor will prevent direct instantiation of
	 * FactoryLoader. This is a utility class and thus should not be
	 * instantiated.
	 */
	private FactoryLoader()
	{
		// Nothing to do in this constructor
	}

	/**
	 * Create the factory of the named class.
	 * 
	 * @param className
	 *            The full name of the factory class.
	 * @return The new factory.
	 * @throws IllegalArgumentException
	 *             if the class can not be loaded as a factory.
	 */
	public static CelebDataSourceFactory loadFactory(String className)
	{
		try
		{
			// newInstance needs a public no-argument constructor. A class that does not implement
			// CelebDataSourceFactory fails the cast, and that failure is caught below like any
			// other.
			return (CelebDataSourceFactory) Class.forName(className).newInstance();
		}
		catch (Exception e)
		{
			// Any Exception, including a missing class, becomes an IllegalArgumentException naming
			// the class. CelebrityManagerTest relies on that name being in the message.
			throw new IllegalArgumentException(new StringBuffer().append(
				"Can not load the factory ").append(className).append(": ").append(e)
					.toString());
		}
	}
}
