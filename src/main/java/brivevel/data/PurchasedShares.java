package brivevel.data;

/**
 * A block of shares in a celebrity bought by a portfolio.
 */
public class PurchasedShares
{
	/** The total cost of the block, or null if unknown */
	private Float cost;

	/** The celebrity the shares are in */
	private Celebrity celebrity;

	/** The number of shares in the block */
	private int numberOfShares;

	/** The owner of the shares */
	private Portfolio owner;

	/**
	 * Create a block of purchased shares.
	 * 
	 * @param owner
	 *            The owner of the shares
	 * @param celebrity
	 *            The celebrity the shares are in
	 * @param number
	 *            The number of shares
	 * @param cost
	 *            The total cost of the block, or null if unknown
	 */
	public PurchasedShares(Portfolio owner, Celebrity celebrity, int number, Float cost)
	{
		this.owner = owner;
		this.celebrity = celebrity;
		numberOfShares = number;
		// The cost is for the whole block, not per share: 10 shares at 1.20 give 12.0.
		this.cost = cost;
	}

	/**
	 * @return The total cost of the block, or null if unknown.
	 */
	public Float getCost()
	{
		// Callers must check for null before unboxing; shares owned without a listed purchase have
		// no cost.
		return cost;
	}

	/**
	 * @return The number of shares in the block.
	 */
	public int getNumberOfShares()
	{
		return numberOfShares;
	}
}
