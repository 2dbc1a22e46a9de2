/*
 * Builds orders.xls, then checks how ExcelWorkbook finds sheets and builds data-provider rows, and
 * how each value column of the orders sheet becomes a model. Each model has XML, JSON, GPath, flat
 * key and object forms, with rules for variables, dates, types, lists and keys. It also checks the
 * errors for malformed sheets.
 */
package com.torvolia.test.util.spreadsheet

import org.testng.annotations.Test

import static com.torvolia.test.TestSupport.*
import static org.testng.Assert.*

class ExcelSpreadsheetModelTest {
    // The heading row is XPATH, TAG, then one column per model. An XPATH cell gives path#type, and
    // a null cell keeps the previous path. 'keys' has an empty row, 'bad' a wrong heading, and
    // 'point' a tag that Point lacks.
    static final String BOOK = Workbooks.write('orders.xls', [
        orders: [
            ['XPATH', 'TAG', 'first', 'second'],
            ['order#java.util.LinkedHashMap', 'id', '1', '2'],
            [null, 'name', 'Ann #{who}', 'Bob #{nobody}'],
            [null, 'due', '{CD+2}', '{ CD - 3 }'],
            [null, 'qty', '3 as int', '{CD+x}'],
            [null, 'made', "@DP('12/1/26')", 'plain'],
            [null, 'tags', '[a, b]', 'c'],
            ['order.item#java.util.ArrayList<java.util.LinkedHashMap>', 'sku**', 'A1', 'B1**'],
            [null, 'note', "x#[code:'7']", "'quoted'"]],
        keys: [['XPATH', 'TAG', 'value'], ['root', 'k', 'v1'], null, [null, 'n', '#{who}']],
        bad: [['PATH', 'TAG', 'value'], ['root', 'k', 'v1']],
        point: [['XPATH', 'TAG', 'value'], ['point#java.awt.Point', 'z', '1']]])

    // #{who} and #{nobody} are looked up in this map; 'Ann Lee' below shows the lower-case name
    // matches the upper-case key.
    ExcelWorkbook workbook = new ExcelWorkbook(fileName: BOOK, variableSubstituionMap: [WHO: 'Lee'])

    static String days(int n) { (new Date() + n).format('M/d/yy') }

    @Test
    void workbookFindsSheetsAndBuildsDataProviderRows() {
        assertEquals(workbook.sheetNames, ['orders', 'keys', 'bad', 'point'])
        // A sheet can be named by an index string, and null gives the first sheet.
        assertSame(workbook.sheet('1'), workbook.sheet('keys'))
        assertSame(workbook.sheet(null), workbook.sheet(0))
        Object[][] rows = workbook.getDataProviderArrayForSheets(0)
        // One model per value column: 'first' has id 1 and 'second' id 2.
        assertEquals(rows.collect { it[0].getFlatKeyValPairs(true).id }, ['1', '2'])
        assertEquals(ExcelWorkbook.getDataProviderArrayForSheets(BOOK, 0).length, 2)
        assertEquals(workbook.getDataProviderArrayForSheetNames('orders')[1][0].getFlatKeyValPairs(true).name, 'Bob #{nobody}')
        Object[][] maps = workbook.getDataProviderArrayMapForWorkbook(['orders'], ['order'])
        assertEquals(maps[0][0].order.getFlatKeyValPairs(true).id, '1')
        assertEquals(workbook.getSpreadsheetModelsForSheetName('orders').size(), 2)
        // '#keys' reads this workbook with its variables and skips the empty row.
        // 'orders.xls#keys' opens the file by name with no variables, so #{who} stays.
        assertEquals(ExcelWorkbook.getKeyValsFromSheet(workbook, '#keys'), [k: 'v1', n: 'Lee'])
        assertEquals(ExcelWorkbook.getKeyValsFromSheet(workbook, 'orders.xls#keys'), [k: 'v1', n: '#{who}'])
        assertEquals(ExcelWorkbook.getKeyValsFromSheet(workbook, null), [:])
        def headings = []
        // offset 2 skips the XPATH and TAG columns.
        workbook.sheet('orders').eachColumn(offset: 2) { headings << it.cells[0].stringCellValue }
        assertEquals(headings, ['first', 'second'])
        def rowMode = new ExcelWorkbook(fileName: BOOK, isColMode: false)
        def tags = []
        // In row mode, labels: true skips the heading row, whose labels are kept in lower case;
        // eachColumn is refused.
        rowMode.sheet('keys').eachLine(labels: true) { tags << row.getCell(1).stringCellValue }
        assertEquals(tags, ['k', 'n'])
        assertEquals(rowMode.sheet('keys').labels, ['xpath', 'tag', 'value'])
        shouldFail(IllegalAccessError) { rowMode.sheet('keys').eachColumn {} }
    }

    @Test
    void badSheetsAreReported() {
        assertTrue(shouldFail(Exception) { workbook.sheet('missing') }.contains('workbook contains [orders, keys, bad, point]'))
        assertTrue(shouldFail(Exception) { workbook.getSpreadsheetModelsForSheetName('bad') }.contains('not in required format'))
        // Building the Point fails on its missing z property.
        shouldFail(MissingPropertyException) { workbook.getSpreadsheetModelsForSheetName('point')[0].objectRepresentation }
    }

    @Test
    void modelGivesEveryRepresentation() {
        def model = workbook.getSpreadsheetModelsForSheetName('orders')[0]
        def xml = new XmlSlurper().parseText(model.XMLRepresentation)
        assertEquals(xml.name.text(), 'Ann Lee')
        // "x#[code:'7']" gives the text x with the attribute code='7'.
        assertEquals(xml.item.note.@code.text(), '7')
        assertEquals(xml.item.note.text(), 'x')
        def json = new groovy.json.JsonSlurper().parseText(model.JSONRepresentation)
        // The ** on sku marks a key and is not part of the value.
        assertEquals(json.order.item.sku, 'A1')
        assertEquals(json.order.due, days(2))
        assertEquals(model.GPathKeyValPairs.order.tags, '[a, b]')
        // The keyed item path becomes a GPath find on its key value, A1.
        def lookup = 'order.item.find{ (it.sku as String == /A1/) }'
        assertEquals(model.flatKeyValPairs["${lookup}.note".toString()], 'x')
        assertEquals(model.XPathElements, ['order', lookup])
        def order = model.objectRepresentation
        // 'as int' gives 3, @DP gives a java.sql.Date, and '[a, b]' becomes a list.
        assertEquals(order.qty, 3)
        assertEquals(order.made, java.sql.Date.valueOf('2026-12-01'))
        assertEquals(order.tags, ['a', 'b'])
        assertEquals(order.item*.sku, ['A1'])
    }

    @Test
    void cellRulesLeaveUnknownOrMalformedTextAsItIs() {
        def pairs = workbook.getSpreadsheetModelsForSheetName('orders')[1].getFlatKeyValPairs(true)
        // The unknown variable and {CD+x} stay as written, the spaced { CD - 3 } is replaced, B1**
        // loses its marker, and the quotes around 'quoted' are dropped.
        assertEquals(pairs.subMap('name', 'due', 'qty', 'made', 'tags', 'sku', 'note'),
            [name: 'Bob #{nobody}', due: days(-3), qty: '{CD+x}', made: 'plain', tags: 'c', sku: 'B1', note: 'quoted'])
    }

    @Test
    void verifyComparesTheModelWithAGPathResult() {
        def models = workbook.getSpreadsheetModelsForSheetName('orders')
        def second = new XmlSlurper().parseText(models[1].XMLRepresentation)
        // A model matches its own XML; the first model differs in id.
        models[1].verifySpreadSheetValuesWith(second)
        String message = shouldFail(AssertionError) { models[0].verifySpreadSheetValuesWith(second) }
        assertTrue(message.contains("Value of id --> EXPECTED='1'"))
        assertTrue(message.contains("ACTUAL='2'"))
    }
}
