/*
 * Runs function calls written in column 1 of a workflow sheet through command objects and leaves
 * every other column to the base model. evalFunctionInvocation splits the text into a name and
 * arguments and gets the object for that name from getCmdContextFor. It then evaluates the call
 * with Groovy Eval, passing the shared workflowDataContext.
 */
package com.torvolia.test.util.spreadsheet.command.workflow

import com.torvolia.test.util.spreadsheet.ExcelWorkbook
import com.torvolia.test.util.spreadsheet.command.ExcelCommandExecContext
import com.torvolia.test.util.spreadsheet.command.ExcelSpreadsheetCommandModel
import org.apache.poi.ss.usermodel.Cell

class ExcelWorkflowModel extends ExcelSpreadsheetCommandModel {
    @Override
    protected Object evalFunctionInvocation(Cell cell, String functionCallTxt) {
        if (cell.columnIndex == 1) {
            // The text must look like NAME(args), where NAME uses capitals, underscores or
            // hyphens. Group 1 is the name, and group 2 is the raw argument text, which is spliced
            // into the expression unparsed.
            def functionMatch = (functionCallTxt =~ '([A-Z_-]+)\\((.*)\\)')

            def funcName  = functionMatch[0][1]
            def funcParam = functionMatch[0][2]

            def cmdContext = getCmdContextFor(funcName)

            def parameterStr = getSpreadsheetCellValueObj(cell)
            if (parameterStr) {
                // When the cell value is non-empty, it goes first and the context goes last. For
                // example, "ADD(5)" with cell value v becomes x.ADD(v, 5, y), and x is this model
                // when no command object is found.
                def evalStr = "x.${funcName}(z, " + ((funcParam) ? "${funcParam}, " : "") + "y)"
                return Eval.xyz((cmdContext)?cmdContext:this, parameterStr, workflowDataContext, evalStr)

            } else {
                // When the cell value is empty, the context comes first, followed by the argument
                // text.
                return Eval.xy((cmdContext)?cmdContext:this, workflowDataContext, "x.${funcName}(y, ${funcParam})")
            }
        }

        return super.evalFunctionInvocation(cell, functionCallTxt)
    }

    ExcelWorkflowModel(final ExcelWorkbook excelWorkbook, final ExcelWorkbook.ExcelSheetWrapper sheetWrapper, final int dataColumnIndx) {
        super(excelWorkbook, sheetWrapper, dataColumnIndx, null)

        workflowDataContext.setWorkflowWorkbook(getExcelWorkbook())
        workflowDataContext.setWorkflowModel(this)
    }

    WorkflowContext workflowDataContext = [:]

    Map<String, ExcelCommandExecContext> cmdClassObjects = [:]
    Map<String, String> cmdFunctionClasses = [:]
    Map<String, ExcelCommandExecContext> cmdFunctionObjects = [:]

    void setCommandDictionary(final Map<String, String> commandClassDict) {
        cmdFunctionClasses = commandClassDict
    }

    ExcelCommandExecContext getCmdContextFor(final String funcName) {
        //-- See if object is already instantiated...
        if (cmdFunctionObjects.containsKey(funcName)) {
            return cmdFunctionObjects.get(funcName)
        }

        String cmdClassName = cmdFunctionClasses.get(funcName)
        if (cmdClassName == null) {
            // Unknown names are not cached, so this message prints again on every call.
            println("Unfamiliar command '${funcName}' -- add it to your commandDictionary!")
            return null
        }

        // Objects are cached by class name, so several function names mapped to one class share
        // one instance and its state.
        ExcelCommandExecContext ctxObj = cmdClassObjects.get(cmdClassName)

        if (ctxObj == null) {
            ctxObj = Thread.currentThread().getContextClassLoader().loadClass(cmdClassName).newInstance()

            cmdClassObjects.put(cmdClassName, ctxObj)
        }
        cmdFunctionObjects.put(funcName, ctxObj)

        return ctxObj
    }

}
