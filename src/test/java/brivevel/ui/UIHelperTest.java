/*
 * Checks which icon UIHelper picks for a value from its direction and its bounds, and how
 * setChangeLabel fills a label's text, icon and tooltip as the value changes or is null.
 */
package brivevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import brivevel.data.ChangableMinMaxValue;
import brivevel.data.ChangableValue;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.junit.Test;

public class UIHelperTest
{
	@Test
	public void testIconFollowsDirectionAndBounds()
	{
		Icon[] icons = { UIHelper.UP_ICON, UIHelper.DOWN_ICON, UIHelper.HIGHEST_ICON,
				UIHelper.HIGHEST_UP_ICON, UIHelper.LOWEST_ICON, UIHelper.LOWEST_DOWN_ICON };
		for (int i = 0; i < icons.length; i++)
		{
			assertNotNull(icons[i]);
		}

		ChangableMinMaxValue price = new ChangableMinMaxValue();
		// A new value is 0, with min and max both 0, so isAtBounds reports the minimum first and
		// the lowest icon shows although nothing has moved.
		assertSame(UIHelper.LOWEST_ICON, UIHelper.getChangableValueIcon(price));
		price.setMinValue(1f);
		price.setMaxValue(3f);
		price.setValue(2f);
		// Going from 0 to 2 inside the range 1 to 3, the value is rising and off both bounds.
		assertSame(UIHelper.UP_ICON, UIHelper.getChangableValueIcon(price));
		price.setValue(3f);
		assertSame(UIHelper.HIGHEST_UP_ICON, UIHelper.getChangableValueIcon(price));
		price.setValue(2f);
		assertSame(UIHelper.DOWN_ICON, UIHelper.getChangableValueIcon(price));
		price.setValue(1f);
		assertSame(UIHelper.LOWEST_DOWN_ICON, UIHelper.getChangableValueIcon(price));

		ChangableMinMaxValue top = new ChangableMinMaxValue();
		top.setMinValue(-1f);
		// Here value 0, with min -1 and max 0, sits at the maximum and is unchanged.
		assertSame(UIHelper.HIGHEST_ICON, UIHelper.getChangableValueIcon(top));
		// A plain ChangableValue has no bounds and gets no icon.
		assertNull(UIHelper.getChangableValueIcon(new ChangableValue(2f)));
	}

	@Test
	public void testLabelShowsTooltipOnlyWhileMoving()
	{
		JLabel label = new JLabel();
		ChangableValue value = new ChangableValue(1.5f);
		UIHelper.setChangeLabel(label, UIHelper.CURRENCY, value);
		assertEquals("£1.50", label.getText());
		// An unchanged value gives an empty tooltip; once it moves, the tooltip names both the old
		// and the new amount.
		assertEquals("", label.getToolTipText());
		assertNull(label.getIcon());

		value.setValue(1.75f);
		UIHelper.setChangeLabel(label, UIHelper.CURRENCY, value);
		assertEquals("£1.75", label.getText());
		assertSame(UIHelper.UP_ICON, label.getIcon());
		assertTrue(label.getToolTipText().indexOf("1.50") >= 0);
		assertTrue(label.getToolTipText().indexOf("1.75") >= 0);

		UIHelper.setChangeLabel(label, UIHelper.CURRENCY, null);
		assertEquals("", label.getText());
		assertNull(label.getIcon());
	}
}
