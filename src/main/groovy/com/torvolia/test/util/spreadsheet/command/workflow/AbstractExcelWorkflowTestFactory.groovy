/*
 * Turns each workbook path supplied by a subclass's data provider into SpreadsheetCommandTest
 * instances for TestNG. For every workbook it reads the index sheet as flat key/value pairs and
 * loads the command dictionary and variable-substitution sheets. It then builds a workflow model
 * for each index key matching sheetName. Each model yields either one test per command or one test
 * for the whole sheet, and a counter shared across workbooks supplies each test's execution order.
 */
package com.torvolia.test.util.spreadsheet.command.workflow

import com.torvolia.test.util.spreadsheet.command.factory.SpreadsheetCommandTest
import com.torvolia.test.util.spreadsheet.ExcelSpreadsheetModel
import com.torvolia.test.util.spreadsheet.ExcelWorkbook
import org.apache.commons.collections.map.CaseInsensitiveMap
import org.testng.annotations.DataProvider
import org.testng.annotations.Factory
import org.testng.annotations.Listeners

/**
 * 
 * <xmp>
 * 
 * The main factory which drives the dataprovider & test case creation as part of the workbook execution.
 * The following entries of the "index" sheet are considered as part of the execution
 * 
 * 1. commandDictionary - the sheet which contains the mapping of command node to the command class.
 * 2. variableSubstitution - the sheet which contains the key/val pairs for substituting strings in the commands.
 * 3. eachCommandATestCase - whether every command of a listed sheet becomes a test case of its own.
 * 4. sheetName* - every sheet listed is considered for test case execution, each through the ExcelWorkflowModel
 *    made from that sheet name.
 *    
 * </xmp>
 *
 */
@Listeners([SpreadsheetCommandTest.MyInterceptor])
abstract class AbstractExcelWorkflowTestFactory {

    @Factory(dataProvider = 'getWorkbookPaths')
    public Object[] createInstances(List wbFilePaths) {
        def testInstances = []
        // The counter is not reset per workbook: with per-command tests, three commands in the
        // first workbook get 1 to 3, and the next workbook's first command gets 4.
        Integer testExecOrder = 1
        wbFilePaths.each({ spreadsheetPath ->
                    ExcelWorkbook workbook = new ExcelWorkbook(fileName: spreadsheetPath)
                    ExcelSpreadsheetModel indexModel = workbook.getSpreadsheetModelsForSheetName('index')[0]
                    Map indexData = indexModel.getFlatKeyValPairs(true)
                    // A missing entry, or any text other than true in any case, gives false.
                    Boolean eachCommandATestCase = Boolean.valueOf(indexData['eachCommandATestCase'])
                    assert indexData['commandDictionary'], 'commandDictionary property must refer to a sheet of commands & classes!'
                    def cmdDictMap = ExcelWorkbook.getKeyValsFromSheet(workbook, indexData['commandDictionary'])
                    def variableSpreadsheetMap = ExcelWorkbook.getKeyValsFromSheet(workbook, indexData['variableSubstitution'])
                    // Stored case-insensitively, so variable names match regardless of case.
                    workbook.variableSubstituionMap = variableSpreadsheetMap as CaseInsensitiveMap
                    // Keys such as sheetName1 or SHEETNAME_orders match, since the pattern ignores
                    // case.
                    indexData.findAll { it.key ==~ '(?i)^sheetName.*' }.each {
                        // Only the first model of the first provider row is used for each listed
                        // sheet.
                        ExcelWorkflowModel model = workbook.getWorkflowModelDataProviderArrayForSheetNames(it.value)[0][0]
                        model.setCommandDictionary(cmdDictMap)
                        if(eachCommandATestCase) {
                            def commandList = model.getXPathElements()
                            commandList.each { command ->
                                testInstances<<createTestcase(model, testExecOrder,command)
                                testExecOrder = testExecOrder + 1
                            }
                        } else {
                            // A null command stands for running the whole sheet as a single test.
                            testInstances<<createTestcase(model, testExecOrder++,null)
                        }
                    }
                })
        // Fails when no listed sheet produced a test.
        assert testInstances, "No test cases to execute as no 'sheetName' attribute is specified in the index sheet."
        testInstances as Object[]
    }

    @DataProvider
    protected abstract Object[][] getWorkbookPaths()
    /**
     * Subclasses may override this to build a different test type.
     */
    protected def createTestcase(ExcelWorkflowModel workflowModel, int execOrder,String command) {
        new SpreadsheetCommandTest(workflowModel,execOrder,command)
    }
}
