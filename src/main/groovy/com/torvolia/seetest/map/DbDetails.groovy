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
	// Opens the shared database connection when the class is loaded
	static {
	DB_PASSWORD="<DB_PASSWORD>"
	DB_USER="<DB_USER>"
	JDBC_URL="jdbc:oracle:thin:@203.0.113.10:1521:ORA249DM"
	// A connection failure here aborts class initialization.
	dbConnection=DriverManager.getConnection(JDBC_URL, DB_USER,DB_PASSWORD)
	}
}
