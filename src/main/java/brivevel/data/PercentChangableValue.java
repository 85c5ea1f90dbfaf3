package brivevel.data;

import brivevel.ui.UIHelper;

import java.text.NumberFormat;

/**
 * A changable value that is shown as a percentage.
 */
public class PercentChangableValue extends ChangableValue
{
    public PercentChangableValue(final float initial)
    {   super(initial);
    }
    
    /**
     * Overriding this changes how toString formats both the old and the new value.
     */
    public NumberFormat getDefaultFormat()
    {   return UIHelper.PERCENTAGE;
    }
}
