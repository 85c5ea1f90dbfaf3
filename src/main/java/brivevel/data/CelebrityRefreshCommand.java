/*
 * Reloads one celebrity through the data source of the manager that owns it, either run directly
 * or scheduled on the manager's timer.
 */
package brivevel.data;

import java.io.IOException;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Loads the latest details of a celebrity from its manager's data source.
 */
public class CelebrityRefreshCommand extends TimerTask
{   private static final Logger LOGGER = Logger.getLogger(CelebrityRefreshCommand.class);
    private Celebrity celebrity;
    
    public CelebrityRefreshCommand(final Celebrity target)
    {   celebrity = target;
    }
    
    /**
     * run cannot throw IOException, so a failed read is logged with the celebrity's name and this
     * refresh is skipped.
     */
    public void run()
    {   try
        {   celebrity.getManager().getDataSource().loadCelebrity(celebrity);
        }
        catch(IOException e)
        {   LOGGER.error("Problem loading "+celebrity.getName()+": "+e.getMessage());
        }
    }
}
