/*
 * Persists audit records that arrive as log4j message objects. append receives each logging event,
 * and when its message is an AuditTrailVO it opens a new JDBC connection from the "app" bundle
 * settings and inserts one row into the audit_trail table. Events with any other message are only
 * noted on standard output. A separate static method writes the same record as newline-separated
 * text to a file, using the static auditDetails buffer that it rebuilds on each call.
 */
package genesis.common.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.AsyncAppender;
import org.apache.log4j.spi.LoggingEvent;

public class AuditTrailAsyncAppender extends AsyncAppender{

	/**
	 * This one static buffer is shared by every caller of logAuditTrailDetails, which empties it
	 * before filling it.
	 */
	private static String auditDetails ="";

	@Override
	public void append (LoggingEvent loggedEvent){
		if(loggedEvent !=null){
			Object obj  = loggedEvent.getMessage();
			if(obj instanceof AuditTrailVO){
				addToAuditTrailDB((AuditTrailVO)obj);
			}
			else{
				System.out.println("This is else part");
			}
		}
	}

	@Override
	public void close() {
	}

	@Override
	public boolean requiresLayout() {
		return false;
	}
	/**
	 * Connection settings come from the ConfigReader keys dbDriver, dbUrl, dbUsername and
	 * dbPassword on every call, and each record gets its own connection and statement.
	 */
	private void addToAuditTrailDB(AuditTrailVO auditTrailVO ){
		String driver = ConfigReader.getPropertyConfig("dbDriver");
		String url = ConfigReader.getPropertyConfig("dbUrl");
		String username = ConfigReader.getPropertyConfig("dbUsername");
		String password = ConfigReader.getPropertyConfig("dbPassword");
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement st=null;
		if (auditTrailVO != null){
			try{
				// Loading the driver class lets older JDBC drivers register themselves with
				// DriverManager before getConnection.
				Class.forName(driver);
				conn = DriverManager.getConnection(url,username,password);
				String query = " INSERT INTO gt_audittrail.audit_trail"+
						"(service,url,operation,user_id,session_id,customer_id,traveller_id,request_json,response_json,status,created_date)"+
						"\tVALUES( ";
				// There are eleven placeholders, one for each listed column in order, and
				// parameters 1 to 11 below bind to them by position.
				query += "?,?,?,?,?,?,?,?,?,?,?";
				query += " ) ";
				st = conn.prepareStatement(query);

				// Set string.
				st.setString(1, String.valueOf(auditTrailVO.getService()));
				st.setString(2, String.valueOf(auditTrailVO.getUrl()));
				st.setString(3, String.valueOf(auditTrailVO.getOperation()));
				st.setString(4, String.valueOf(auditTrailVO.getUserId()));
				st.setString(5, String.valueOf(auditTrailVO.getSessionId()));
				st.setString(6, String.valueOf(auditTrailVO.getCustomerId()));
				st.setString(7, String.valueOf(auditTrailVO.getTravellerId()));
				// String.valueOf turns a null field into the text "null", but the two JSON fields
				// are used directly. A null request or response body therefore throws here and
				// reaches the catch without inserting a row. Double quotes are stripped, so
				// {"a":1} is stored as {a:1}.
				st.setString(8, auditTrailVO.getRequestJson().replaceAll("\"", ""));
				st.setString(9, auditTrailVO.getResponseJson().replaceAll("\"", ""));
				st.setString(10, String.valueOf(auditTrailVO.getStatus()));
				// The created date is stored as the string form of its value rather than as a
				// typed timestamp.
				st.setString(11, String.valueOf(auditTrailVO.getCreatedDate()));


				int insert=st.executeUpdate();
				if (insert > 0)
					System.out.println("insert "+insert);

				conn.setAutoCommit(true);
			}catch(Exception e){
				e.printStackTrace();
			}
			finally {
				// Each close has its own try, so one failing close does not stop the others.
				if (conn != null){try {conn.close();conn = null;}catch (SQLException e1) {e1 .printStackTrace();}}
				if (rs != null){try {rs.close(); rs = null;}  catch (SQLException e1) {e1 .printStackTrace();}}
				if (st != null){try {st.close(); st = null;}  catch (SQLException e1) {e1 .printStackTrace();}}
			}
		}
	}

	/**
	 * Writes the record's fields one per line after a line with the current date. With a null
	 * record the buffer stays empty and only the date line is written. The traveller id is not
	 * part of this text form.
	 */
	public static void logAuditTrailDetails(AuditTrailVO auditTrailVO){
		auditDetails ="";
		if(auditTrailVO !=null){
			auditDetails += auditTrailVO.getService()+"\n";
			auditDetails += auditTrailVO.getUrl()+"\n";
			auditDetails += auditTrailVO.getOperation()+"\n";
			
			
			auditDetails += auditTrailVO.getUserId()+"\n";
			auditDetails += auditTrailVO.getSessionId()+"\n";
			auditDetails += auditTrailVO.getCustomerId()+"\n";
			auditDetails += auditTrailVO.getRequestJson()+"\n";
			auditDetails += auditTrailVO.getResponseJson()+"\n";
			auditDetails += auditTrailVO.getStatus()+"\n";
			auditDetails += auditTrailVO.getCreatedDate()+"\n";
		}
		try{
			// The true flag opens the file in append mode, so each call adds to it instead of
			// replacing it.
			FileWriter fstream = new FileWriter("D:/Dev_work/AuditTrail/outputfile/out.txt", true);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(new Date().toString()+"\n");
			out.write(auditDetails);
			//Close the output stream
			out.close();
		}catch (Exception e){
			// I/O failures are reported only on standard error, and the caller never sees them.
			System.err.println("Error: " + e.getMessage());
		}
	}

}
