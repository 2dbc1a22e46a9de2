/*
 * Runs the rows of a spreadsheet as commands and checks each result against an expected value read
 * from the next column. Each tag cell of a node is evaluated, sometimes through a function call
 * run by Groovy Eval against the execution context or this model with its mixed-in commands. Its
 * expected value is read as text or expanded from a referenced sheet. All mismatches from every
 * node are collected and reported in one TestNG failure.
 */
package com.torvolia.test.util.spreadsheet.command

import com.torvolia.test.util.spreadsheet.ExcelSpreadsheetModel
import com.torvolia.test.util.spreadsheet.ExcelWorkbook
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.Sheet
import org.testng.Assert

import java.math.BigDecimal
import java.sql.Timestamp

/**
 * Model of a spreadsheet for a single level of cell node
 */
class ExcelSpreadsheetCommandModel extends ExcelSpreadsheetModel {
	ExcelWorkbook.HSSFColumn expectedValColumn
	ExcelCommandExecContext execContext

	static {
		//Mixing command implementations with this class
		ExcelSpreadsheetCommandModel.metaClass.mixin([ExcelDateCommand, ExcelDBCommand, ExcelMiscCommand])
	}
	public ExcelSpreadsheetCommandModel(ExcelWorkbook excelWorkbook, ExcelWorkbook.ExcelSheetWrapper sheetWrapper, int dataColumnIndx, ExcelCommandExecContext execContext = null) {
		// Each logical data column takes two sheet columns, input then expected, so index 1 maps
		// to sheet column 2 and its expected values sit in column 3.
		super(excelWorkbook, sheetWrapper, dataColumnIndx * 2)
		expectedValColumn = sheetWrapper.columns[dataColumn.colNum + 1]
		this.execContext = execContext
	}



	@Override
	protected Object evalFunctionInvocation(Cell cell, String functionCallTxt) {
		//column 2 is computation column 
		if(cell.columnIndex == 1) {
			// Matches an upper-case name with underscores or hyphens, then its bracketed
			// arguments; "ADD_DAYS(3)" gives funcName ADD_DAYS and funcParam 3. Text that does not
			// match fails at match[0].
			def match = functionCallTxt =~ /([A-Z_-]+)\((.*)\)/
			def funcName = match[0][1]
			def funcParam = match[0][2]
			def parameterStr = getSpreadsheetCellValueObj(cell)  //always assumes said syntax is for adjacent input column 

			if(parameterStr) {
				// With funcParam 3 this builds "x.ADD_DAYS(3, y)", with y bound to the cell value;
				// an empty funcParam gives "x.ADD_DAYS(y)".
				def evalStr = "x.$funcName(" + (funcParam ? "${funcParam}, " : "") + "y)"
				// Without an execution context the call runs on this model, whose mixins supply
				// the command methods.
				return Eval.xy(execContext?:this, parameterStr, evalStr)
			} else {
				return Eval.x(execContext?:this, "x.$funcName(${funcParam})")
			}
		} else {
			return super.evalFunctionInvocation(cell, functionCallTxt)
		}
	}

	/**
	 * Value of the last column is always the expected value.
	 * @param cell
	 * @return
	 */
	protected getSpreadsheetExpectedCellValueObj(Cell cell) {
		// The expected cell is made a string cell before it is read, so its value arrives as text;
		// the ?. skips rows with no expected cell.
		expectedValColumn.cells[cell.rowIndex]?.cellType = Cell.CELL_TYPE_STRING
		def retVal = expectedValColumn.cells[cell.rowIndex]?.getValObj(this)
		return retVal
	}

	/**
	 * Executes the commands specified in the rows against the given context and compare against spread sheet values.
	 * @param commandNames
	 * @return
	 */
	public Object executeSpreadsheetCommands(String... commandNames) {
		def errorMessages = []
		def nodesToIterate = uniqueNodeKeyToNodeMap

		if(commandNames) {
			// Without names every node is run; otherwise only nodes whose lookup path is one of the names.
			nodesToIterate = uniqueNodeKeyToNodeMap.findAll { commandNames.contains(it.value.lookupGPath) }
		}
		// Also thrown when the model has no nodes at all.
		if(!nodesToIterate) throw new Exception("${commandNames} entries not found in the spreadsheet") //fail fast

		nodesToIterate.each { entry ->
			errorMessages.addAll(handleNodeCommand(entry.value))
		}

		//Assert the final result
		if(errorMessages) {
			def assertMessage = "***************** Spreadsheet validation failure ****************\n"
			assertMessage += errorMessages.toString()
			assertMessage += "\n*****************************************************************"
			// Assert.fail throws, so the method only returns normally, with null, when nothing
			// failed.
			return Assert.fail(assertMessage)
		}
	}

	private Object handleNodeCommand(ExcelSpreadsheetModel.ExcelNode currentNode) {
		def errorMessages = []
		currentNode.tagCells.each {
			//get actual value
			def actualValue = it.getValObj(this)

			//get the expected value
			def expectedValue = getExpectedData(currentNode, it)

			//compare the expected and actuals
			def errorMessagesForNode = compareActualsWithExpected(actualValue, expectedValue)
			if(errorMessagesForNode)
				// Rows are reported 1-based, so POI row index 4 prints as ROW:5.
				errorMessages << ("${currentNode.cellNodeName}::ROW:${it.rowIndex+1} - {$errorMessagesForNode}\n")
		}
		return errorMessages
	}

	/**
	 * Expected value of the cell; a !{sheetName} reference is resolved to the values
	 * of the rows of that sheet, without its header row.
	 *  
	 * @param node
	 * @param cell
	 * @return
	 */
	private Object getExpectedData(ExcelSpreadsheetModel.ExcelNode node, Cell cell) {
		def retVal = getSpreadsheetExpectedCellValueObj(cell)
		String cellContent = retVal.toString()
		// "!{Totals}" gives the sheet name Totals; any other text stays a single expected value.
		def sheetRefMatch = cellContent =~ /\!\{(.+)\}/
		def listOfRows = []
		if(sheetRefMatch) {
			String sheetName = sheetRefMatch[0][1]
			Sheet sheet = excelWorkbook.workbook.getSheet(sheetName)
			if(!sheet) throw new Exception("Could not find reference sheet by name:$sheetName")

			//sheet object from POI is full of gibberish, trick is to have getter for _rows and get entry set of every
			//key apart from zero which is header row 
			sheet._rows.findAll { it.key != 0 }.each { key, value ->
				def rowCells = value.cells.collect{ rowCell -> rowCell?.getValObj(this) }
				println rowCells
				listOfRows << rowCells
			}
			retVal = listOfRows
		}
		return retVal
	}

	public Object compareActualsWithExpected(Object actual, Object expected) {
		//very interesting nuance due to the printing, expected null comes as empty-string
		if(expected == null || expected == "") {
			// Returning null means no errors, because blank expected cells are skipped rather than
			// compared.
			return
		} else {
			if(actual instanceof List && expected instanceof List) {
				return compareLists(actual, expected)
			}
			def errorMessages = []
			if(actual != expected) {
				errorMessages << ("EXPECTED='${expected}' (${expected.getClass()}) \t ACTUAL='$actual' (${actual.getClass()})")
			}
			return errorMessages
		}		
	}

	public Object compareLists(Object actualList, Object expectedList, Object breadcrumb = []) {
		def errorMessages = []

		// Only the expected length is walked, so extra actual elements are ignored, and a shorter
		// actual list yields null for the missing entries.
		for(int i=0; i<expectedList.size(); i++) {
			def tempBreadcrumb = []
			tempBreadcrumb.addAll(breadcrumb)
			// The breadcrumb records the index path, so a mismatch in row 2, column 0 prints as
			// <2,0>.
			tempBreadcrumb << i

			def expected = expectedList[i]
			def actual = actualList[i]
			def areEqual = true
			if(actual instanceof List && expected instanceof List) {
				errorMessages.addAll(compareLists(actual, expected, tempBreadcrumb))
			} else {
				// The expected value is converted to the actual value's type before the == check,
				// so text from the sheet can equal a timestamp, decimal or integer.
				if(actual instanceof java.sql.Timestamp) {
					expected = Timestamp.valueOf(expected.toString())
				}
				if(actual instanceof BigDecimal) {
					expected = expected.toBigDecimal()
				}
				if(actual instanceof Integer) {
					expected = expected.toInteger()
				}
				areEqual = (actual == expected) 

				if(!areEqual) errorMessages << ("<${tempBreadcrumb.join(',')}> - EXPECTED:'${expected}' (${expected.getClass()}) ACTUAL:'$actual' (${actual.getClass()})")
			}
		}
		return errorMessages
	}
}
