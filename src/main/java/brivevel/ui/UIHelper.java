/*
 * Static helpers that put celebrity figures into Swing labels using shared formats: UK currency, a
 * two-decimal number, a two-decimal percentage and a short date-time. addGridLabel builds a
 * caption-and-value row in a GridBagLayout panel and returns the value label. The set methods
 * later fill that label and clear it when given null. Change labels also show an arrow icon chosen
 * from the value's direction and, for min-max values, from whether it sits at a bound.
 */
package brivevel.ui;

import brivevel.data.ChangableMinMaxValue;
import brivevel.data.ChangableValue;

import java.awt.GridBagConstraints;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class UIHelper
{   public static final NumberFormat CURRENCY = NumberFormat.getCurrencyInstance(Locale.UK);
    public static final DateFormat DATETIME =
		DateFormat.getDateTimeInstance(
			DateFormat.SHORT,
			DateFormat.SHORT);
	/**
	 * Icons are loaded during class initialisation from icons/<name>.gif on the system class path;
	 * a missing file leaves the constant null, and labels then show no icon.
	 */
	public static final Icon DOWN_ICON = getIcon("Down");
    public static final Icon HIGHEST_ICON = getIcon("Highest");
    public static final Icon HIGHEST_UP_ICON = getIcon("Highest-Up");
    public static final Icon LOWEST_DOWN_ICON = getIcon("Lowest-Down");
    public static final Icon LOWEST_ICON = getIcon("Lowest");
	public static final NumberFormat NUMBER= NumberFormat.getNumberInstance();
    public static final NumberFormat PERCENTAGE= NumberFormat.getPercentInstance();
	public static final Icon UP_ICON = getIcon("Up");
    
    /**
     * Runs after the field initialisers and fixes both formats at exactly two decimals, so 0.0345
     * as a percentage shows 3.45%.
     */
    static
    {  NUMBER.setMaximumFractionDigits(2);
       NUMBER.setMinimumFractionDigits(2);
       PERCENTAGE.setMaximumFractionDigits(2);
       PERCENTAGE.setMinimumFractionDigits(2);
    }
    public static JLabel addGridLabel(final JPanel panel,final int column,final String label)
    {   final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.EAST;
        // Column n uses grid cell 2n for the caption and 2n + 1 for the value, so column 1 takes
        // cells 2 and 3.
        c.gridx=column*2;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.ipadx = 3;
        c.ipady = 3;
        final JLabel tag = new JLabel(label);
        tag.setHorizontalAlignment(JLabel.LEFT);
        panel.add(tag,c);
        final JLabel text=new JLabel();
        text.setHorizontalAlignment(JLabel.LEFT);
        c.gridx=column*2+1;
        // REMAINDER ends the row after the value, so each call starts a new row. The value takes
        // all spare width while the caption keeps its own size, and the reused constraints also
        // carry the 3-pixel padding over to the value.
        c.gridwidth=GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.ipady = 3;
        panel.add(text,c);
        return text;
    }
    
    public static JLabel addGridLabel(final JPanel panel,final String label)
    {   return addGridLabel(panel,0,label);
    }

    public static Icon getChangableValueIcon(final ChangableValue change)
    { int bounds=0;
      Icon icon=null;
      // Values without min and max count as not at a bound. A rise shows the highest-up icon only
      // at the upper bound, a fall shows the lowest-down icon only at the lower bound, and an
      // unchanged value shows an icon only when it sits at a bound.
      if(change instanceof ChangableMinMaxValue)
      { bounds = ((ChangableMinMaxValue) change).isAtBounds();
      }
   
 	  if(change.getIncreasing()==1)
 	  {   icon = (bounds<=0)? UP_ICON : HIGHEST_UP_ICON;
 	  }
 	  else if(change.getIncreasing()==-1)
 	  {  icon = (bounds>=0)? DOWN_ICON : LOWEST_DOWN_ICON;
 	  }
 	  else if (bounds<0)
 	  {  icon=LOWEST_ICON;
 	  }
 	  else if (bounds>0)
 	  {  icon=HIGHEST_ICON;
 	  } 
 	  return icon; 
    }
    
    public static Icon getIcon(final String name)
    {  Icon result=null;
       final URL iconURL = ClassLoader.getSystemClassLoader().getResource("icons/"+name+".gif");
       if(iconURL!=null)
       {   result= new ImageIcon(iconURL);
       }
       return result;
    }
    
    public static void setChangeLabel(final JLabel label,final ChangableValue value)
    {   NumberFormat format=null;
        // A null value leaves format null, which the three-argument form never uses because it
        // formats only non-null values.
        if(value!=null) format=value.getDefaultFormat(); 
        setChangeLabel(label,format,value);
    }
    
    public static void setChangeLabel(JLabel label,NumberFormat format,
            final ChangableValue value)
    {  String text="";
       String tooltip="";
       Icon icon=null; 
       // A null value blanks the text, icon and tooltip; the tooltip is filled only when the value
       // has moved.
       if(value!=null)
       {
       	text=format.format(value.getValue());
       	
        icon=getChangableValueIcon(value);
     
        if(value.getIncreasing()!=0) tooltip=value.toString();
       }

        // Places the text to the left of the icon.
        label.setHorizontalTextPosition(JLabel.LEFT);
        label.setText(text); 
        label.setIcon(icon);
        label.setToolTipText(tooltip);
    }
    
    public static void setDateLabel(final JLabel label,final Date time)
    {   String text="";
        if(time!=null)
		{	text=DATETIME.format(time);
		}
        label.setText(text);
    }
    
    public static void setMoneyLabel(JLabel label,float cashValue)
    {   label.setText(CURRENCY.format(cashValue));
    }
    
    public static void setMoneyLabel(JLabel label,Float cashValue)
    {   String text="";
        // A null amount gives an empty label rather than a formatted zero.
        if(cashValue!=null)
        {	text=CURRENCY.format(cashValue);
        }
 		label.setText(text);
    }
    
    public static void setPercentageLabel(JLabel label,Float perc)
    {   String text="";
        if(perc!=null)
        {	text=PERCENTAGE.format(perc);
        }
 		label.setText(text);
    }
    
    private UIHelper()
	{
	}

}
