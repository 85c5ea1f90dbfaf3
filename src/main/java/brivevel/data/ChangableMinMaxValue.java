package brivevel.data;

/**
 * A changable value that also holds the lowest and highest it has reached.
 */
public class ChangableMinMaxValue extends ChangableValue
{
    private float maxValue;
    private float minValue;
    
    /**
     * Value, minimum and maximum all start at 0, so a new value reports -1 from isAtBounds.
     */
    public ChangableMinMaxValue()
    {   super(0);
    }
    
    public float getMaxValue()
    {   return maxValue;
    }
    
    public float getMinValue()
    {   return minValue;
    }
    
    /**
     * @return negative at or below the minimum, positive at or above the maximum, else 0
     */
    public int isAtBounds()
    {   if(getValue()<=minValue) return -1;
        // The minimum is tested first, so where minimum and maximum meet, -1 wins.
        if(getValue()>=maxValue) return 1;
        return 0;
    }
    
    /**
     * @return true if the maximum changed
     */
    public boolean setMaxValue(final float max)
    {   if(max==maxValue) return false;
        maxValue = max;
        return true;
    }
    
    public void setMinValue(final float min)
    {   minValue = min;
    }
}
