/*
 * Builds commands.xls, then checks that command models run each row's tagged command on its input
 * and compare it with the expected cell. Mismatches are reported by row, and lists are compared in
 * the actual values' types. A SpreadsheetCommandTestFactory subclass reads the index sheet and
 * runs each row of checks as its own TestNG test.
 */
package com.torvolia.test.util.spreadsheet.command

import com.torvolia.test.util.spreadsheet.ExcelWorkbook
import com.torvolia.test.util.spreadsheet.Workbooks
import com.torvolia.test.util.spreadsheet.command.factory.SpreadsheetCommandTestFactory
import org.testng.TestListenerAdapter
import org.testng.annotations.DataProvider
import org.testng.annotations.Test

import java.sql.Timestamp

import static com.torvolia.test.TestSupport.*
import static org.testng.Assert.*

class ExcelSpreadsheetCommandModelTest {
    // 'dates' holds two in/expected pairs, so two models. 'index' names the context class,
    // single-command tests, variables from the vars sheet and the checks sheet, and 'vars' gives
    // day = 12/1/26.
    static final String BOOK = Workbooks.write('commands.xls', [
        dates: [
            ['XPATH', 'TAG', 'in', 'expected', 'in2', 'expected2'],
            ['dp', '@DP()', '12/1/26', "@DP('12/1/26')", '12/2/26', "@DP('12/1/26')"],
            ['tsp', '@TSP()', '12/1/26 10:30', "@TSP('12/1/26 10:30')", '12/1/26 10:30', ''],
            ['dtp', '@DTP()', '12/1/26 10:30', "@DTP('12/1/26 10:30')", '12/1/26 10:30', ''],
            ['tp', '@TP()', '14:05:00', "@TP('14:05:00')", '14:05:00', ''],
            ['nil', '@NULL()', '', '', '', 'y']],
        index: [
            ['XPATH', 'TAG', 'value'],
            ['index', 'contextClass', ExcelDateCommand.name],
            [null, 'singleCommandTC', 'true'],
            [null, 'variableSubstitution', 'commands.xls#vars'],
            [null, 'sheetName1', 'checks']],
        vars: [['XPATH', 'TAG', 'value'], ['vars', 'day', '12/1/26']],
        checks: [
            ['XPATH', 'TAG', 'in', 'expected'],
            ['dp', '@DP()', '#{DAY}', "@DP('12/1/26')"],
            ['tsp', '@TSP()', '#{day} 10:30', "@TSP('12/1/26 10:31')"],
            ['dp', '@DP()', '12/2/26', "@DP('12/2/26')"]]])

    @Test
    void executesCommandsAndReportsEveryMismatch() {
        ExcelWorkbook workbook = new ExcelWorkbook(fileName: BOOK)
        Object[][] models = workbook.getCommandModelDataProviderArrayForSheetNames(null, 'dates')
        // One model per in/expected column pair.
        assertEquals(models.length, 2)
        assertEquals(workbook.getSpreadsheetCommandModelsForSheetName(null, 'dates').size(), 2)
        models[0][0].executeSpreadsheetCommands()
        // Only the named rows run; tsp and tp have empty expected cells and pass.
        models[1][0].executeSpreadsheetCommands('tsp', 'tp')
        String message = shouldFail(AssertionError) { models[1][0].executeSpreadsheetCommands() }
        // Row 2 is dp, counting the heading as row 1: input 12/2/26 against an expected 12/1/26.
        assertTrue(message.contains("dp::ROW:2 - {[EXPECTED='2026-12-01' (class java.sql.Date) \t ACTUAL='2026-12-02'"), message)
        assertTrue(message.contains("nil::ROW:6 - {[EXPECTED='y'"), message)
        // An empty expected cell causes no mismatch for tsp.
        assertFalse(message.contains('tsp::'))
        // Asking for a row name that is not in the sheet fails with this message.
        assertEquals(shouldFail(Exception) { models[0][0].executeSpreadsheetCommands('nope') }, '[nope] entries not found in the spreadsheet')
        shouldFail(IllegalArgumentException) { models[0][0].TP('2 pm') }
    }

    @Test
    void listsAreComparedInTheActualValuesTypes() {
        def model = new ExcelWorkbook(fileName: BOOK).getSpreadsheetCommandModelsForSheetName(null, 'dates')[0]
        // Expected strings are converted to the actual values' types: '2.50' to a decimal and '7'
        // to an integer.
        def actual = [[Timestamp.valueOf('2026-12-01 10:30:00'), 2.50G, 7], ['x']]
        assertEquals(model.compareLists(actual, [['2026-12-01 10:30:00', '2.50', '7'], ['x']]), [])
        // Each mismatch gives <row,column>. '2.5' equals 2.50, so there is no <0,1>, and the
        // missing actual in the second row shows as a NullObject.
        assertEquals(model.compareLists(actual, [['2026-12-01 10:31:00', '2.5', '8'], ['x', 'y']])*.toString(), [
            "<0,0> - EXPECTED:'2026-12-01 10:31:00.0' (class java.sql.Timestamp) ACTUAL:'2026-12-01 10:30:00.0' (class java.sql.Timestamp)",
            "<0,2> - EXPECTED:'8' (class java.lang.Integer) ACTUAL:'7' (class java.lang.Integer)",
            "<1,1> - EXPECTED:'y' (class java.lang.String) ACTUAL:'null' (class org.codehaus.groovy.runtime.NullObject)"])
    }

    @Test
    void factoryRunsEachCommandAsAnOrderedTest() {
        TestListenerAdapter results = runTestNG(CommandChecksFactory)
        // #{DAY} and #{day} are both filled from vars, and the repeated dp name gets [1]. tsp
        // fails on 10:30 against 10:31.
        assertEquals(results.allTestMethods*.instance*.testName, ['commands.xls#checks#dp', 'commands.xls#checks#tsp', 'commands.xls#checks#dp[1]'])
        assertEquals(results.passedTests*.instance*.testName, ['commands.xls#checks#dp', 'commands.xls#checks#dp[1]'])
        assertTrue(results.failedTests[0].throwable.message.contains("tsp::ROW:3"))
        // Run beside the factory, PlainTest's passes runs exactly once.
        assertEquals(runTestNG(CommandChecksFactory, PlainTest).passedTests*.method*.methodName.count('passes'), 1)
    }
}

/**
 * A plain test class run together with the factory.
 */
class PlainTest {
    @Test void passes() {}
}

/** The caller's part of the factory: the workbooks to run. */
class CommandChecksFactory extends SpreadsheetCommandTestFactory {
    /**
     * Supplies the workbook file names the factory reads.
     */
    @DataProvider
    Object[][] getWbFilePaths() { [[[ExcelSpreadsheetCommandModelTest.BOOK]]] as Object[][] }
}
