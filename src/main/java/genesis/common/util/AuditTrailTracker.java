/*
 * Turns one finished HTTP request and its captured bodies into an AuditTrailVO and passes it to
 * the "auditDbLogger" log4j logger at debug level, where an appender can persist it. The operation
 * label is derived from the path info, and the ids come from request headers, defaulting to zero.
 * Any failure is printed and swallowed.
 */
package genesis.common.util;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class AuditTrailTracker {

	 long startTimer;    
	 long endTime;
	 /**
	  * This field is overwritten on each auditTracker call and holds the last record built by this
	  * instance.
	  */
	 AuditTrailVO auditTrailVO 				= null;
	 public static final String AUDIT_LOGGER 	= "auditDbLogger";
	 private static final Logger  logger 		= Logger.getLogger(AUDIT_LOGGER );
	 
	 public void auditTracker(HttpServletRequest request, HttpServletResponse res,String requestBody,String responseBody) {
        try{
        	if(logger !=null){
        		auditTrailVO= new AuditTrailVO();
        		auditTrailVO.setService(request.getPathInfo());
        		auditTrailVO.setUrl(request.getRequestURI());
        		// The checks run in order: a path containing "add" is Insert, otherwise one
        		// containing "update" is Update, and anything else is labelled Delete. For
        		// example, "/customer/addTraveller" gives Insert. A null path info throws, the
        		// catch below handles it, and nothing is logged.
        		if(request.getPathInfo().contains("add")){
        			auditTrailVO.setOperation("Insert");
        		}else if(request.getPathInfo().contains("update")){
        			auditTrailVO.setOperation("Update");
        		}else{
        			auditTrailVO.setOperation("Delete");
        		}
        		// A missing user_id header defaults to 0. A non-numeric value throws
        		// NumberFormatException, which the catch below handles, so the record is not
        		// logged.
        		auditTrailVO.setUserId(new Long(request.getHeader("user_id")!=null?request.getHeader("user_id"):"0"));
        		auditTrailVO.setSessionId(request.getRequestedSessionId());
        		auditTrailVO.setCustomerId(new BigInteger(request.getHeader("client_id")!=null?request.getHeader("client_id"):"0"));
        		auditTrailVO.setTravellerId(BigInteger.ZERO);
        		auditTrailVO.setRequestJson(requestBody);
        		auditTrailVO.setResponseJson(responseBody);
        		auditTrailVO.setStatus(res.getStatus());
        		auditTrailVO.setCreatedDate(new Timestamp(new Date().getTime()));
        		// The message is the VO itself rather than a string, so an appender can test its
        		// type. Whether it is delivered depends on the level configured for this logger.
        		logger.debug(auditTrailVO);
        	}
        }catch(Exception ex){
            System.out.println("In AuditTrailTracker stopTimer :" + ex.toString());
            ex.printStackTrace();
        }
    }
}
