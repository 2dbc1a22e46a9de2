/*
 * Provides a spreadsheet command whose call always evaluates to null.
 */
package com.torvolia.test.util.spreadsheet.command

class ExcelMiscCommand implements ExcelCommandExecContext {

    def NULL() {
        return null
    }
}
