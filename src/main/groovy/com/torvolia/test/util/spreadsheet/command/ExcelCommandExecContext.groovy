package com.torvolia.test.util.spreadsheet.command

/**
 * Marker interface for classes whose methods are exposed as spreadsheet commands.
 */
interface ExcelCommandExecContext {
}
