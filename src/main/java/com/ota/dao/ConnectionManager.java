/*
 * Keeps one JDBC connection per thread: initGenesisContext opens it from the configured driver,
 * URL and credentials, and cleanupGenesisContext detaches and closes it on that same thread.
 */
package com.ota.dao;

import genesis.common.util.ConfigReader;

import java.sql.Connection;
import java.sql.DriverManager;

public class ConnectionManager {

	private static final ThreadLocal<Connection> genesisContext = new ThreadLocal<Connection>();

	public static void initGenesisContext() throws Exception {
		Class.forName(ConfigReader.getPropertyConfig("dbDriver"));
		genesisContext.set(DriverManager.getConnection(ConfigReader.getPropertyConfig("dbUrl"),
				ConfigReader.getPropertyConfig("dbUsername"), ConfigReader.getPropertyConfig("dbPassword")));
	}

	public static void cleanupGenesisContext() throws Exception {
		Connection conn = genesisContext.get();
		// Removed before closing, so the thread holds no reference even if close throws.
		genesisContext.remove();
		if (conn != null) {
			conn.close();
		}
	}
}
