/*
 * Keeps database settings and one JDBC connection shared through static fields.
 */
package com.torvolia.seetest.map

import java.sql.DriverManager

class  DbDetails
{
    static JDBC_URL
	static DB_USER
	static DB_PASSWORD
	static dbConnection
	// Opens the shared database connection when the class is loaded; the system properties or
	// environment variables JDBC_URL, DB_USER and DB_PASSWORD override the given values
	static {
	DB_PASSWORD=System.getProperty("DB_PASSWORD", System.getenv("DB_PASSWORD")) ?: "<DB_PASSWORD>"
	DB_USER=System.getProperty("DB_USER", System.getenv("DB_USER")) ?: "<DB_USER>"
	JDBC_URL=System.getProperty("JDBC_URL", System.getenv("JDBC_URL")) ?: "jdbc:oracle:thin:@203.0.113.10:1521:ORA249DM"
	// A connection failure here aborts class initialization.
	dbConnection=DriverManager.getConnection(JDBC_URL, DB_USER,DB_PASSWORD)
	}
}
