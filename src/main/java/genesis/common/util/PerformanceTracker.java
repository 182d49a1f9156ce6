/*
 * Measures wall-clock time from object construction until stopTimer is called, then logs it with
 * the request path at info level on "performanceLogger".
 */
package genesis.common.util;

import org.apache.log4j.Logger;

public class PerformanceTracker {

	 /**
	  * The start time is set at construction, so create the tracker exactly where timing should
	  * begin.
	  */
	 long startTimer 					= System.currentTimeMillis();
	 long endTime;
	 public static final String PERFORMANCE_LOGGER 	= "performanceLogger";
	 private static final Logger logger 		= Logger.getLogger(PERFORMANCE_LOGGER );
	 
    public long getExecutionTime() {
        return endTime - startTimer;
    }
    public void stopTimer(String pathInfo) {
         try{
             endTime = System.currentTimeMillis();
             long exeTime=getExecutionTime();
             if(logger !=null){
            	 // Seconds come from integer division, so 2500 ms is logged as 2 sec.
            	 logger.info(pathInfo+" --> Total Time Taken -->"+(exeTime)+" In MilliSec -->"+(exeTime/1000)+" In sec");
             }
         }catch(Exception ex){
         }    
     }
}
