/*
 * Holds the live figures for one celebrity share, identified by its issue number, and tells
 * registered listeners about each change through property-change events named by the public string
 * constants. Setters that take fresh data store a value, fire an event only when the stored value
 * reports a change, and then recompute what depends on it. A new share price or potential dividend
 * recomputes the yield, and a new figure for today's growth recomputes the hourly rate. setUpdated
 * stamps the time and recomputes the forecast price from that hourly rate and the manager's
 * deadline. The owning CelebrityManager supplies the deadline and refresh settings, receives
 * refresh commands, and is told once when the first update arrives.
 */
package brivevel.data;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Encapsulates a particular Celebrity.
 * 
 * This class must be Serializable.
 *
 */
public class Celebrity implements Comparable, Serializable, Monitorable
{
    private static final Logger LOGGER = Logger.getLogger(Celebrity.class);
	private static final String DEFAULT_WEBSERVER="www.bbc.com"; 
    private static final String HTTP_PREFIX="http://"; 
    public static final String LASTDIVIDEND="Last Dividend";
    public static final String NAME="Name";
    public static final String POTENTIALDIVIDEND="Potential Dividend";
    public static final String PREDICTEDPRICE="Predicted Price";
    public static final String SHAREPRICE="Share Price";
    public static final String UPDATED="Updated";
    public static final String YIELD="Yield";
    public static final String GROWTHHOURLY="Growth Hour";
    public static final String  GROWTHTODAY ="Growth Today";
    public static final String  HIGHESTDIVIDEND="Highest Dividend";
    public static final String  HISTORICALGROWTH="Current Growth";

    public static final int MAXDAYS=5;
    private static final long MILLI_HOUR = 60 * 60 * 1000;
    private static final long MILLI_PER_DAY = 24 * MILLI_HOUR;
    private static final long serialVersionUID = 7717548870346719826L;
    private static int timeZoneOffset=0;
  
    
    static
    {
    	final TimeZone ukZone = TimeZone.getTimeZone("Europe/London");
    	// Converts the UK zone's offset at class-load time from milliseconds to whole hours,
    	// giving 1 during British Summer Time and 0 in winter; it is not read again while the
    	// program runs.
    	timeZoneOffset  = (int)( ukZone.getOffset(System.currentTimeMillis())/MILLI_HOUR );
    	LOGGER.debug("Offset in UK time =  "+timeZoneOffset);
    }
    
    /**
     * One slot per day offset from 0 to MAXDAYS - 1, each null until setDailyChange stores it; an
     * index outside that range throws ArrayIndexOutOfBoundsException.
     */
    private Float[] dailyChange = new Float[MAXDAYS];
    private PercentChangableValue growthHourly;
    private PercentChangableValue growthToday;

    private String imageURL;
    private int issue;
    private Float lastDividend;
    private Date lastUpdate;
    private Date listingDate;
    /**
     * Transient, so it is null after deserialization as well as before the first listener is
     * added; the add methods create it on demand, and firePropertyChange fires nothing while it is
     * null.
     */
    private transient PropertyChangeSupport listners;
    private CelebrityManager manager;
    private String name;
    private ChangableMinMaxValue potentialDividend;
    private ChangableValue predictedSharePrice;
    private ChangableMinMaxValue sharePrice;
    private PercentChangableValue yield;
    
    /**
     * Package-private, so instances are made from within the data package. The name starts as a
     * placeholder such as "Issue #42" until setName replaces it. Only the share price and
     * potential dividend exist from the start, so the other value getters return null until data
     * arrives.
     */
    Celebrity(final CelebrityManager owner,final int issueNumber)
    {
 
        issue = issueNumber;
        manager = owner;
        name = "Issue #"+issueNumber;
        
        sharePrice = new ChangableMinMaxValue();
        potentialDividend = new ChangableMinMaxValue(); 
        potentialDividend.setMinValue(-1f);
  
    }
    
    public synchronized void addPropertyChangeListener(final PropertyChangeListener listener)
    {
        // Both add methods create the support lazily because the field is transient, and both
        // synchronize on this object so two first registrations cannot create two supports.
        if(listners==null) listners=new PropertyChangeSupport(this);
        listners.addPropertyChangeListener(listener);
    }
    
    public synchronized void addPropertyChangeListener(final String propName,
                                          final PropertyChangeListener listener)
    {
        if(listners==null) listners=new PropertyChangeSupport(this);
        listners.addPropertyChangeListener(propName, listener);
    }
    
    private void calculatePredictedSharePrice()
    {
                 // Hours are truncated toward zero, and the division below drops any remainder: 53
                 // hours left gives 2 days, and the extra 5 hours are not projected.
                 int hoursUntilTradingEnds= (int)((manager.getKneecappingDay().getTime()-System.currentTimeMillis())/MILLI_HOUR);
                 int daysToTrade= hoursUntilTradingEnds / 24;
                 float rate=0;
                 // While growthHourly is unset the rate stays 0, so the forecast equals the
                 // current share price.
                 if(growthHourly!=null) rate=growthHourly.getValue(); //growth % per hour   
                 float newValue = sharePrice.getValue();
                 
                 // With under a day left, growth is applied linearly. For example, a price of
                 // 2.00, a rate of 0.01 per hour and 5 hours give 2.00 × (0.01 × 5 + 1) = 2.10.
                 if(daysToTrade==0)
                 {   if(rate!=0) LOGGER.debug(getName()+ " predict hourly growth = "+rate+" over hours="+hoursUntilTradingEnds);
                     newValue = (float)(sharePrice.getValue()*(rate*hoursUntilTradingEnds+1));
                 }
                 else
                 {  float predictedDailyGrowth = rate*24;
                    if(rate!=0) LOGGER.debug(getName()+ " predict daily growth = "+predictedDailyGrowth+" over "+daysToTrade+" days");
                    // Otherwise the hourly rate is scaled to a day and compounded once per whole
                    // day: a rate of 0.01 gives 0.24 a day, so over 2 days 2.00 becomes 2.00 ×
                    // 1.24 × 1.24 ≈ 3.08.
                    float[] dailyGrowth = predictBasedOnCurrentGrowth(daysToTrade,predictedDailyGrowth);
                    for(int i=0;i<daysToTrade;i++)
                    {   newValue = (float)(newValue*(dailyGrowth[i]+1));
                    }
                 } 
               
                 
                // The first forecast creates the value and always fires; later ones fire only when
                // setValue reports a change.
                boolean fire=false;
                if(predictedSharePrice!=null)
                {  fire=predictedSharePrice.setValue(newValue);
                }
                else
                {   predictedSharePrice = new ChangableValue(newValue);
                    fire=true;
                }
              
                if(fire)
                {  firePropertyChange(PREDICTEDPRICE,predictedSharePrice); 
                }
            
    }
    
   
    /**
     * Yield is the potential dividend divided by the share price, so 0.10 / 2.00 gives 0.05. It is
     * recomputed after either input changes and fires under the same create-or-set rule as the
     * forecast.
     */
    private void calculateYield()
    {   float newYield = potentialDividend.getValue()/sharePrice.getValue();
              boolean fire=false;
              if(yield!=null)
              {  fire = yield.setValue(newYield);
              }
              else
              {  yield = new PercentChangableValue(newYield);
                 fire=true;
              }
              
              if(fire)firePropertyChange(YIELD,yield); 
            
    }
    
    /**
     * Implementation of comparable
     */
    public int compareTo(Object other) {
        // Sorts by display name; an argument that is not a Celebrity throws ClassCastException.
        return (name.compareTo(((Celebrity)other).getName()));
    }
    
    public boolean equals(Object other)
    {
        // Equality rests only on the issue number, so the name and the figures play no part.
        if(other instanceof Celebrity)
        {  return (issue==((Celebrity)other).issue);  
        }
        return false;
    }
    
    /**
     * Boxes the value's old and new readings as Floats, so listeners receive numbers rather than
     * the ChangableValue itself.
     */
    private void firePropertyChange(final String propName,final ChangableValue value)
    {  firePropertyChange(propName,new Float(value.getOldValue()), new Float(value.getValue()));
    }
    
    /**
     * PropertyChangeSupport fires unless old and new are both non-null and equal, so callers that
     * pass null as the old value always get the event out.
     */
    private void firePropertyChange(final String prop, final Object oldValue, final Object newValue)
    {
        if(listners!=null) listners.firePropertyChange(prop, oldValue, newValue);
    }
    
    public Float getDailyChange(final int day)
    {  return dailyChange[day];
    }
    
    public PercentChangableValue getGrowthHourly()
    {   return growthHourly;
    }
    
    public PercentChangableValue getGrowthToday()
    {   return growthToday;
    }
    
    

    public URL getImageURL()
    {   URL result=null;
        if(imageURL !=null)
        {
            try
            {   if(imageURL.startsWith(HTTP_PREFIX))
                {   result = new URL(imageURL);
                }
                else result = new URL(HTTP_PREFIX+DEFAULT_WEBSERVER +imageURL);
            }
            catch(MalformedURLException e)
            {  System.err.println("Problem with URL "+e);
            }
        }
       return result;  
    }
    
    public int getIssue() {
        return issue;
    }
    
    public Float getLastDividend() {
        return lastDividend;
    }
    
    public Date getLastUpdate() {
        return lastUpdate; 
    }
    
    public Date getListingDate() {
        return listingDate;
    }
    
    /**
     * Returns the owning manager
     * @return the manager
     */
    public CelebrityManager getManager()
    {  return manager;
    }
    
    public String getName() {
        return name;
    }
    
    public ChangableMinMaxValue getPotentialDividend() {
        return potentialDividend;
    }
    
    public ChangableValue getPredictedSharePrice() {
        return predictedSharePrice;
    }
    
    /**
     * Tell when the data needs to be updated
     * @return period in seconds
     */
    int getRefreshPeriod()
    {  int refreshPeriod=manager.getCelebrityRefresh()*60;     //Default refresh period
       
       //If the price is changing then needs refresh faster
       if(growthToday!=null && growthToday.getValue()!=0) refreshPeriod=manager.getActiveCelebrityRefresh()*60;
       // Manager settings are in minutes and the result is in seconds, so a setting of 10 gives
       // 600. The active setting applies while today's growth is known and non-zero.
       return refreshPeriod;
    }
    
    public ChangableMinMaxValue getSharePrice() {
        return sharePrice;
    }
    
    public   PercentChangableValue getYield()
    {  return yield;      
        }
    
    /**
     * Consistent with equals, because equal issue numbers give equal remainders; issues 3 and 11
     * share hash 3.
     */
    public int hashCode()
    {   return issue%8;
    }
    
    /**
     * 
     * @param daysLeft number of days left to end of spend
     * @param predictGrowth growth expected for each day
     * @return predicted growth for each remaining day
     */
    private float[] predictBasedOnCurrentGrowth(int daysLeft,float predictGrowth)
    {   float[] newValue = new float[daysLeft];
        // Every remaining day gets the same growth, so the forecast assumes today's rate holds
        // until the deadline.
        for(int j=0;j<daysLeft;j++)
        {   newValue[j]=predictGrowth;
        }
        return newValue;
    }
 
    /**
     * Fetches nothing itself; it queues a refresh command with the manager, and the new data
     * arrives later through the setters.
     */
    public void refresh()
    { manager.queueCommand(new CelebrityRefreshCommand(this),Boolean.FALSE,0); 
    }
 
    
    /**
     * Remove a property change listener
     * @param listener
     */
    public synchronized void removePropertyChangeListener(final PropertyChangeListener listener)
    {
        // Expects an earlier add call, since only the add methods create the support.
        listners.removePropertyChangeListener(listener);
    }
    
    /**
     * Remove a specific property change listener
     * @param propName
     * @param listener
     */
    public synchronized void removePropertyChangeListener(final String propName,
                                                           final PropertyChangeListener listener)
    {
        listners.removePropertyChangeListener(propName, listener);
    }
    
    /**
     * 
     * @param day offset from today
     * @param change growth over that day
     */
    public void setDailyChange(final int day,final double change)
    {  if(dailyChange[day]==null || dailyChange[day].floatValue()!=change) 
       { dailyChange[day]=new Float(change);
         // Only day 0 fires, and it passes a null old value so the event is never suppressed; the
         // window redraws the other days when UPDATED fires.
         if(day==0) firePropertyChange(HISTORICALGROWTH,null, dailyChange[day]);
       }
    }

    /**
     * Set the growth over the current day
     * @param growth
     */
    public void setGrowthToday(float growth)
    {   boolean fire=false;
        // Uses the same create-or-set rule as the other values; the hourly update below runs only
        // if today's growth changed.
        if(growthToday!=null)
        {  fire=growthToday.setValue(growth);
        }
        else
        {   growthToday= new PercentChangableValue(growth);
            fire=true;
        }
        if(fire)
        {    firePropertyChange(GROWTHTODAY,growthToday);
              
             //Update the hourly predicted growth; the first hour of the UK day counts as one
             int elapsedHours = Math.max(1, (int)((System.currentTimeMillis()%MILLI_PER_DAY)/MILLI_HOUR) + timeZoneOffset);
             // The elapsed time is the UTC hour of the day plus the UK offset. At 14:30 UTC in
             // summer that is 14 + 1 = 15 hours, so a growth of 0.03 today gives 0.002 per hour.
             float rate = growthToday.getValue()/elapsedHours; 
	         //Update due to new data
	         if(growthHourly==null)
	         {  growthHourly= new PercentChangableValue(rate);
	         }
	         else
	         {   growthHourly.setValue(rate);
	         }
	         // GROWTHHOURLY fires whenever today's growth changed, whatever setValue returned for
	         // the hourly value; the forecast uses the new rate only at the next setUpdated.
	         firePropertyChange(GROWTHHOURLY,growthHourly);
        }
    }
  
    
    /**
     * Fires only when the maximum was changed, passing null as the old value so the event always
     * goes out.
     */
    public void setHighestDividend(final Float dividend)
    {  if( potentialDividend.setMaxValue(dividend))
       {   firePropertyChange(HIGHESTDIVIDEND,null, dividend);
       }
    }
    
    /**
     * Neither price bound fires an event; the window reads both again when UPDATED fires.
     */
    public void setHighestPrice(final float price)
    {  sharePrice.setMaxValue(price);
    }
    
    public void setImageURLSuffix(final String suffix)
    {   imageURL = suffix;
    }
    
    public void setLastDividend(final Float dividend)
    {    if(lastDividend==null || !lastDividend.equals(dividend))
         { Float oldValue= lastDividend;
           lastDividend=dividend;
           firePropertyChange(LASTDIVIDEND,oldValue, dividend);
         }
    }
    
    public void setListingDate(final Date listing)
    {   listingDate = listing;
    }
    
    public void setLowestPrice(final float price)
    {  sharePrice.setMinValue(price);
    }
    
    /**
     * newName must not be null, because it is dereferenced before any comparison.
     */
    public void setName(final String newName)
    {   if(!newName.equals(name))
        { String oldName=name;
          name=newName;
          firePropertyChange(NAME,oldName, name);
        }
    }
    
    public void setPotentialDividend(final float dividend)
    {    boolean fire=potentialDividend.setValue(dividend);
              
                // Yield is recomputed only when the dividend changed, after POTENTIALDIVIDEND has
                // already fired.
                if(fire)
                {  firePropertyChange(POTENTIALDIVIDEND,potentialDividend); 
                   calculateYield();
                }     
       
    }
    
    
    public void setSharePrice(final float price)
    {    boolean fire=sharePrice.setValue(price);
              
                if(fire)
                {  firePropertyChange(SHAREPRICE,sharePrice); 
                   calculateYield();
                }     
       
    }
    

    /**
     * Notifies the model that the data has been updated
     */
    public void setUpdated()
    {  
        // The old time is kept so that the event carries it, and so that a null old time marks the
        // first update.
        Date oldDate = lastUpdate;
        lastUpdate = new Date();
        firePropertyChange(UPDATED,oldDate, lastUpdate);
       
        if(oldDate==null)
        {   
        	// Only the first update tells the manager the celebrity is loaded, and it does so
        	// after listeners have already seen UPDATED.
        	manager.newCelebrityLoaded(this);	
        }
     
        // The forecast is recomputed on every update, so it follows the shrinking time to the
        // deadline even when no figure changed.
        calculatePredictedSharePrice();
    }
    
    public String toString()
    {   return name;  
    }
}
