/*
 * Opens celebrity windows on the local test site and inspects their labels. One test starts
 * through main and checks that no label is blank. The other edits the site's data file and
 * refreshes, checking that the window shows the new figures until it is closed and keeps its old
 * figures afterwards. The helpers poll up to 100 times at 100 ms.
 */
package brivevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import brivevel.TestSite;
import brivevel.data.Celebrity;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.Test;

public class CelebWindowTest
{
	/**
	 * Only showing frames count, so a disposed window with the same title from an earlier test is
	 * not picked up.
	 */
	private static CelebWindow findWindow(String title)
	{
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
		{
			if (frames[i].isShowing() && frames[i].getTitle().equals(title))
			{
				return (CelebWindow) frames[i];
			}
		}
		return null;
	}

	/**
	 * Walks the component tree depth first; a JLabel is collected but not searched further.
	 */
	private static void findLabels(Container container, List labels)
	{
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++)
		{
			if (children[i] instanceof JLabel)
			{
				labels.add(children[i]);
			}
			else if (children[i] instanceof Container)
			{
				findLabels((Container) children[i], labels);
			}
		}
	}

	private static JLabel findLabel(CelebWindow window, String text)
	{
		List labels = new ArrayList();
		findLabels(window.getContentPane(), labels);
		for (int i = 0; i < labels.size(); i++)
		{
			if (text.equals(((JLabel) labels.get(i)).getText()))
			{
				return (JLabel) labels.get(i);
			}
		}
		return null;
	}

	/**
	 * Replaces every occurrence in the data file; the site rereads the file for each page, so the
	 * next refresh sees the edit.
	 */
	private static void change(File data, String from, String to) throws Exception
	{
		String text = new String(Files.readAllBytes(data.toPath()), "UTF-8");
		Files.write(data.toPath(), text.replace(from, to).getBytes("UTF-8"));
	}

	/**
	 * Returns null if the label has not appeared after the 100 tries.
	 */
	private static JLabel waitForLabel(CelebWindow window, String text) throws InterruptedException
	{
		for (int i = 0; i < 100 && findLabel(window, text) == null; i++)
		{
			Thread.sleep(100);
		}
		return findLabel(window, text);
	}

	private static void waitFor(Celebrity celeb, float price) throws InterruptedException
	{
		for (int i = 0; i < 100 && celeb.getSharePrice().getValue() != price; i++)
		{
			Thread.sleep(100);
		}
		// Fails if the price has still not arrived after the 100 tries.
		assertEquals(price, celeb.getSharePrice().getValue(), 0f);
	}

	@Test
	public void testStartShowsEveryField() throws Exception
	{
		TestSite.start();
		CelebWindow.main(new String[] { "brivevel.HTMLload.WebDataSourceFactory", "brivevel",
				"secret", "1" });
		CelebWindow window = findWindow("Celebrity - Ada Lovelace");
		assertNotNull(window);
		try
		{
			assertNotNull(findLabel(window, "Ada Lovelace"));
			assertNotNull(findLabel(window, "£1.23"));
			List labels = new ArrayList();
			findLabels(window.getContentPane(), labels);
			for (int i = 0; i < labels.size(); i++)
			{
				JLabel label = (JLabel) labels.get(i);
				boolean hasText = label.getText() != null && label.getText().length() > 0;
				// A label with no text must carry an icon of nonzero width, so a label showing
				// only an image passes.
				assertTrue("A blank field", hasText || label.getIcon().getIconWidth() > 0);
			}
		}
		finally
		{
			window.dispose();
		}
	}

	@Test
	public void testWindowFollowsRefreshUntilClosed() throws Exception
	{
		File data = TestSite.start();
		Celebrity celeb = TestSite.signOn("secret").getCelebrity(1);
		CelebWindow.showCelebrity(celeb);
		CelebWindow window = findWindow("Celebrity - Ada Lovelace");
		assertNotNull(window);

		// The price reaches a new high and the days' changes move on
		change(data, "|Ada Lovelace|1.23|2.50|1.00|", "|Ada Lovelace|2.20|2.50|4.00|");
		change(data, "|01/06/04|2.10|", "|01/06/04|2.20|");
		celeb.refresh();
		// Waiting for the 4.00% label from the edited data makes sure the refresh has reached the
		// window before the price labels are checked.
		assertNotNull(waitForLabel(window, "4.00%"));
		JLabel price = findLabel(window, "£2.20");
		assertNotNull(price);
		assertNull(findLabel(window, "£2.10"));

		// After closing, waitFor confirms the celebrity still takes the new price, while the old
		// label keeps £2.20, so the closed window no longer follows it.
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		change(data, "|Ada Lovelace|2.20|", "|Ada Lovelace|2.40|");
		celeb.refresh();
		waitFor(celeb, 2.40f);
		assertEquals("£2.20", price.getText());
	}
}
