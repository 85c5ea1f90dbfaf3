package brivevel.data;

import brivevel.ui.UIHelper;

import java.text.NumberFormat;

/**
 * A value that remembers what it was before its last change.
 */
public class ChangableValue
{
    private float oldValue;
    private float value;
    
    public ChangableValue(final float initial)
    {   value = initial;
        // Old and current are equal at first, so getIncreasing gives 0 until a real change.
        oldValue = initial;
    }
    
    public NumberFormat getDefaultFormat()
    {   return UIHelper.NUMBER;
    }
    
    /**
     * @return 1 if the value went up with its last change, -1 if it went down, else 0
     */
    public int getIncreasing()
    {   if(value>oldValue) return 1;
        if(value<oldValue) return -1;
        return 0;
    }
    
    public float getOldValue()
    {   return oldValue;
    }
    
    public float getValue()
    {   return value;
    }
    
    /**
     * @return true if the value changed, the previous value then becomes the old value
     */
    public boolean setValue(final float newValue)
    {   if(newValue==value) return false;
        // The current value must be saved before it is overwritten.
        oldValue = value;
        value = newValue;
        return true;
    }
    
    public String toString()
    {   final NumberFormat format = getDefaultFormat();
        String move = "Unchanged";
        if(getIncreasing()>0) move = "Up";
        else if(getIncreasing()<0) move = "Down";
        return new StringBuffer().append(move).append(" from ").append(format.format(oldValue))
                .append(" to ").append(format.format(value)).toString();
    }
}
