package com.torvolia.test.util.spreadsheet

import org.apache.poi.hssf.usermodel.HSSFWorkbook

/**
 * Writes .xls workbooks of text cells, sheet name to rows, into the test classpath folder that
 * ExcelWorkbook reads; a null value leaves its cell out, a null row its row.
 */
class Workbooks {
    static String write(String name, Map<String, List<List>> sheets) {
        HSSFWorkbook workbook = new HSSFWorkbook()
        sheets.each { sheetName, rows ->
            def sheet = workbook.createSheet(sheetName)
            rows.eachWithIndex { List cells, int rowIndex ->
                if (cells == null) return
                def row = sheet.createRow(rowIndex)
                cells.eachWithIndex { value, int column -> if (value != null) row.createCell(column).setCellValue(value as String) }
            }
        }
        File folder = new File('target/test-classes/testdata/spreadsheets')
        folder.mkdirs()
        new File(folder, name).withOutputStream { workbook.write(it) }
        return name
    }
}
