/*
 * Shows one celebrity in a fixed-size Swing frame and keeps it current by listening to the
 * celebrity's property-change events. build lays out labels in four titled panels and fills each
 * one from the celebrity's getters. Only after that is the frame registered as a listener, and
 * propertyChange then redraws the label that matches each event by reading the celebrity again.
 * Closing the frame removes the listener. main starts a manager from command-line arguments and
 * opens a window for one issue, while showCelebrity opens a window for a celebrity the caller
 * already holds.
 */
package brivevel.ui;

import brivevel.CelebDataSourceFactory;
import brivevel.FactoryLoader;
import brivevel.data.Celebrity;
import brivevel.data.CelebrityManager;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public final class CelebWindow extends JFrame implements PropertyChangeListener
{   private static final DateFormat IPODATEFORMAT=DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Each label field is the value half of a row made by UIHelper.addGridLabel, kept so
     * propertyChange can rewrite its text later.
     */
    private JLabel[] dailyChange;
    private JLabel dividend;
    private Celebrity celeb;
    private JLabel firstListed;
    private JLabel growthHourly;
    private JLabel growthToday;
    private JLabel highDividend;
    private JLabel issue;
    private JLabel lastDividend;
    private JLabel lowPrice;
    private JLabel highPrice;
    private JLabel name;
    private JLabel sharePrice;
    private JLabel predictedPrice;
    private JLabel updated;
    private JLabel yield;
   
    public static void main(String[] args)
    {   if(args.length!=4) 
        {   System.err.println("Arguments: factory user password celebId");
            // Any argument count other than four stops the program with status -1 before anything
            // is loaded.
            System.exit(-1);
        }
        final CelebDataSourceFactory factory = FactoryLoader.loadFactory(args[0]);
        
        CelebrityManager newManager = CelebrityManager.createManager();
            
        newManager.activate(factory);
        newManager.setDefaultUser(args[1],args[2]);
        // A non-numeric issue argument throws NumberFormatException here, after the manager has
        // already been activated.
        int issueID = Integer.parseInt(args[3]);
        CelebWindow win = new CelebWindow(newManager.getCelebrity(issueID));
        // Replaces the DISPOSE_ON_CLOSE set in the constructor, so closing this window ends the
        // program; the closing listener still runs release first.
        win.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        win.show();
    }
    
    public static void showCelebrity(Celebrity target)
    {  CelebWindow win = new CelebWindow(target);
       // Each call opens a new window, even for a celebrity already on screen, and closing it
       // disposes only that window.
       win.show();
    }
    
    private CelebWindow(Celebrity target)
    {   celeb = target;
        setTitle("Celebrity - "+celeb.getName());
        build();
        // The listener is registered once the labels are built
        celeb.addPropertyChangeListener(this);
        // Closing disposes just this frame. The window listener below also detaches the frame from
        // the celebrity, which would otherwise keep the disposed frame as a listener and keep
        // updating it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
 
	     //Listen for any window closing event
		 addWindowListener(new WindowAdapter()
			 {	public void windowClosing(WindowEvent close)
			 	{  release();
			 	}
			 }
		 );

    }
    
    private void build()
    {
        // The top panel holds the details grid with the picture to its east; the bottom panel sets
        // share forecast, dividends and daily change side by side.
        final Border inner = BorderFactory.createEtchedBorder();
        final JPanel topPanel = new JPanel(new BorderLayout(3,0));
        topPanel.setBorder(BorderFactory.createTitledBorder( inner,"Details"));
        JPanel detailsPanel = new JPanel(new GridBagLayout());
        name = UIHelper.addGridLabel(detailsPanel, "Name:");
        name.setText(celeb.getName());
        issue = UIHelper.addGridLabel(detailsPanel, "Issue #:");
        issue.setText(Integer.toString(celeb.getIssue()));
        yield = UIHelper.addGridLabel(detailsPanel, "Yield:");
        UIHelper.setChangeLabel(yield, UIHelper.PERCENTAGE,celeb.getYield());
        updated = UIHelper.addGridLabel(detailsPanel, "Updated:");
        UIHelper.setDateLabel(updated,celeb.getLastUpdate());
        firstListed = UIHelper.addGridLabel(detailsPanel, "Listed:");
        // Listed stays blank while no listing date is known; the NAME branch of propertyChange
        // fills it in later.
        if(celeb.getListingDate()!=null) firstListed.setText(IPODATEFORMAT .format(celeb.getListingDate()));
        topPanel.add(detailsPanel);
        ImageIcon image = null;
        
        final URL imageURL= celeb.getImageURL();
        // ImageIcon loads the picture from the URL before pack runs, so the frame is sized around
        // it; with no URL the label has no icon and the frame is laid out without a picture.
        if(imageURL!=null)
        {  image = new ImageIcon(imageURL);
        }
        final JLabel picture = new JLabel(image);
        picture.setVerticalAlignment(JLabel.TOP);
        picture.setBorder(BorderFactory.createLoweredBevelBorder());

        topPanel.add(picture,BorderLayout.EAST);
        final JPanel forecastPanel =new JPanel(new GridBagLayout());
        forecastPanel.setBorder(BorderFactory.createTitledBorder(inner,"Share"));
        sharePrice = UIHelper.addGridLabel(forecastPanel, "Price:");
        UIHelper.setChangeLabel(sharePrice,UIHelper.CURRENCY, celeb.getSharePrice());
        highPrice = UIHelper.addGridLabel(forecastPanel, "High:");
        // High and low read the bounds straight from the share price, because changes to them fire
        // no event of their own.
        UIHelper.setMoneyLabel(highPrice,celeb.getSharePrice().getMaxValue());
        lowPrice = UIHelper.addGridLabel(forecastPanel, "Low:");
        UIHelper.setMoneyLabel(lowPrice,celeb.getSharePrice().getMinValue());
        growthHourly = UIHelper.addGridLabel(forecastPanel, "Hourly Growth:");
        UIHelper.setChangeLabel(growthHourly, UIHelper.PERCENTAGE,celeb.getGrowthHourly());
        predictedPrice = UIHelper.addGridLabel(forecastPanel, "Forecast:");
        UIHelper.setChangeLabel(predictedPrice, UIHelper.CURRENCY,celeb.getPredictedSharePrice());
        
        final JPanel historyPanel =new JPanel(new GridBagLayout());
        historyPanel.setBorder(BorderFactory.createTitledBorder( inner,"Change"));
        growthToday =UIHelper.addGridLabel(historyPanel, "Today :");
        UIHelper.setChangeLabel(growthToday,UIHelper.PERCENTAGE,celeb.getGrowthToday());
 
        // One row per day, from 0 up to MAXDAYS - 1, filled again on each update
        dailyChange = new JLabel[Celebrity.MAXDAYS];
        for(int i=0;i<Celebrity.MAXDAYS;i++)
        {   dailyChange[i] = UIHelper.addGridLabel(historyPanel, "Day "+i+":");
            UIHelper.setPercentageLabel(dailyChange[i],celeb.getDailyChange(i));
        }
     
        final JPanel divPanel =new JPanel(new GridBagLayout());
        divPanel.setBorder(BorderFactory.createTitledBorder( inner,"Dividends"));
        dividend= UIHelper.addGridLabel(divPanel, "Potential:");
        UIHelper.setChangeLabel(dividend,UIHelper.CURRENCY,celeb.getPotentialDividend());
        lastDividend = UIHelper.addGridLabel(divPanel, "Last:");
        UIHelper.setMoneyLabel(lastDividend,celeb.getLastDividend());
        highDividend = UIHelper.addGridLabel(divPanel, "Highest:");
        UIHelper.setMoneyLabel(highDividend,celeb.getPotentialDividend().getMaxValue());
        
        final JPanel botPanel = new JPanel(new BorderLayout());
        botPanel.add(forecastPanel,BorderLayout.WEST);
        botPanel.add(divPanel,BorderLayout.CENTER);
        botPanel.add(historyPanel,BorderLayout.EAST);
        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(topPanel,BorderLayout.NORTH);
        mainPanel.add(botPanel,BorderLayout.CENTER);
        
        getContentPane().add(mainPanel);
        // pack sizes the frame from the labels' current text; with resizing turned off, later text
        // changes do not resize the frame.
        pack();
        setResizable(false);
    }
    
    /**
     * Each branch re-reads the current state from the celebrity rather than using the event's
     * values, which for value properties are only boxed floats. The high and low prices fire
     * nothing, and the days' changes fire only for day 0, so they are redrawn on UPDATED, once all
     * are loaded. Unhandled names such as HISTORICALGROWTH are ignored.
     */
    public void propertyChange(PropertyChangeEvent event)
    { final String propName=event.getPropertyName();
     
      // The listing date is redrawn here as well, because setting it fires no event.
      if(propName.equals(Celebrity.NAME))
      {   name.setText(celeb.getName());
          if(celeb.getListingDate()!=null) firstListed.setText(IPODATEFORMAT .format( celeb.getListingDate()));
      }
      else if(propName.equals(Celebrity.SHAREPRICE))
      {  UIHelper.setChangeLabel(sharePrice,UIHelper.CURRENCY, celeb.getSharePrice());
      }
      else if(propName.equals(Celebrity.LASTDIVIDEND))
      {  UIHelper.setMoneyLabel(this.lastDividend,celeb.getLastDividend());
      }
      else if(propName.equals(Celebrity.POTENTIALDIVIDEND))
      {  UIHelper.setChangeLabel(dividend,UIHelper.CURRENCY, celeb.getPotentialDividend());
      }
      else if(propName.equals(Celebrity.HIGHESTDIVIDEND))
      {  UIHelper.setMoneyLabel(highDividend,celeb.getPotentialDividend().getMaxValue());
      }
      else if(propName.equals(Celebrity.UPDATED))
      {  UIHelper.setDateLabel(updated,celeb.getLastUpdate());
         UIHelper.setMoneyLabel(highPrice,celeb.getSharePrice().getMaxValue());
         UIHelper.setMoneyLabel(lowPrice,celeb.getSharePrice().getMinValue());
         for(int i=0;i<Celebrity.MAXDAYS;i++)
         {   UIHelper.setPercentageLabel(dailyChange[i],celeb.getDailyChange(i));
         }
      }
      else if(propName.equals(Celebrity.GROWTHHOURLY))
      {  UIHelper.setChangeLabel(growthHourly, UIHelper.PERCENTAGE,celeb.getGrowthHourly());
      }
      else if(propName.equals(Celebrity.YIELD))
      {  UIHelper.setChangeLabel(yield, UIHelper.PERCENTAGE,celeb.getYield());
      }
      else if(propName.equals(Celebrity.GROWTHTODAY))
      {  UIHelper.setChangeLabel(growthToday, UIHelper.PERCENTAGE,celeb.getGrowthToday());
      }
      else if(propName.equals(Celebrity.PREDICTEDPRICE))
      {  UIHelper.setChangeLabel(predictedPrice, UIHelper.CURRENCY,celeb.getPredictedSharePrice());
      }
      
    }
 
    /**
     * Called from the closing listener; it is the only place this window stops listening to the
     * celebrity.
     */
    final void release()
    {   celeb.removePropertyChangeListener(this);
        	}
}
