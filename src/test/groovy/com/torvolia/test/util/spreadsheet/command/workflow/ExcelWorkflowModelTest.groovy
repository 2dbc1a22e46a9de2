/*
 * Writes a shared variables workbook and two flow workbooks, runs the WorkflowChecksFactory under
 * TestNG, and then checks the test names, the run order, the failures and the printed output.
 * flow1.xls sets eachCommandATestCase to true, so each of its rows is run as its own test.
 * flow2.xls sets it to false, so each of its sheets is run as one test. The rows mix commands that
 * pass with two that must fail: a wrong expected text, and a command missing from the dictionary.
 */
package com.torvolia.test.util.spreadsheet.command.workflow

import com.torvolia.test.util.spreadsheet.Workbooks
import org.testng.TestListenerAdapter
import org.testng.annotations.DataProvider
import org.testng.annotations.Test

import static com.torvolia.test.TestSupport.*
import static org.testng.Assert.*

class ExcelWorkflowModelTest {
    static final String PACKAGE = 'com.torvolia.test.util.spreadsheet.command.workflow.'

    // Builds the index sheet from a fixed header and fixed settings, then adds one sheetName1,
    // sheetName2 and so on row per key of flows, numbered in the map's order. The dictionary sheet
    // maps every command name to one of three command classes in this package. Each flow sheet
    // gets the header row XPATH, TAG, in, expected.
    static String workbook(String name, boolean eachCommandATestCase, Map<String, List<List>> flows) {
        Workbooks.write(name, [
            index: [
                ['XPATH', 'TAG', 'value'],
                ['index', 'commandDictionary', '#dictionary'],
                [null, 'variableSubstitution', 'vars.xls#vars'],
                [null, 'eachCommandATestCase', eachCommandATestCase as String]] +
                flows.keySet().withIndex(1).collect { sheet, i -> [null, "sheetName$i", sheet] },
            dictionary: [['XPATH', 'TAG', 'value']] +
                ['FETCH', 'PRINT', 'STORE', 'DUMP'].collect { ['core', it, PACKAGE + 'WorkflowCoreCommands'] } +
                ['MAX', 'MIN', 'SUM', 'ADD', 'SUB'].collect { ['math', it, PACKAGE + 'MathWorkflowCommands'] } +
                ['UPPER', 'LOWER'].collect { ['text', it, PACKAGE + 'TextWorkflowCommands'] }] +
            flows.collectEntries { sheet, commands -> [(sheet): [['XPATH', 'TAG', 'in', 'expected']] + commands] })
    }

    // vars.xls is written first because the index of each flow workbook points at vars.xls#vars,
    // which supplies WHO as Ann. The data provider drops it with tail(), so only the two flow
    // workbooks are run.
    static final List<String> BOOKS = [
        Workbooks.write('vars.xls', [vars: [['XPATH', 'TAG', 'value'], ['vars', 'who', 'Ann']]]),
        workbook('flow1.xls', true, [flow: [
            ['store', '@STORE()', '[name, #{WHO}, n, 2 as int]', '2 as int'],
            ['fetch', '@FETCH()', 'name', 'Ann'],
            ['print', '@PRINT()', 'name', ''],
            ['upper', '@UPPER()', 'abc', 'ABC'],
            ['lower', '@LOWER()', 'ABC', 'abD'],
            ['max', '@MAX()', '[3 as int, 9 as int, 4 as int]', '9 as int'],
            ['min', '@MIN()', '[3 as int, 9 as int, 4 as int]', '3 as int'],
            ['sum', '@SUM()', '[3 as int, 9 as int]', '12 as int'],
            ['add', '@ADD()', '[2 as int, 3 as int]', '5 as int'],
            ['addone', '@ADD()', '4 as int', '9 as int'],
            ['sub', '@SUB()', '1 as int', '8 as int'],
            ['dump', '@DUMP()', '[name, missing]', '2 as int'],
            ['dumpall', '@DUMP()', '', '5 as int']]]),
        workbook('flow2.xls', false, [flow: [['nope', '@NOPE()', 'x', '']], more: [['sub', '@SUB()', '1 as int', '-1 as int'], ['upper', '@UPPER()', 'x', 'X']]])]

    @Test
    void factoryRunsEachCommandThroughItsDictionaryClass() {
        TestListenerAdapter results = null
        // The listener is set inside the closure because printedBy returns the captured console
        // text, not the closure's result.
        String printed = printedBy { results = runTestNG(WorkflowChecksFactory) }
        def commands = ['store', 'fetch', 'print', 'upper', 'lower', 'max', 'min', 'sum', 'add', 'addone', 'sub', 'dump', 'dumpall']
        // There are 13 rows in flow1 plus 2 sheets in flow2, which gives the 15 tests that
        // execOrder numbers from 1 to 15.
        assertEquals(results.allTestMethods*.instance*.testName, commands.collect { "flow1.xls#flow#$it".toString() } + ['flow2.xls#flow', 'flow2.xls#more'])
        assertEquals(results.allTestMethods*.instance*.execOrder, 1..15)
        assertEquals(results.failedTests*.instance*.testName, ['flow1.xls#flow#lower', 'flow2.xls#flow'])
        assertTrue(results.failedTests[0].throwable.message.contains("lower::ROW:6 - {[EXPECTED='abD' (class java.lang.String) \t ACTUAL='abc'"))
        assertEquals(results.failedTests[1].throwable.message, 'Problem evaluating expression NOPE() in spreadsheet')
        assertTrue(printed.contains('WF>> Ann'))
        assertTrue(printed.contains('>>> WORKFLOW DATA PARTIAL CONTEXT DUMP:\n\tAnn\n\t<no entry>\n'))
        assertTrue(printed.contains('\tWF.Math.Result -> 8\n'))
        assertTrue(printed.contains("Unfamiliar command 'NOPE' -- add it to your commandDictionary!"))
    }
}

/** The caller's part of the factory: the workbooks to run. */
class WorkflowChecksFactory extends AbstractExcelWorkflowTestFactory {
    /**
     * A single row whose only argument is the whole list of flow workbooks, so the factory
     * receives them together.
     */
    @DataProvider
    Object[][] getWorkbookPaths() { [[ExcelWorkflowModelTest.BOOKS.tail()]] as Object[][] }
}
