package com.qualara.utils;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens the connection to the BUILDS database. The settings are read from DBConnector.properties
 * in the working directory: driver (the JDBC driver class), url, user and password.
 */
public class DBConnector {

	private static final String SETTINGS_FILE = "DBConnector.properties";

	private Connection connection;

	/**
	 * Throws when the settings can't be read or the connection can't be opened.
	 */
	public DBConnector() throws Exception {
		Properties props = new Properties();
		FileInputStream is = new FileInputStream(SETTINGS_FILE);
		try {
			props.load(is);
		} finally {
			is.close();
		}
		Class.forName(props.getProperty("driver"));
		connection = DriverManager.getConnection(props.getProperty("url"), props.getProperty("user"),
				props.getProperty("password"));
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * Runs a query and returns its result, or null after printing the failure.
	 */
	public ResultSet doPost(String sql) {
		try {
			return connection.createStatement().executeQuery(sql);
		} catch (SQLException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
}
