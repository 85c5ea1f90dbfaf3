package brivevel.data;

import brivevel.CelebDataSource;
import brivevel.CelebDataSourceFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the celebrities, loads them from the data source and keeps them up to date.
 */
public class CelebrityManager
{   private static final int ACTIVE_CELEBRITY_REFRESH=15;
    /**
     * Minutes, as getCelebrityRefresh documents.
     */
    private static final int CELEBRITY_REFRESH=60;
    private static final int KNEECAPPING_HOUR=17;
    /**
     * Keyed by Integer issue number. Only getCelebrity, which is synchronized, adds entries.
     */
    private Map celebrities = new HashMap();
    private CelebDataSource dataSource;
    /**
     * A daemon timer, so it does not keep the JVM alive. All queued commands run one after another
     * on its single thread.
     */
    private Timer timer = new Timer(true);
    
    private CelebrityManager()
    {
    }
    
    public static CelebrityManager createManager()
    {   return new CelebrityManager();
    }
    
    /**
     * Creates the data source that the celebrities are loaded from
     */
    public void activate(final CelebDataSourceFactory factory)
    {   dataSource = factory.createDataSource();
    }
    
    /**
     * @return refresh period in minutes of a celebrity whose price is moving
     */
    public int getActiveCelebrityRefresh()
    {   return ACTIVE_CELEBRITY_REFRESH;
    }
    
    /**
     * A celebrity not held yet is loaded before it is returned.
     */
    public synchronized Celebrity getCelebrity(final int issue)
    {   final Integer key = new Integer(issue);
        // The lock is held through the first load, so a slow page holds up every other
        // getCelebrity call.
        Celebrity celebrity = (Celebrity)celebrities.get(key);
        if(celebrity==null)
        {   celebrity = new Celebrity(this,issue);
            // The celebrity is stored before loading. If the load fails it is still held and
            // returned with whatever it had, and the IOException is only logged.
            celebrities.put(key,celebrity);
            // Runs on the caller's thread, not the timer. activate must come first: without a data
            // source the NullPointerException is not caught and escapes from here.
            new CelebrityRefreshCommand(celebrity).run();
        }
        return celebrity;
    }
    
    /**
     * @return refresh period in minutes
     */
    public int getCelebrityRefresh()
    {   return CELEBRITY_REFRESH;
    }
    
    /**
     * Package-private, so only classes in brivevel.data reach the source.
     */
    CelebDataSource getDataSource()
    {   return dataSource;
    }
    
    /**
     * Trading ends on Friday at 17:00 UK time.
     * @return the end of the coming trading week
     */
    public Date getKneecappingDay()
    {   final Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
        // Taken before the fields are changed, so the comparison below is against the real current
        // time.
        final Date now = day.getTime();
        day.set(Calendar.HOUR_OF_DAY,KNEECAPPING_HOUR);
        day.set(Calendar.MINUTE,0);
        day.set(Calendar.SECOND,0);
        day.set(Calendar.MILLISECOND,0);
        // Steps a day at a time in UK time until it is a Friday strictly after now, so 17:00 wall
        // time holds across clock changes. Before 17:00 on a Friday this is today; at or after it,
        // it is the next Friday, 7 days on. It takes at most 7 steps.
        while(day.get(Calendar.DAY_OF_WEEK)!=Calendar.FRIDAY || !day.getTime().after(now))
        {   day.add(Calendar.DATE,1);
        }
        return day.getTime();
    }
    
    /**
     * Keeps a newly loaded celebrity up to date
     */
    void newCelebrityLoaded(final Celebrity loaded)
    {   queueCommand(new CelebrityRefreshCommand(loaded),Boolean.TRUE,loaded.getRefreshPeriod());
    }
    
    /**
     * @param repeat TRUE to run the command again every delay
     * @param delay in seconds
     */
    public void queueCommand(final TimerTask command,final Boolean repeat,final int delay)
    {   final long millis = delay*1000L;
        // The 1000L keeps the product a long; a 60 second delay gives 60000 ms. The first run
        // waits one delay. repeat must not be null.
        if(repeat.booleanValue()) timer.schedule(command,millis,millis);
        else timer.schedule(command,millis);
    }
    
    /**
     * Hands the user and password to the data source
     */
    public void setDefaultUser(final String user,final String password)
    {   dataSource.setUserPassword(user,password);
    }
}
