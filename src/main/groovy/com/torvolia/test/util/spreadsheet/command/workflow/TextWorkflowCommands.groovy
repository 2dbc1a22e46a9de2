/*
 * Workflow spreadsheet commands that convert a text argument to upper or lower case.
 */
package com.torvolia.test.util.spreadsheet.command.workflow

import com.torvolia.test.util.spreadsheet.command.ExcelCommandExecContext

class TextWorkflowCommands implements ExcelCommandExecContext {
    def UPPER(WorkflowContext data, String str) {
        // Uses the JVM default locale; null str throws.
        str.toUpperCase()
    }

    def LOWER(WorkflowContext data, String str) {
        str.toLowerCase()
    }
}
