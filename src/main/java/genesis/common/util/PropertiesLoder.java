/*
 * Checks a request against an allow-list of addresses and host names, reading a fixed file on
 * every call.
 */
package genesis.common.util;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.servlet.ServletRequest;

import org.apache.commons.io.IOUtils;

public class PropertiesLoder {

	static Properties props = new Properties();
	/**
	 * Returns true when any trimmed line equals the remote address or the remote host, and the
	 * first match wins. A null request, a missing file or a read error returns false. The stream
	 * is closed quietly in finally on every path, including the early returns.
	 */
	public static boolean isValidUser( ServletRequest req ) {
		DataInputStream in = null;
		try {
			if( req != null ) {
				String ip = req.getRemoteAddr();
				String host = req.getRemoteHost();

				FileInputStream fstream =
						new FileInputStream("/var/log/ota/ipConfig.txt");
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

					in.close();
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
}
