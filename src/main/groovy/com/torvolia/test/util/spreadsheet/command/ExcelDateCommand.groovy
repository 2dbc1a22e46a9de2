/*
 * Converts spreadsheet text into java.sql Date, Timestamp and Time values. These methods are mixed
 * into ExcelDBCommand so they can be used alongside its query commands.
 */
package com.torvolia.test.util.spreadsheet.command

/**
 * Contains spreadsheet level methods purely for use in spreadsheets. 
 * Can be used by suite code purely by triggering the various methods. All method names in uppercase unless noted otherwise.
 */
class ExcelDateCommand implements ExcelCommandExecContext {
	
	def DP (String str) {
		return new java.sql.Date(java.util.Date.parse(com.torvolia.test.util.GenericTestUtil.DATE_ONLY_FORMAT, str).getTime())
	}


	def DTP( String str ) {
		return new java.sql.Date(java.util.Date.parse(com.torvolia.test.util.GenericTestUtil.SHORT_DTTM_FORMAT, str).getTime())
	}

	def TSP( String str ) {
		return new java.sql.Timestamp(java.util.Date.parse(com.torvolia.test.util.GenericTestUtil.SHORT_DTTM_FORMAT, str).getTime())
	}

	/**
	 * Time.valueOf accepts only hh:mm:ss text, e.g. '14:05:00', and throws
	 * IllegalArgumentException for anything else.
	 */
	def TP( String str ) {
		return java.sql.Time.valueOf(str)
	}
}
