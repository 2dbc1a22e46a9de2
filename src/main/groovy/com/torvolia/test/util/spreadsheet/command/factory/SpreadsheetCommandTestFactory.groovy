/*
 * Builds TestNG test instances from Excel workbooks that describe command tests. For each workbook
 * path, it reads the "index" sheet and may load a variable-substitution sheet from another
 * workbook. It then creates the named context class and turns each index entry that names a
 * command sheet into one or more SpreadsheetCommandTest instances. Subclasses supply the paths and
 * may override how instances are created.
 */
package com.torvolia.test.util.spreadsheet.command.factory

import com.torvolia.test.util.spreadsheet.ExcelSpreadsheetModel
import com.torvolia.test.util.spreadsheet.ExcelWorkbook
import com.torvolia.test.util.spreadsheet.command.ExcelCommandExecContext
import com.torvolia.test.util.spreadsheet.command.ExcelSpreadsheetCommandModel

import org.testng.annotations.DataProvider
import org.testng.annotations.Factory
import org.testng.annotations.Listeners

@Listeners(SpreadsheetCommandTest.MyInterceptor)
abstract class SpreadsheetCommandTestFactory {
    @DataProvider
    protected abstract Object[][] getWbFilePaths()

    protected Map getAdditionalVariableReplacements() {
        return [:]
    }

    /**
     * TestNG calls this once per data-provider row, passing that row's list of workbook paths, and
     * registers every returned object as a test.
     */
    @Factory(dataProvider = "getWbFilePaths")
    Object[] createInstances(List spreadsheetPaths) {
        def testInstances = []
        // One counter spans all workbooks in the list, so per-command tests are numbered across
        // files.
        Integer testExecOrder = 1
        spreadsheetPaths.each { spreadsheetPath ->
            ExcelWorkbook workbook = new ExcelWorkbook(fileName: spreadsheetPath)
            ExcelSpreadsheetModel indexModel = workbook.getSpreadsheetModelsForSheetName("index")[0]
            Map indexData = indexModel.getFlatKeyValPairs(true)
            // Only a case-insensitive "true" enables per-command mode; a missing entry gives
            // false.
            Boolean shouldCreateTestcaseForEachCommand = Boolean.valueOf(indexData["singleCommandTC"]) //If single command testcase is specified
            assert indexData['contextClass'] : "contextClass property not defined!"
            def variableSubsSheet = indexData['variableSubstitution']
            def variableSpreadsheetMap = [:]
            if (variableSubsSheet) {
                // Format: <spreadsheet file>#<sheet name>
                def parts = variableSubsSheet.split('#')
                def variableSpreadsheetName = parts[0]
                def variableSheetname = parts[1]
                ExcelWorkbook variableSpreadsheetWorkbook = new ExcelWorkbook(fileName: variableSpreadsheetName)
                ExcelSpreadsheetModel variableSubsModel = variableSpreadsheetWorkbook.getSpreadsheetModelsForSheetName(variableSheetname)[0]
                variableSpreadsheetMap = variableSubsModel.getFlatKeyValPairs(true)
            }
            // Loaded by name through the thread's context class loader with its no-argument
            // constructor; one context serves all command sheets of this workbook.
            ExcelCommandExecContext commandContext = Thread.currentThread().getContextClassLoader().loadClass(indexData['contextClass']).newInstance()
            // Reopened with the substitution map so command sheets see replaced variables; the
            // index was read without it.
            ExcelWorkbook commandWorkbook = new ExcelWorkbook(fileName: spreadsheetPath, variableSubstituionMap: variableSpreadsheetMap)
            // Every index entry whose key starts with "sheetName" names a command sheet
            indexData.findAll { it.key ==~ "(?i)^sheetName.*" }.each {
                // Keys match case-insensitively, so "SheetName1" qualifies too; the entry's value
                // is the sheet name.
                ExcelSpreadsheetCommandModel commandModel = commandWorkbook.getCommandModelDataProviderArrayForSheetNames(commandContext, it.value)[0][0]
                if (shouldCreateTestcaseForEachCommand) {
                    def commandList = commandModel.getXPathElements()
                    commandList.each { command ->
                        testInstances << createTestcase(commandModel, testExecOrder, command)
                        testExecOrder = testExecOrder + 1
                    }
                } else {
                    testInstances << createTestcase(commandModel, testExecOrder++, null)
                }
            }

        }
        // An empty list is false in Groovy, so this fails when nothing was created.
        assert testInstances : "No test cases to execute as no 'sheetName' attribute is specified in the index sheet."
        testInstances as Object[]
    }

    /**
     * Overridable hook; command is null when per-command mode is off.
     */
    protected Object createTestcase(ExcelSpreadsheetCommandModel commandModel, int execOrder, String command) {
        new SpreadsheetCommandTest(commandModel, execOrder, command)
    }
}
