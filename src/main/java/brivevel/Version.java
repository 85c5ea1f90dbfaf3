package brivevel;

/**
 * This is the set of versions.
 *
 */
public final class Version
{
	/** The major part of the version number */
	public static final String MAJOR_NUMBER = "2";

	/** The minor part of the version number */
	public static final String MINOR_NUMBER = "4";

	/** The patch part of the version numer */
	public static final String PATCH_NUMBER = "1";
	
	/** The build number */
	public static final String BUILD_NUMBER = "11";

	/**
	 * This private constructor will prevent direct instantiation of
	 * Version. This is a utility class and thus should not be
	 * instantiated.
	 */
	private Version()
	{
		// Nothing to do in this constructor
	}

	/**
	 * Return the version number currently used.
	 * 
	 * @return The version number.
	 */
	public static String getVersion()
	{
		// Gives, for example, "2.4.1 Build 11". The '.' chars join as text because the left
		// operand is already a String.
		return MAJOR_NUMBER + '.' + MINOR_NUMBER + '.' + PATCH_NUMBER + " Build " + BUILD_NUMBER;
	}

}
