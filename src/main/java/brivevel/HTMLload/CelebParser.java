package brivevel.HTMLload;

import brivevel.data.Celebrity;
import brivevel.data.Portfolio;
import brivevel.data.PurchasedShares;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * This parser screen scrapes information about a celebrity from
 * the celebrity page.
 * 
 */
public class CelebParser extends HTMLParser
{

	/** The logger */
	private static Logger logger = Logger.getLogger(CelebParser.class);

	private static final String CHANGE = "% Change";

	private static final String POTENTIAL = "Potential Dividend";

	private static final String LASTDIV = "Last Dividend";

	private static final String HIGHDIV = "Highest Dividend";

	private static final String SHAREPRICE = "current price";

	/**
	 * The trailing space is part of the prefix, so the name taken after it has no leading blank.
	 */
	private static final String MARKETSNAPSHOT = "MARKET SNAPSHOT: ";

	private static final String IPODATE = "IPO Date";

	private static final String IPOINFO = "IPO Information";

	/**
	 * Marks the end of the page header. The portrait search starts only after it.
	 */
	private static final String SIGNOUT = "Step-by-";

	private static final String PORTRAIT = "portrait";

	private static final String BOUGHT = "You bought:";

	private static final String HIGHESTPRICE = "Highest Price (since launch)";

	private static final String LOWESTPRICE = "Lowest Price (since launch)";

	private static final String OWN = "You own";

	private static final String SRC = "src=\"";

	/** The IPO date format */
	private static final DateFormat IPODATEFORMAT = new SimpleDateFormat("dd/MM/yy");

	/**
	 * Create the Celebrity parser.
	 * 
	 * @param in
	 *            The Celebrity source.
	 */
	public CelebParser(InputStream in)
	{
		super(in);
	}

	/**
	 * This will extract all the information regarding the shares owned by the portfolio. This
	 * compromises of several parts. The first is how many shares are owned. The second is what
	 * price each set of shares has been bought. Each set is held as a purchased shares entry.
	 * 
	 * @param owner
	 *            The owner of the shares
	 * @param target
	 *            The celebraity that the shares apply to
	 * @return The collection of purchase shares.
	 */
	private Collection extractShareHistory(Portfolio owner, Celebrity target) throws IOException
	{
		String token = getNextValue();
		while (token != null && !token.startsWith(OWN))
		{
			token = getNextValue();
		}
		// Skips "You own" plus one separator character, then takes the text up to the next space
		// as the count. For example, "You own 150 shares" gives 150.
		token = token.substring(OWN.length() + 1, token.length());
		int space = token.indexOf(' ');

		// Got the number owned
		int totalShares = Integer.parseInt(token.substring(0, space).trim());
		token = extractTitledValue(BOUGHT);

		// Got the bought dats, convert it into a list
		List result = new ArrayList();

		StringTokenizer shares = new StringTokenizer(token, ",");
		while (shares.hasMoreTokens())
		{
			String shareOwned = shares.nextToken();
			int seperator = shareOwned.indexOf('@');
			int number = Integer.parseInt(shareOwned.substring(0, seperator).trim());
			totalShares -= number;
			Float sharePrice = Float.valueOf(shareOwned.substring(seperator + 1).trim());
			result.add(new PurchasedShares(owner, target, number, new Float(sharePrice
					.floatValue()
					* number)));
		}

		if (totalShares > 0)
		{
			// If the number of shares owned exceeds the total, the remaining shares are added
			// without a known cost.
			result.add(new PurchasedShares(owner, target, totalShares, null));
		}
		else if (totalShares < 0)
		{
			// The buys add up to more shares than are owned. The first block is removed and
			// added again at the end of the list.
			PurchasedShares lastBlock = (PurchasedShares) result.remove(0);
			result.add(new PurchasedShares(owner, target, lastBlock.getNumberOfShares(), lastBlock
					.getCost()));
		}

		return result;
	}

	/**
	 * This will parse the celebrity page, storing the details into the celebrity.
	 * 
	 * @param owner
	 *            The portfolio owning the shares, or null
	 * @param target
	 *            The celebrity to store the information into
	 * @return The purchased shares of the owner, or null if there is no owner.
	 * @throws IOException
	 */
	public Collection parseDetails(Portfolio owner, Celebrity target) throws IOException
	{
		// Ignore all the stuff at the top, the sign etc
		Collection result = null;
		// The searches below only move forward through the page: header, portrait, share history,
		// market snapshot, price, change columns, IPO block, then the titled values. Reordering
		// them would skip data that has already been read past.
		String token = getNextValue();
		while (token != null && !token.startsWith(SIGNOUT))
		{
			token = getNextValue();
		}
		if (token == null)
		{
			logger.error("Can find the 'Step-by-' value");
		}

		// Now get the image for the celebrity
		setReturnTags(true);
		// Tags are returned here so the portrait marker can be matched inside a tag's attributes
		// as well as in text.
		while (token != null && token.indexOf(PORTRAIT) < 0)
		{
			token = getNextValue();
		}

		// Got the portrait
		if (token != null)
		{
			// The token after the portrait marker carries the src attribute. A src at position 0
			// of the token is not taken.
			token = getNextValue();
			int idx = token.indexOf(SRC);
			if (idx > 0)
			{
				idx += SRC.length();
				int lastIdx = token.indexOf("\"", idx);
				// Stores the quoted value as it stands. For example, src="a/b.jpg" stores a/b.jpg.
				String imageURL = token.substring(idx, lastIdx);
				target.setImageURLSuffix(imageURL);
			}
		}

		// Completed parsing the celebrity tags
		setReturnTags(false);

		// Get the name of the celebrity
		if (token != null)
		{
			// With no owner the share history is not read, and null is returned.
			if (owner != null)
			{
				result = extractShareHistory(owner, target);
			}

			while (token != null && !token.startsWith(MARKETSNAPSHOT))
			{
				token = getNextValue();
			}

			String name = token.substring(MARKETSNAPSHOT.length());
			target.setName(name);

			token = extractTitledValue(SHAREPRICE);
			target.setSharePrice(Float.parseFloat(token));
	
			// Skip to the second change heading, then read the growths
			token = getNextValue();
			while (token != null && !token.equals(CHANGE))
			{
				token = getNextValue();
			}
			token = getNextValue();
			while (token != null && !token.equals(CHANGE))
			{
				token = getNextValue();
			}
			// The first value after the second heading is today's growth. The values after it are
			// daily changes.
			token = getNextValue();
			target.setGrowthToday(convertPerc(token));
			int i = 0;
			token = getNextValue();
			// At most Celebrity.MAXDAYS daily changes are stored, index 0 first. The loop stops
			// early at the IPO information heading.
			while (i < Celebrity.MAXDAYS && !token.startsWith(IPOINFO))
			{
				target.setDailyChange(i++, convertPerc(token));
				token = getNextValue();
			}

			String ipoText = extractTitledValue(IPODATE);
			if (ipoText != null)
			{
				try
				{
					Date ipoDate = IPODATEFORMAT.parse(ipoText);
					target.setListingDate(ipoDate);
				}
				catch (ParseException e)
				{
					logger.error("Problem parsing IPO date", e);
				}
			}
			else
			{
				logger.warn(new StringBuffer().append("Can not find IPO Date for ").append(
						target.getName()).toString());
			}

			// Each price and dividend is parsed on its own. A missing title gives null, and
			// parsing null throws a RuntimeException. That exception is logged and leaves the
			// field unchanged, so the later fields are still read.
			try
			{
				target.setHighestPrice(Float.parseFloat(extractTitledValue(HIGHESTPRICE)));
			}
			catch (RuntimeException e)
			{
				logger.error(new StringBuffer().append("Parsing Highest price on ").append(
						target.getName()).toString());
			}

			try
			{
				target.setLowestPrice(Float.parseFloat(extractTitledValue(LOWESTPRICE)));
			}
			catch (RuntimeException e)
			{
				logger.error(new StringBuffer().append("Parsing Lowest price on ").append(
						target.getName()).toString());
			}

			try
			{
				target.setPotentialDividend(Float.parseFloat(extractTitledValue(POTENTIAL)));
			}
			catch (RuntimeException e)
			{
				logger.error(new StringBuffer().append("Parsing Potential Dividend on ").append(
						target.getName()).toString());
			}

			try
			{
				target.setLastDividend(Float.valueOf(extractTitledValue(LASTDIV)));
			}
			catch (RuntimeException e)
			{
				logger.error(new StringBuffer().append("Parsing Last Dividend on ").append(
						target.getName()).toString());
			}

			try
			{
				target.setHighestDividend(Float.valueOf(extractTitledValue(HIGHDIV)));
			}
			catch (RuntimeException e)
			{
				logger.error(new StringBuffer().append("Parsing Highest Dividend on ").append(
						target.getName()).toString());
			}
			// Only reached when the portrait was found. Otherwise the celebrity is not marked as
			// updated.
			target.setUpdated();
		}
		else
		{
			logger.warn(new StringBuffer().append("Can not find name for celebrity ").append(
					target.getIssue()).toString());
		}

		return result;
	}
}
