/*
 * Runs SQL text through groovy.sql.Sql to get rows, update counts, statement results or procedure
 * output. Each public overload either passes null for the parameters or connection to a fuller
 * overload, or does the work itself. The working methods take a connection in this order: the
 * caller's, then DbDetails.dbConnection, then ConnectionFetcher. Only a connection from
 * ConnectionFetcher is closed in the finally block; the others stay open for their owners. A
 * non-empty parameter list makes the call a prepared statement.
 */
package com.torvolia.test.util

class SQLExecuteSupport {

	/**
	 * columnCount is ignored; every projected column is returned.
	 */
	@Deprecated
	public static List<List<Object>> executeQuery(String queryStr,Integer columnCount){
		//TODO:columnCount needs removed as not is not required to fecth projected columns and their values
		return executeSelectQueryReturnListofList(queryStr)
	}

	public static List<List<Object>> executeSelectQueryReturnListofList(String queryStr,java.sql.Connection conn=null){
		return executeSelectQueryReturnListofList(queryStr,null,conn)
	}

	public static List<List<Object>> executeSelectQueryReturnListofList(String queryStr,List params,java.sql.Connection conn){
		def rows = executeSelectQuery(queryStr,params,conn)
		// Each row's values are listed in column order, so callers read columns by position: for
		// "select a, b" a row becomes [a, b].
		return rows.collect{ it.values() as List }
	}

	public static List<Map<String,?>> executeSelectQuery(String queryStr,java.sql.Connection conn=null){
		return executeSelectQuery(queryStr,null,conn)
	}

	public static List<Map<String,?>> executeSelectQuery(String queryStr,List params,java.sql.Connection conn=null){
		// Stays false unless this method opens the connection itself, so the finally block never
		// closes a connection it does not own.
		boolean shouldCloseConn=false
		try{
			println("SQLExecuteSupport::executeSelectQuery $queryStr")
			if(conn==null){
				conn = com.torvolia.seetest.map.DbDetails.dbConnection
				shouldCloseConn = false
			}
			// Reached only when the caller gave no connection and the shared DbDetails connection
			// is null too.
			if(conn==null){
				conn = com.torvolia.test.persistence.ConnectionFetcher.getConnection()
				shouldCloseConn = true
			}
			def sql = new groovy.sql.Sql(conn)
			def rows = null
			// By Groovy truth, both null and an empty list take the plain-statement branch.
			if(params){//This is prepared statement
				rows = sql.rows(queryStr,params)
			}else{
				rows = sql.rows(queryStr)
			}
			// sql.rows reads every row into memory before the finally block can close the
			// connection, so the list is still usable.
			return rows

		}finally{
			if(shouldCloseConn){
				conn.close()
			}
		}
	}

	public static int executeUpdate(String queryStr,java.sql.Connection conn=null){
		return executeUpdate(queryStr,null,conn)
	}

	public static int executeUpdate(String queryStr,List params,java.sql.Connection conn){
		boolean shouldCloseConn=false
		try{
			println("SQLExecuteSupport::executeUpdate $queryStr")
			if(conn==null){
				conn = com.torvolia.seetest.map.DbDetails.dbConnection
				shouldCloseConn = false
			}
			if(conn==null){
				conn = com.torvolia.test.persistence.ConnectionFetcher.getConnection()
				shouldCloseConn = true
			}
			def sql = new groovy.sql.Sql(conn)
			def rowsAffected=null
			if(params){//This is prepared statement
				rowsAffected = sql.executeUpdate(queryStr,params)
			}else{
				rowsAffected = sql.executeUpdate(queryStr)
			}
			return rowsAffected

		}finally{
			if(shouldCloseConn){
				conn.close()
			}
		}
	}
	
	public static Object execute(String queryStr,java.sql.Connection conn=null){
		return execute(queryStr,null,conn)
	}

	public static Object execute(String queryStr,List params,java.sql.Connection conn){
		boolean shouldCloseConn=false
		try{
			println("SQLExecuteSupport::execute $queryStr")
			if(conn==null){
				conn = com.torvolia.seetest.map.DbDetails.dbConnection
				shouldCloseConn = false
			}
			if(conn==null){
				conn = com.torvolia.test.persistence.ConnectionFetcher.getConnection()
				shouldCloseConn = true
			}
			def sql = new groovy.sql.Sql(conn)
			def execResult=null
			if(params){//This is prepared statement
				// Sql.execute returns true when the first result is a ResultSet and false for an
				// update count.
				execResult = sql.execute(queryStr,params)
			}else{
				execResult = sql.execute(queryStr)
			}
			return execResult

		}finally{
			if(shouldCloseConn){
				conn.close()
			}
		}
	}
	
	public static Object executeProc(String queryStr,java.sql.Connection conn=null){
		return executeProc(queryStr,null,conn)
	}

	public static Object executeProc(String queryStr,List params,java.sql.Connection conn){
		boolean shouldCloseConn=false
		try{
			println("SQLExecuteSupport::execute $queryStr")
			if(conn==null){
				conn = com.torvolia.seetest.map.DbDetails.dbConnection
				shouldCloseConn = false
			}
			if(conn==null){
				conn = com.torvolia.test.persistence.ConnectionFetcher.getConnection()
				shouldCloseConn = true
			}
			def sql = new groovy.sql.Sql(conn)
			def execResult=null
			if(params){//This is prepared statement
				// execResult takes whatever sql.call passes to the closure for the procedure's OUT
				// parameters.
				sql.call(queryStr,params){output->
					execResult = output
				}
			}else{
				execResult = sql.execute(queryStr)
			}
			return execResult

		}finally{
			if(shouldCloseConn){
				conn.close()
			}
		}
	}
}
