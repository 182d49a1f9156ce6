package genesis.common.util;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.servlet.ServletRequest;

public class PropertiesLoder {

	static Properties props = new Properties();
	public static boolean isValidUser( ServletRequest req ) {
		try {
			if( req != null ) {
				String ip = req.getRemoteAddr();
				String host = req.getRemoteHost();

				FileInputStream fstream =
						new FileInputStream("/var/log/ota/ipConfig.txt");
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine = null;

					while ((strLine = br.readLine()) != null) {

							if (strLine.contains(ip)) {
								return true;
							}
							if (strLine.contains(host)) {
								return true;
							}
					}

					in.close();
					return false ;
			}else
				return false;
		} catch (Exception e) {

			System.out.println("Exception in PropertiesLoder isValidUser ************** :"+e);
			return true;
		} 
	}
}
