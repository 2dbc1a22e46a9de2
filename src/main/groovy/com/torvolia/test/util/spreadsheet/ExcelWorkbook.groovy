/*
 * Loads a legacy Excel workbook from the classpath test-data folder and turns its sheets into
 * TestNG data-provider arrays of model objects. sheet() resolves a sheet name or index to an
 * ExcelSheetWrapper and caches it per HSSFSheet, so every model built from one sheet shares one
 * wrapper and its column array. The provider methods take the column count from the first
 * requested sheet and, for each column index, build one model per requested sheet, giving one
 * provider row per index. In column mode a wrapper transposes the sheet's rows into HSSFColumn
 * objects when it is created; in row mode rows are walked on demand through eachLine.
 */
package com.torvolia.test.util.spreadsheet

import com.torvolia.test.util.spreadsheet.command.ExcelCommandExecContext
import com.torvolia.test.util.spreadsheet.command.ExcelSpreadsheetCommandModel
import com.torvolia.test.util.spreadsheet.command.workflow.ExcelWorkflowModel
import org.apache.commons.collections.map.CaseInsensitiveMap
import org.apache.poi.hssf.usermodel.HSSFCell
import org.apache.poi.hssf.usermodel.HSSFRow
import org.apache.poi.hssf.usermodel.HSSFSheet
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.testng.Assert

public class ExcelWorkbook {

	HSSFWorkbook workbook
	/**
	 * Copied into each wrapper when sheet() first creates it, so changing it later affects only
	 * sheets not yet wrapped.
	 */
	boolean isColMode = true
	String fileName
	String filePath
	/**
	 * Maps the original HSSFSheet used to construct the wrapper to the wrapper itself.  Caches
	 * the wrapper so multiple calls to sheet() return the same wrapper instance.
	 */
	Map<HSSFSheet, ExcelSheetWrapper> sheetAttributesMap = [:]
	Map<String, String> variableSubstituionMap = [:]

	ExcelWorkbook(Map props) {
		// Properties such as fileName come from the map and are set before the resource lookup
		// below, so fileName must be supplied there.
		metaClass.setProperties(this, props)
		URL url = ClassLoader.getSystemResource("testdata/spreadsheets/" + fileName)
		try {
			// Any failure to find or read the file is printed and thrown again, so construction
			// fails at its cause.
			workbook = new HSSFWorkbook(url.openStream())
		} catch (Exception e) {
			e.printStackTrace()
			throw e
		}
		//To support case insensitive substitution
		variableSubstituionMap = variableSubstituionMap as CaseInsensitiveMap
	}

	List<String> getSheetNames() {
		return workbook.getSheets().collect { HSSFSheet s -> s.getSheetName() }
	}

	def sheet(idx) {
		//Get the sheet
		def sheet = null
		// Null, 0 and an empty string all select the first sheet.
		if (!idx) {
			idx = 0
		}
		if (idx instanceof Number) {
			sheet = workbook.getSheetAt(idx)
		} else {
			// A string of digits only, such as "2", is read as a sheet index rather than a sheet
			// name.
			if (idx ==~ /^\d+$/) {
				sheet = workbook.getSheetAt(Integer.valueOf(idx))
			} else {
				sheet = workbook.getSheet(idx)
			}
		}
		// An unknown name makes getSheet return null, which is reported here together with the
		// sheet names that do exist.
		if (sheet == null) {
			// Workbook-index was bad.  List all found sheets
			def mySheets = workbook.getSheets().collect{HSSFSheet s -> s.getSheetName()}
			throw new Exception("Bad sheet name/index (requested $idx) -- workbook contains $mySheets")
		}
		//See if we already cached a wrapper for this sheet object
		def sheetWrapper = sheetAttributesMap[sheet]
		//If not, create a new one
		if (!sheetWrapper) {
			// The wrapper is keyed by the HSSFSheet object, so a sheet requested once by name and
			// once by index still maps to a single wrapper.
			sheetWrapper = new ExcelSheetWrapper(sheet, isColMode)
			sheetAttributesMap[sheet] = sheetWrapper
		}
		return sheetWrapper
	}

	@Deprecated
	static Object[][] getDataProviderArrayForSheets(String excelFileName, int... sheetIndices) {
		// Opens a fresh workbook from the file on every call, so no wrapper cache is shared
		// between calls.
		def builder = new ExcelWorkbook(fileName: excelFileName)
		def dataProviderList = builder.getSpreadSheetModelFor(sheetIndices)
		return dataProviderList as Object[][]
	}
	
	Object[][] getDataProviderArrayForSheets(int... sheetIndices) {
		def dataProviderList = getSpreadSheetModelFor(sheetIndices)
		return dataProviderList as Object[][]
	}

	Object[][] getDataProviderArrayForSheetNames(String... sheetNames) {
		def dataProviderList = getSpreadSheetModelFor(sheetNames)
		return dataProviderList as Object[][]
	}

	Object[][] getDataProviderArrayForSheetNames(List sheets) {
		def dataProviderList = getSpreadSheetModelFor(sheets)
		return dataProviderList as Object[][]
	}

	/**
	 * Gets any number of sheets from a workbooks.  The data for each sheet will be provided as a key/val map set to each of the keys
	 * provided
	 * @param sheets the sheets (names or indexes) to read
	 * @param keys keys/names to assign to the sheets specified.  These will be used
	 * 		as the variable names within the test.  There one key per sheet (order-specific)
	 * 		and will default to the names of the sheets themselves.
	 * @return one map of key to sheet model per data column
	 */
	Object[][] getDataProviderArrayMapForWorkbook(def sheets, def keys = sheets) {

		// With the default keys the sizes always match; passing explicit keys of a different count
		// fails the test through TestNG, listing the sheets that have no same-named key.
		if (sheets.size() != keys.size()) {
			def missing = sheets as Set
			missing -= keys as Set
			Assert.fail("Found ${sheets.size()} sheets, but only ${keys.size()} explicit keys.  Missing $missing")
		}
		// Each row of models is zipped with the keys into one map and wrapped in a one-element
		// list, e.g. sheets ['A','B'] with keys ['a','b'] give rows of the form [[a: modelA, b:
		// modelB]], so each test call receives a single map argument.
		def dataProviderList = getSpreadSheetModelFor(sheets)
		//Now, collect the data and provide the result with the specified keys
		return dataProviderList.collect{ [[keys, it].transpose().collectEntries()  ]} as Object[][]

	}
	
	Object[][] getCommandModelDataProviderArrayForSheetNames(ExcelCommandExecContext execContext = null, String... sheetNames) {
		def dataProviderList = getSpreadsheetCommandModelFor(execContext, sheetNames)
		return dataProviderList as Object[][]
	}

	Object[][] getWorkflowModelDataProviderArrayForSheetNames(String... sheetNames) {
		def dataProviderList = getSpreadsheetWorkflowModelFor(sheetNames)
		return dataProviderList as Object[][]
	}

	//TODO: Should this be public?
	private def getSpreadSheetModelFor(sheets) {
		// Only the first sheet's column count sets how many rows are built; the other sheets are
		// expected to have the same layout.
		int colCount = sheet(sheets[0]).columns.size()
		def dataProviderList = []


		// Builds colCount - 2 rows, e.g. 5 columns give indices 0, 1 and 2, each row holding one
		// model per sheet for that same index.
		for (index in 0..(colCount -3)) {
			def modelArr = []
			sheets.each{modelArr << new ExcelSpreadsheetModel(this, sheet(it), index)}
			dataProviderList << modelArr
		}
		return dataProviderList
	}

	private def getSpreadsheetCommandModelFor(ExcelCommandExecContext execContext, sheets) {
		int colCount = sheet(sheets[0]).columns.size()
		def dataProviderList = []


		// Command models use two columns per model after the first two, e.g. 6 columns give (6 -
		// 2) / 2 - 1 = 1, so indices 0 and 1.
		for (index in 0..((colCount-2)/2 -1)) {
			def modelArr = []
			sheets.each{modelArr << new ExcelSpreadsheetCommandModel(this, sheet(it), index, execContext)}
			dataProviderList << modelArr
		}
		return dataProviderList
	}

	private def getSpreadsheetWorkflowModelFor(sheets) {
		int colCount = sheet(sheets[0]).columns.size()
		def dataProviderList = []


		// Same two-columns-per-model count as the command models, e.g. 6 columns give indices 0
		// and 1.
		for (index in 0..((colCount-2)/2 -1)) {
			def modelArr = []
			sheets.each{modelArr << new ExcelWorkflowModel(this, sheet(it), index)}
			dataProviderList << modelArr
		}
		return dataProviderList
	}
	
	def getSpreadsheetModelsForSheetName(String sheet) {
		return getSpreadsheetModelsFor(sheet, {
			 workbook, sheetWrapper, index ->
			 return new ExcelSpreadsheetModel(workbook, sheetWrapper, index)
		})
	}
	
	/**
	 * The closure captures execContext, so every command model in the result shares that one
	 * context.
	 */
	def getSpreadsheetCommandModelsForSheetName(ExcelCommandExecContext execContext, String sheet) {
		return getSpreadsheetModelsFor(sheet, {
			workbook, sheetWrapper, index ->
			return new ExcelSpreadsheetCommandModel(workbook, sheetWrapper, index, execContext)
	   }, 2)
   }
	
	/**
	 * TestNG-independent utility method to get an arbitrary number of spreadsheet models, each built
	 * by the given factory closure.
	 * @param sheet
	 * @param factoryClosure a closure the is passed 3 parameters:
	 * 	1)the spreadsheet (ExcelWorkbook),
	 *  2)the spreadsheet's sheet (ExcelSheetWrapper)
	 *  3)the column number to use for the model object
	 * @param columnsPerModel sheet columns that each model reads after the first two
	 *  closure is expected to provide a model object based on this spreadsheet model
	 * @return a collection of 1 or more model objects as provided by the closure
	 */
	private def getSpreadsheetModelsFor(String sheet, def factoryClosure, int columnsPerModel = 1) {
		// Unlike the provider methods, models come from one sheet only and are returned as a flat
		// list rather than as rows.
		def sheetWrapper = this.sheet(sheet)
		int colCount = sheetWrapper.columns.size()
		def modelArr = []
		// Same counts as the provider methods: colCount - 2 plain models, or half that for command
		// models, which take two columns each; sheet() returns the cached wrapper on each pass, so
		// every model gets the same wrapper object.
		for (index in 0..((colCount-2)/columnsPerModel -1)) {
			modelArr << factoryClosure.call(this, this.sheet(sheet), index)
		}
		return modelArr
	}
	
	/**
	 * Parses a reference to a sheet of key-val pairs--i.e., the first two columns of a sheet have
	 * the keys in one column and the corresponding vals in the second.  Any subsequent columns
	 * are ignored.
	 * @param sheetReference reference to the sheet:  of the form [fileName]#sheetName.
	 *  If [fileName] is not provided, then the given workbook is used.
	 *
	 * @return key-value map.  Empty map if the sheetReference parameter is null;
	 */
	static Map<String, Object> getKeyValsFromSheet(ExcelWorkbook wb, String sheetReference) {
		// Null and empty references both give an empty map.
		if (!sheetReference) {
			return [:]
		}
		// "book.xls#Keys" names another file, "#Keys" leaves wbName empty so the current workbook
		// is used, and a string with no '#' is taken whole as a file name with sheetName null,
		// which sheet() resolves to the first sheet.
		def (wbName, sheetName) = sheetReference.split("#")
		//Default to current workbook
		ExcelWorkbook wbRef = wbName ? new ExcelWorkbook(fileName: wbName) : wb
		// Only the model for column index 0 is used.
		ExcelSpreadsheetModel kvSheet = wbRef.getSpreadsheetModelsForSheetName(sheetName)[0]
		return kvSheet.getFlatKeyValPairs(true)

	}

	/**
	 * Inner, non-static class, so each wrapper belongs to the ExcelWorkbook that created it; it
	 * gives one sheet either a column view or a row-by-row view, depending on isColMode.
	 */
	class ExcelSheetWrapper {
		/**
		 * The underlying sheet
		 */
		HSSFSheet hssfSheet
		/**
		 * Labels from either the FIRST ROW or the FIRST COLUMN, depending on whether isColMode
		 * is true
		 */
		List<String> labels = []
		/** 
		 * current row -- must be defined here to access via closure delegates
		 */
		HSSFRow row
		/**
		 * For consistency, we'll refer to columns as an array as they are in ExcelBuilder
		 */
		List<HSSFColumn> columns = []
		/**
		 * if true --> we're in column mode
		 */
		boolean isColMode

		ExcelSheetWrapper(HSSFSheet sheet, boolean isColMode) {
			hssfSheet = sheet
			this.isColMode = isColMode
			//If we're in column mode, build the column array.
			//In row mode, we will assemble the rows ON THE FLY because labels
			//MAY be contained in the first row
			if (isColMode) {
				columns = buildColArr()
			}
		}


		/**
		 * Reads the sheet's internal row map by row number, placing each present cell at its row
		 * index in a per-column array, with absent rows and cells left null; labels becomes the
		 * text of every cell in the first column, one per row, with null cells giving "null";
		 * columns that received no cell are then dropped, so list positions can differ from each
		 * column's colNum.
		 */
		private def buildColArr() {
			assert isColMode, "buildColArr() is not applicable for row mode"

			// The column count is the longest row's cell array, so a single long row widens every
			// column array built here.
			def numColumns = hssfSheet._rows.collect{it.value.cells.size()}.max()
			def numRows = hssfSheet.lastRowNum + 1
			def columns = new HSSFColumn[numColumns]
			for (rowIndx in 0..(numRows-1)) {
				HSSFRow row = hssfSheet._rows[rowIndx]
				if (row) { // Skip missing rows
					for (colIndx in 0..(row.cells.size()-1)) {
						if (row.cells[colIndx]) { // Skip missing cells
							//The columns array at this col index haven't been initialized,
							//make the new column
							if (!columns[colIndx]) {
								columns[colIndx] = new HSSFColumn(colNum: colIndx, cells: new HSSFCell[numRows])
							}
							//Assign the corresponding value
							columns[colIndx].cells[rowIndx] = row.cells[colIndx]
						}
					}
				}
			}
			// First row contains labels
			labels = columns[0].cells.collect{it.toString()}

			// Drop the columns that were never filled
			return columns.grep {it}
		}

		/**
		 * Returns the first column, building the columns first if needed
		 */
		def getFirstColumn(Map params = [:]){
			// In row mode the constructor builds no columns, so this call reaches buildColArr and
			// fails its mode assertion.
			if (!columns) {
				columns = buildColArr()
			}
			return columns[0]
		}

		/**
		 * Allows you to iterate over each line in the spreadsheet.  The constructor
		 * must be called with isColMode == false.
		 * 
		 * @param params [
		 * 	offset: offset from beginning of spreadsheet to begin reading data--NOTE:
		 * 		if you are offsetting your reads to skip a label row, you should specify
		 * 		the "labels" paramter
		 * 	max: maximum number data rows to read,
		 * 	labels: the first row will be returned as a list of strings to column
		 * 		references in other rows.  This will be in the "labels" value in the wrapper.  Labels
		 * 		are, by convention set to lowercase (to avoid dependencies on 
		 * 		capitalization in the excel file)]
		 * @param closure that is called with each row; its delegate is this wrapper, whose
		 * "row" property holds the current row
		 */
		def eachLine(Map params = [:], Closure closure) {
			if (isColMode) {
				throw new IllegalAccessError('ExcelBuilder was initialized in COLUMN mode. eachLine() is not applicable()')
			}
			// Skipped rows are counted after the optional label row, so offset 1 with labels skips
			// the label row plus one data row.
			def offset = params.offset ?: 0
			def max = params.max ?: 9999999
			def rowIterator = hssfSheet.rowIterator()
			def linesRead = 0
			if (params.labels) {
				//grab the 1st row
				labels = rowIterator.next().collect{it.toString().toLowerCase()}
			}
			// Skips rows without checking hasNext, so an offset past the last row ends in an
			// exception from the iterator.
			offset.times {rowIterator.next()}
			// Making the wrapper the delegate lets the closure read row and labels by name.
			closure.delegate = this
			// hasNext is checked first, so linesRead counts only rows actually passed to the
			// closure, at most max of them.
			while(rowIterator.hasNext() && linesRead++ < max) {
				row = rowIterator.next()
				closure.call(row)
			}
		}

		/**
		 * Allows you to iterate over each column
		 * @param params [offset: index of the first column to pass to the closure]
		 * @param closure that is called with each column; its delegate is this wrapper
		 */
		def eachColumn(Map params = [:], Closure closure) {
			// Column access is only defined for a wrapper built in column mode.
			if (!isColMode) {
				throw new IllegalAccessError('ExcelBuilder was initialized in ROW mode. eachColumn() is not applicable()')
			}
			closure.delegate = this

			//col mode
			if (!columns) {
				columns = buildColArr()
			}
			def offset = params.offset ?: 0
			// Offset 1 skips the first column; positions refer to the list left after empty
			// columns were dropped.
			for (indx in offset..(columns.size()-1)) {
				closure.call(columns[indx])
			}
		}

		String getSheetName() {
			return hssfSheet.getSheetName()
		}
	}

	/**
	 * Holds one sheet column as the cell at each row position, with null where a row has no cell.
	 */
	class HSSFColumn {
		int colNum
		HSSFCell[] cells
		String label

		public String toString() {
			def cellValArr = []
			// Null cells appear as "null" in the resulting list text.
			cells.each {cellValArr << it.toString()}
			return cellValArr.toString()
		}

		def eachCell(Map params = [:], Closure closure) {
			def offset = params.offset ?: 0
			// With labels set, the first cell's text is stored in label, but offset still decides
			// where iteration starts, so offset 0 also passes that label cell to the closure.
			if (params.labels && cells[0]) {
				label = cells[0]
			}
			closure.delegate = this
			for (indx in offset..(cells.size()-1)) {
				closure.call(cells[indx])
			}
		}

	}

}
