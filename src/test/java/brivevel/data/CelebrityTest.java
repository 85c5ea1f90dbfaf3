package brivevel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import brivevel.HTMLload.CelebParser;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CelebrityTest
{
	private static final String PAGE = "<html><body>\n<p>Step-by-step guide to trading</p>\n"
			+ "<div class=\"portrait\"><img src=\"/celebdaq/images/1.gif\" alt=\"Ada Lovelace\"></div>\n"
			+ "<p>You own 18 shares</p>\n"
			+ "<table><tr><td>You bought:</td><td>10 @ 1.20, 5 @ 1.30</td></tr></table>\n"
			+ "<h1>MARKET SNAPSHOT: Ada Lovelace</h1>\n<table>\n"
			+ "<tr><td>current price</td><td>1.23</td></tr>\n"
			+ "<tr><td>Today</td><td>% Change</td></tr>\n"
			+ "<tr><td>Past days</td><td>% Change</td></tr>\n<tr><td>2.50 %</td></tr>\n"
			+ "<tr><td>1.00 %</td><td>-0.50 %</td><td>0.00 %</td><td>3.00 %</td><td>-1.25 %</td></tr>\n"
			+ "</table>\n<h2>IPO Information</h2>\n<table>\n"
			+ "<tr><td>IPO Date</td><td>01/06/04</td></tr>\n"
			+ "<tr><td>Highest Price (since launch)</td><td>2.10</td></tr>\n"
			+ "<tr><td>Lowest Price (since launch)</td><td>0.80</td></tr>\n"
			+ "<tr><td>Potential Dividend</td><td>0.05</td></tr>\n"
			+ "<tr><td>Last Dividend</td><td>0.04</td></tr>\n"
			+ "<tr><td>Highest Dividend</td><td>0.09</td></tr>\n</table></body></html>\n";

	@Test
	public void testParseFillsCelebrityAndReturnsBlocks() throws Exception
	{
		Celebrity celeb = new Celebrity(CelebrityManager.createManager(), 1);
		// Copied into a list so the blocks can be checked by position, in page order.
		List blocks = new ArrayList(new CelebParser(new ByteArrayInputStream(PAGE.getBytes()))
				.parseDetails(new Portfolio(), celeb));

		assertEquals("Ada Lovelace", celeb.getName());
		// The relative portrait path comes back as an absolute URL.
		assertEquals("http://www.bbc.com/celebdaq/images/1.gif", celeb.getImageURL().toString());
		assertEquals(1.23f, celeb.getSharePrice().getValue(), 0f);
		assertEquals(2.10f, celeb.getSharePrice().getMaxValue(), 0f);
		assertEquals(0.80f, celeb.getSharePrice().getMinValue(), 0f);
		// Percentages become fractions: 2.50 % gives 0.025.
		assertEquals(0.025f, celeb.getGrowthToday().getValue(), 1e-6f);
		// Index 0 is the first past day's change (1.00 %) and index 4 the last (-1.25 %).
		assertEquals(0.01f, celeb.getDailyChange(0).floatValue(), 1e-6f);
		assertEquals(-0.0125f, celeb.getDailyChange(4).floatValue(), 1e-6f);
		assertEquals(new SimpleDateFormat("dd/MM/yy").parse("01/06/04"), celeb.getListingDate());
		assertEquals(0.05f, celeb.getPotentialDividend().getValue(), 0f);
		// The potential dividend's maximum holds the Highest Dividend row.
		assertEquals(0.09f, celeb.getPotentialDividend().getMaxValue(), 0f);
		assertEquals(new Float(0.04f), celeb.getLastDividend());
		assertTrue(celeb.getLastUpdate() != null);

		// 10 and 5 bought at known prices; the other 3 owned have no known cost
		assertEquals(3, blocks.size());
		assertEquals(10, ((PurchasedShares) blocks.get(0)).getNumberOfShares());
		// 10 shares at 1.20 cost 12.0; 5 at 1.30 cost 6.5.
		assertEquals(12.0f, ((PurchasedShares) blocks.get(0)).getCost().floatValue(), 1e-5f);
		assertEquals(5, ((PurchasedShares) blocks.get(1)).getNumberOfShares());
		assertEquals(6.5f, ((PurchasedShares) blocks.get(1)).getCost().floatValue(), 1e-5f);
		assertEquals(3, ((PurchasedShares) blocks.get(2)).getNumberOfShares());
		assertNull(((PurchasedShares) blocks.get(2)).getCost());

		// A page lacking a field loads the rest
		Celebrity partial = new Celebrity(CelebrityManager.createManager(), 1);
		// Removes the Highest Dividend row. The other fields must still load.
		new CelebParser(new ByteArrayInputStream(PAGE.replace(
			"<tr><td>Highest Dividend</td><td>0.09</td></tr>", "").getBytes())).parseDetails(null,
			partial);
		assertEquals(new Float(0.04f), partial.getLastDividend());
		assertTrue(partial.getLastUpdate() != null);
	}

	@Test
	public void testDerivedFiguresFollowChanges()
	{
		CelebrityManager manager = CelebrityManager.createManager();
		Celebrity celeb = new Celebrity(manager, 1);
		final List events = new ArrayList();
		celeb.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent event)
			{
				// The update time is left out: two updates in one millisecond fire once
				if (!Celebrity.UPDATED.equals(event.getPropertyName()))
				{
					events.add(event.getPropertyName());
				}
			}
		});

		// A new value fires nothing, as its old and new values are equal
		celeb.setSharePrice(2f);
		celeb.setPotentialDividend(0.1f);
		// Repeating an equal value fires nothing, so POTENTIALDIVIDEND appears once.
		celeb.setPotentialDividend(0.1f);
		// Yield is dividend over price: 0.1 / 2 = 0.05.
		assertEquals(0.05f, celeb.getYield().getValue(), 1e-6f);
		// Setting the price first fires no YIELD: with no dividend the yield stays 0.
		assertEquals(Arrays.asList(new String[] { Celebrity.SHAREPRICE,
				Celebrity.POTENTIALDIVIDEND, Celebrity.YIELD }), events);

		celeb.setGrowthToday(0.05f);
		celeb.setUpdated();
		// Cleared so only the events from the next change are compared.
		events.clear();
		celeb.setSharePrice(4f);
		celeb.setUpdated();
		// 0.1 / 4 = 0.025. Here the predicted price changes as well.
		assertEquals(0.025f, celeb.getYield().getValue(), 1e-6f);
		assertEquals(Arrays.asList(new String[] { Celebrity.SHAREPRICE, Celebrity.YIELD,
				Celebrity.PREDICTEDPRICE }), events);
		assertTrue(celeb.getGrowthHourly().getValue() > 0);
		// Rising shares are forecast higher, unless under an hour of trading is left
		long hoursLeft = (manager.getKneecappingDay().getTime() - System.currentTimeMillis()) / 3600000;
		assertTrue(celeb.getPredictedSharePrice().getValue() > 4f || hoursLeft == 0);
	}
}
