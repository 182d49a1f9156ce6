/*
 * A servlet filter that admits a request only when the client's address or host name appears in
 * the file named by the ip_path setting, and otherwise throws a ServletException. For an admitted
 * request it sets up the ConnectionManager context and buffers the request body so it can be read
 * both here and downstream. It also copies the response output into memory while still sending it
 * to the client. After the chain returns it records an audit entry if the path matches the
 * audit_path list, logs the elapsed time, and always runs cleanup.
 */
package genesis.common.util;

import com.ota.dao.ConnectionManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.io.IOUtils;

public class GenesisFilter implements Filter { 
	FilterConfig fConfig;

	public void init(FilterConfig filterConfig) throws ServletException {
		fConfig=filterConfig;
	}

	public void destroy() {
	}

	public void doFilter(ServletRequest req, ServletResponse res,FilterChain chain) throws IOException, ServletException{

		// Both checks reopen and read their files on every request.
		boolean allow=isValidUser(req);

		// to check for audit url 
		boolean auditUrl=isAuditUrl(req);

		if(allow){
			initGenesisContext();

			try {
				// The timer starts when the tracker is constructed, so the logged time covers the
				// chain and the audit step.
				PerformanceTracker tracker= new PerformanceTracker();
				AuditTrailTracker atracker= new AuditTrailTracker();
				HttpServletRequest request = (HttpServletRequest)req;
				HttpServletResponseEx response = new HttpServletResponseEx((HttpServletResponse)res);

				ResettableStreamHttpServletRequest wrappedRequest = new ResettableStreamHttpServletRequest(request);
				// Reading the body here uses up the underlying stream. The wrapper keeps the
				// bytes, and resetInputStream replays them so downstream code sees the full body
				// again.
				String body = IOUtils.toString(wrappedRequest.getReader());
				wrappedRequest.resetInputStream();

				chain.doFilter(wrappedRequest, response);

				// This is available only because the wrapped response copied everything written
				// through its stream or writer.
				String responseBody=response.getResponseString();

				if(auditUrl){
					atracker.auditTracker(request,response,body,responseBody);
				}
				tracker.stopTimer(request.getPathInfo());
			} finally {
				// This runs even when the chain throws, so the context is always released. In that
				// case the audit and timing steps are skipped.
				cleanup();
			}
		}else{
			throw new ServletException("Un Authorised IP/Host");
		}
	}
	/**
	 * Failures here are printed and ignored, so the request still proceeds.
	 */
	private void initGenesisContext() {
		try {
			ConnectionManager.initGenesisContext();
		}catch (Exception e) {
			System.out.println("Exception in GenesisFilter initGenesisContext ************** :"+e);
		}
	}
	public void cleanup(){
		try{
			ConnectionManager.cleanupGenesisContext();

		}catch(Exception e){
			System.out.println("Exception in GenesisFilter cleanup  ************** :" + e);
		}  
	}
	/**
	 * Compares each trimmed line of the ip_path file with the remote address and then with the
	 * remote host, and the first match returns true. A missing property, a missing file or a read
	 * error goes to the catch and denies the request. A line with surrounding spaces still
	 * matches.
	 */
	@SuppressWarnings("finally")
	public boolean isValidUser( ServletRequest req ) {
		DataInputStream in = null;
		try {
			if( req != null ) {
				String ip = req.getRemoteAddr();
				String host = req.getRemoteHost();

				FileInputStream fstream =
						new FileInputStream(ConfigReader.getPropertyConfig("ip_path") );
				in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine = null;
					while ((strLine = br.readLine()) != null) {
							if (strLine.trim().equals(ip)) {
								return true;
							}
							if (strLine.trim().equals(host)) {
								return true;
							}
					}
					if (in != null){in.close();}
					if (fstream != null) {fstream.close();}
					if (br != null) {br.close();}
					strLine = null;
					return false ;
			}else
				return false;
		} catch (Exception e) {
			System.out.println("Exception in PropertiesLoder isValidUser ************** :"+e);
			return false;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Matches when any line contains the request path as a substring, so the path "/add" matches a
	 * line "/customer/add". Unlike isValidUser, a failure returns true, so auditing is still
	 * attempted when the list cannot be read. A null path info makes contains throw, which also
	 * returns true.
	 */
	@SuppressWarnings("finally")
	public boolean isAuditUrl( ServletRequest req ) {
		DataInputStream in = null;
		try {
			HttpServletRequest  request= (HttpServletRequest) req;
			if( request != null ) {
				String requestPath = request.getPathInfo();

				FileInputStream fstream =
						new FileInputStream(ConfigReader.getPropertyConfig("audit_path") );
				in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine = null;
					while ((strLine = br.readLine()) != null) {
							if (strLine.contains(requestPath)) {
								return true;
							}
					}
					if (in != null){in.close();}
					if (fstream != null) {fstream.close();}
					if (br != null) {br.close();}
					strLine = null;
					return false ;
			}else
				return false;
		} catch (Exception e) {
			System.out.println("Exception in PropertiesLoder isAuditUrl ************** :"+e);
			return true;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * The first read through either getReader or getInputStream copies the whole body into
	 * rawData, and later reads are served from an in-memory stream. resetInputStream rewinds by
	 * building a new stream over the same bytes.
	 */
	private static class ResettableStreamHttpServletRequest extends HttpServletRequestWrapper {

		private byte[] rawData;
		private HttpServletRequest request;
		private ResettableServletInputStream servletStream;


		public ResettableStreamHttpServletRequest(HttpServletRequest request) {
			super(request);
			this.request = request;
			this.servletStream = new ResettableServletInputStream();
		}


		public void resetInputStream() {
			servletStream.stream = new ByteArrayInputStream(rawData);
		}


		@Override
		public ServletInputStream getInputStream() throws IOException {
			if (rawData == null) {
				// IOUtils.toByteArray on a Reader encodes the characters with the platform default
				// charset.
				rawData = IOUtils.toByteArray(this.request.getReader());
				servletStream.stream = new ByteArrayInputStream(rawData);
			}
			return servletStream;
		}


		@Override
		public BufferedReader getReader() throws IOException {
			if (rawData == null) {
				rawData = IOUtils.toByteArray(this.request.getReader()); 
				servletStream.stream = new ByteArrayInputStream(rawData);
			}
			return new BufferedReader(new InputStreamReader(servletStream));
		}


		/**
		 * Only the single-byte read is overridden, so every read pulls one byte at a time from the
		 * current backing stream.
		 */
		private class ResettableServletInputStream extends ServletInputStream {

			private InputStream stream;

			@Override
			public int read() throws IOException {
				return stream.read();
			}
		}
	}
	/**
	 * The stream and the writer both feed one ServletOutputStreamEx. The writer encodes as UTF-8
	 * and buffers its output, so getResponseString flushes it first to include writer output.
	 */
	public class HttpServletResponseEx extends HttpServletResponseWrapper {
		    ServletOutputStream outputStream; 
		    PrintWriter writer;

		    public HttpServletResponseEx(HttpServletResponse response) throws IOException {
		        super(response);
		        outputStream = new ServletOutputStreamEx(response);
		        writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"));
		         
		    } 
		    @Override
		    public ServletOutputStream getOutputStream() {
		        return outputStream;
		    }
		    @Override
		    public PrintWriter getWriter() throws IOException {
		            return writer;
		    }
		    public String getResponseString(){
		    	writer.flush();
		    	return outputStream.toString(); 
		    }
	}
	/**
	 * Each write goes first to an in-memory copy and then to the real response stream, so the
	 * client still receives the bytes while toString decodes the copy as UTF-8.
	 */
	public class ServletOutputStreamEx extends ServletOutputStream {
	    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	    ServletResponse response;

	    public ServletOutputStreamEx(ServletResponse response) {
	        this.response = response;
	    }

	    @Override
	    public void write(int b) throws IOException {
	        // A single byte is routed through the array overload so that both the copy and the
	        // response receive it.
	        write(new byte[] {(byte) b}, 0, 1);
	    }
	 
	    @Override
	    public void write(byte[] b, int off, int len) throws IOException {
	        byteStream.write(b, off, len);
	        response.getOutputStream().write(b, off, len);
	    }
	 
	    @Override
	    public String toString() {
	        return new String(byteStream.toByteArray(), StandardCharsets.UTF_8);
	    }
	}
}
