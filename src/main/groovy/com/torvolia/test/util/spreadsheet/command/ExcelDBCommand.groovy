/*
 * Exposes database commands that spreadsheets call by name, handing each one to SQLExecuteSupport
 * with null as the last argument. Queries that return one row are unwrapped, and procedure
 * parameters written as output:TYPE are replaced by Groovy Sql output types before the call.
 * ExcelDateCommand's parsing methods are mixed in when the class loads.
 */
package com.torvolia.test.util.spreadsheet.command

import com.torvolia.test.util.SQLExecuteSupport
import groovy.sql.Sql

/**
 * Contains spreadsheet level methods purely for use in spreadsheets. 
 * Can be used by suite code purely by triggering the various methods. All method names in uppercase unless noted otherwise.
 * e.g.  
 *  DBQUERY('select ....')
 */
class ExcelDBCommand implements ExcelCommandExecContext {
		
	private static String RET_PREFIX = "output:"
	// maps "output:<TYPE>" placeholders in procedure params to Sql output parameter types
	private static def SQL_TYPE_LOOKUP = [(RET_PREFIX+"INTEGER") : Sql.INTEGER, (RET_PREFIX+"VARCHAR") : Sql.VARCHAR,
			(RET_PREFIX+"DATE") : Sql.DATE, (RET_PREFIX+"DECIMAL") : Sql.DECIMAL]

	static {
		ExcelDBCommand.metaClass.mixin([ExcelDateCommand])
	}

	int DBUPDATE(String queryStr) {
		DBUPDATE(queryStr, null)
	}

	/**
	 * Executes an update/delete/insert query.
	 * Returns the # of rows that were updated/deleted/inserted.
	 * @param queryStr
	 * @param params
	 * @return # of rows updated
	 */
	int DBUPDATE(String queryStr, List params) {
		SQLExecuteSupport.executeUpdate(queryStr, params, null)
	}

	def DBQUERY(String queryStr) {
		DBQUERY(queryStr, null)
	}

	/**
	 * Executes a Select query.
	 * Returns the result of query as a List of List. If the result has only 1 row, then the first row (which itself would be a List) is returned alone (not part of a list).
	 * @param queryStr
	 * @param params
	 * @return result (List)
	 */
	def DBQUERY(String queryStr, List params) {
		// When exactly one row comes back, that row alone is returned, e.g. [5, 'A'] rather than
		// [[5, 'A']]. Zero rows or several rows stay a list of lists.
		def listOfListResult = SQLExecuteSupport.executeSelectQueryReturnListofList(queryStr, params, null)
		(listOfListResult.size() == 1) ? listOfListResult[0] : listOfListResult
	}

	def DBPROC(String queryStr, List params) {
		def newParams = translateReturnTypesInParams(params)
		// The text is wrapped in JDBC call escape syntax, so queryStr takes the form 'proc(?, ?)'.
		SQLExecuteSupport.executeProc("{call ${queryStr}}", newParams, null)
	}

	private def translateReturnTypesInParams(List params) {
		// A null params list gives null. Each entry is trimmed and matched case-sensitively, so '
		// output:DATE ' becomes Sql.DATE, while 'output:date' or 42 passes through unchanged.
		def newParams = params?.collect {
			def listEntryStr = it.toString().trim()
			def mapEntry = SQL_TYPE_LOOKUP[listEntryStr]
			return mapEntry ? mapEntry : it
		}
		return newParams
	}
}
