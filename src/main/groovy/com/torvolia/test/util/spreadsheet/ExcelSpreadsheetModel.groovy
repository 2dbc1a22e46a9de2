/*
 * Turns one spreadsheet sheet into a tree of nodes, then renders that tree as XML, JSON, flat
 * key/value maps or populated objects, or checks it against a parsed document. The first column
 * holds dotted paths, each optionally followed by #ClassName. The second column holds tag names
 * and a chosen later column holds the values. Each path row owns the tag rows below it, up to the
 * next non-empty path cell. The constructor registers the nodes, links parents and then gives
 * every node an indexed path in which repeated paths become [0], [1] and so on. Every value is
 * read through evaluateCellValue.
 */
package com.torvolia.test.util.spreadsheet

import com.torvolia.test.util.GenericTestUtil
import com.torvolia.test.util.spreadsheet.ExcelWorkbook.ExcelSheetWrapper
import com.torvolia.test.util.spreadsheet.ExcelWorkbook.HSSFColumn
import com.torvolia.test.util.spreadsheet.command.ExcelDateCommand
import groovy.json.JsonBuilder
import groovy.util.slurpersupport.GPathResult
import groovy.xml.StreamingMarkupBuilder
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.stream.StreamResult
import javax.xml.transform.stream.StreamSource
import org.apache.poi.hssf.usermodel.HSSFCell
import org.apache.poi.ss.usermodel.Cell
import org.testng.Assert

class ExcelSpreadsheetModel {
	
	/**
	 * Header texts that the first cell of column 0 and of column 1 must hold; the constructor
	 * checks them.
	 */
	static final String GPATH_EXP ="XPATH"
	static final String TAGNAMES = "TAG"
	
	/**
	 * Keyed by the raw path, or by the path with a #n suffix for the nth repeat under the same
	 * parent, e.g. root.item and root.item#2; a Groovy map literal keeps insertion order, so flat
	 * output and verification follow sheet order.
	 */
	Map<String,ExcelNode> uniqueNodeKeyToNodeMap = [:]
	ExcelWorkbook excelWorkbook
	ExcelSheetWrapper sheetWrapper
	HSSFColumn dataColumn
	/**
	 * Filled with JSON keys whose values were merged into a list; entries are only added, so
	 * repeated JSON builds accumulate them.
	 */
	Set<String> jsonAttributesToSnip = [] as Set
	
	
	/**
	 * The greedy first group means only the last #{name} in a cell is matched, e.g. a#{X}b with X
	 * mapped to 1 gives a1b.
	 */
	static final String VARIABLE_SUBSTITUTION_REGEX = "(.*)#\\{([A-Za-z0-9_]+)\\}(.*)"
	/**
	 * The group is the text before the last **, e.g. id** gives id.
	 */
	static final String FIELD_LOOKUP_REGEX = "(.+)\\*\\*"
	/**
	 * Full match for a bracketed list such as [a, 'b', 3]; the group is the inner text, later
	 * split on commas.
	 */
	static final String FIELD_ARRAY_REGEX = "[\\s]*\\[(.*[,]*)\\]"
	/**
	 * Matches value#[key:'v'] where the bracket part is a Groovy map literal, e.g. abc#['id':'7']
	 * gives element abc with attributes [id:'7'].
	 */
	static final String FIELD_XML_ATTR_REGEX = "(.*)#(\\[[A-Za-z0-9_:',\\- ]+\\])"
	
	static{
		// Cells resolve their values through the model that reads them
		HSSFCell.metaClass.toString = { ExcelSpreadsheetModel model -> getValObj(model).toString() }
		// Forces the cell to string type before reading, so numeric cells are read as text; this
		// changes the cell's type in the workbook.
		HSSFCell.metaClass.getValObj = { ExcelSpreadsheetModel  model -> 
			cellType = Cell.CELL_TYPE_STRING
			def cellVal = getRichStringCellValue().string
			return model.evaluateCellValue(delegate, cellVal)
		}
		// Mixing ExcelDateCommand into the model makes its methods callable on the model, which is
		// how @call(...) cells run through evalFunctionInvocation can reach them.
		ExcelSpreadsheetModel.metaClass.mixin(ExcelDateCommand)
	}
	
	
	
	/**
	 * dataColumnIndx counts data columns only: 0 selects the third sheet column, since the first
	 * two hold paths and tags.
	 */
	ExcelSpreadsheetModel(ExcelWorkbook excelWorkbook, ExcelSheetWrapper sheetWrapper, int dataColumnIndx){
	
		this.excelWorkbook = excelWorkbook
		this.sheetWrapper = sheetWrapper
	
		def gPathColumn = sheetWrapper.columns[0]
		def tagNamesColumn = sheetWrapper.columns[1]
		
		// The no-argument toString is used here, so headers are compared as raw cell text without
		// evaluation.
		if(gPathColumn.cells[0].toString() != GPATH_EXP || tagNamesColumn.cells[0].toString() != TAGNAMES){
			throw new Exception("SpreadSheet $sheetWrapper not in required format. First Column should have XPATH expression with heading XPATH and second column should have tagnames with title TAG")	
		}
		
		// The hierarchy is built before dataColumn is set; building reads only the path and tag
		// columns, while lookup paths, which read data values, are computed lazily later.
		buildExcelNodeHierarchy(gPathColumn,tagNamesColumn)
		
		dataColumn = sheetWrapper.columns[dataColumnIndx+2]
		
		addPOIMethods()
		
	}
	
	private void addPOIMethods(){
		
	}
	
	protected Object evaluateCellValue(Cell cell, String cellVal){
		
		if(excelWorkbook.variableSubstituionMap){
			def matcher = cellVal =~ VARIABLE_SUBSTITUTION_REGEX
			if(matcher){
				def before = matcher[0][1]
				def after = matcher[0][3]
				
				def substituteVal = excelWorkbook.variableSubstituionMap[matcher[0][2]]
				if(substituteVal){
					cellVal = before + substituteVal + after
				}
			}
		}
		cellVal = GenericTestUtil.replaceDatePlaceHoldersInString(cellVal)
		def funcCall = cellVal
		
		try{
			def retVal = null
			
			def matcher = cellVal =~ FIELD_LOOKUP_REGEX
			if(matcher){
				//Cell is part of uniqueness, return just the field name.
				retVal = matcher[0][1]
			}else if(cellVal ==~ FIELD_ARRAY_REGEX){
				//Cell contains list value
				def resolvedList = []
				def arrayElementMatcher = cellVal =~ FIELD_ARRAY_REGEX
				// Each element is evaluated recursively, so [1 as int, 'x'] yields the Integer 1
				// and the string x.
				resolvedList = arrayElementMatcher[0][1].split(",").collect{ listElement ->
					evaluateCellValue(cell, listElement.toString().trim())
				}
				retVal = resolvedList
			}else if(cellVal ==~ "[\\s]*\\@.*\\(.*\\).*"){
				//Cell contains static function helper call
				funcCall = cellVal.trim()[1..-1]
				// The leading @ has been dropped, so text such as someCall('x') is run as a method
				// call on this model.
				retVal = evalFunctionInvocation(cell,funcCall)
			}else if(cellVal ==~ ".*[\\s]+as[\\sa-z]+"){
				//Cell contains 'as <CLASS>' statement to attempt conversion
				retVal = Eval.me(cellVal)
			}else if(cellVal ==~ FIELD_XML_ATTR_REGEX){
				//Cell contains element with attribute map.
				def xmlElementAttrMatcher = cellVal =~ FIELD_XML_ATTR_REGEX
				def elementVal = xmlElementAttrMatcher[0][1]
				// The bracketed part is evaluated as a Groovy map literal.
				def attrMap = Eval.me(xmlElementAttrMatcher[0][2])
				
				// Returns directly; toString on this holder gives only the element value, so
				// text-based readers see just that part.
				return new XmlElementWithAttributes(elementValue : elementVal, attributesMap: attrMap)
			}else{
				// Surrounding single quotes are removed after trimming the cell text; spaces
				// inside the quotes are kept.
				def stringMatcher = cellVal.trim() =~"^'(.*)'\$"
				if(stringMatcher){
					retVal = stringMatcher[0][1]
				}else{
					//Normal String Val in cell
					retVal = cellVal
				}
			}
			
			return retVal
		}catch(Exception e){
			// funcCall holds the @-stripped call when that form was tried, otherwise the
			// substituted cell text.
			throw new Exception("Problem evaluating expression $funcCall in spreadsheet", e)
		}
	}
	
	protected Object evalFunctionInvocation(Cell cell,String functionCallTxt){
		// x is bound to this model, so the text runs as a method call or property chain on it,
		// including mixed-in methods.
		return Eval.x(this, "x.$functionCallTxt")
	}
	
	ExcelNode rootNode
	/**
	 * Registers one node per non-empty path cell, splits an optional #ClassName off the path,
	 * links the node to its parent and attaches its tag rows; finally every flat key is converted
	 * to an indexed path.
	 */
	private Object buildExcelNodeHierarchy(HSSFColumn gPathCol, HSSFColumn tagNames){
		
		def idx = -1
		gPathCol.cells.grep{it && it.toString() != GPATH_EXP && it.toString().length() > 0}.each{
			String[] cellValFragments = it.toString().split("#")
			def currentGPath = cellValFragments[0]
			def nodeClassName = null;
			if(cellValFragments.size() > 1)
				nodeClassName = cellValFragments[1]
			
			// The key must be computed before the node is stored, because the count of keys
			// already stored decides the #n suffix.
			def mapKey = getNormalizedGPathFor(currentGPath)
			ExcelNode node = new ExcelNode(currentGPath, nodeClassName)
			uniqueNodeKeyToNodeMap[mapKey] = node
			setUpParentFor(currentGPath, node)
			
			
			// it.rowIndex is the path row itself, so the tag on that same row belongs to this
			// node.
			def (tagCells,lookupCells,blankCells) = getTagCellDetails(it.rowIndex, gPathCol, tagNames)
			
			node.tagCells = tagCells
			node.lookupCells = lookupCells
			node.blankCells = blankCells
		}
		
		translateFlatKeysToHierarchicalGPath()
		
		return null;
	}
	
	/**
	 * Non-blank tags go to tagCells, and also to lookupCells when their text ends in **. Blank tag
	 * cells go to blankCells, whose data cells later supply XML attributes.
	 */
	protected Object getTagCellDetails(int gPathCellRowIndx, HSSFColumn gPathCol, HSSFColumn tagNames){
		def tagCells = [] as LinkedHashSet
		def lookupCells = [] as LinkedHashSet
		def blankCells = [] as HashSet
		
		// For a path on row 3 with the next path on row 6, rows 3, 4 and 5 are scanned and the
		// loop breaks after row 5.
		for(def rowIndx in (gPathCellRowIndx..(tagNames.cells.size()-1))){			
			// Null cells are skipped and land in none of the sets.
			if(tagNames.cells[rowIndx]){
				Cell tagCell = tagNames.cells[rowIndx]
				if(tagCell.getCellType() != Cell.CELL_TYPE_BLANK){
					if(tagCell ==~ FIELD_LOOKUP_REGEX){
						lookupCells << tagCell
					}
					tagCells << tagCell
				}else{
					blankCells << tagCell
				}
			}
			if(isGPathDifferentForNextRow(gPathCol, rowIndx)){
				break;
			}
		}
		return [tagCells,lookupCells,blankCells]
	}
	
	/**
	 * A path without a period becomes the root. Otherwise the parent is looked up by its
	 * normalized key. When no row declared that parent, a class-less placeholder parent is created
	 * and linked upward recursively.
	 */
	protected Object setUpParentFor(def currentGPath, def node){
		
		// The greedy group keeps everything before the last period, e.g. root.order.line gives
		// root.order.
		def regExMatch = (currentGPath =~ "(.+)\\.[^\\..]+")
		if(!regExMatch){
			this.rootNode = node
			return null
		}
		def parentGPath = regExMatch[0][1]
		def mapKey = getNormalizedParentGPathForBuild(currentGPath)
		
		
		if(!mapKey)
			return null
			
		node.parentNode = uniqueNodeKeyToNodeMap[mapKey]
		if(node.parentNode == null){
			def parentNode = new ExcelNode(parentGPath);
			setUpParentFor(parentGPath, parentNode)
			// The placeholder is stored under the parent's normalized key, so later rows with that
			// parent path reuse it.
			uniqueNodeKeyToNodeMap[mapKey] = parentNode
			node.parentNode = parentNode
		}
		node.parentNode.childNodes << node
		// A parent with no parent of its own is recorded as root, so the top-most ancestor ends up
		// in rootNode.
		if(node.parentNode.parentNode == null){
			return rootNode = node.parentNode
		}
		
		return null
	}
	
	/**
	 * Joins the normalized parent with the last segment and counts keys already stored for that
	 * path: the first root.item stays root.item, the second becomes root.item#2 and the third
	 * root.item#3.
	 */
	protected Object getNormalizedGPathFor(String gPath){
		def parentGPath = getNormalizedParentGPathForBuild(gPath)
		
		def (g,p,n) = splitAtLastPeriod(gPath)
		
		def currentGPath = (parentGPath)? "${parentGPath}.${n}" : gPath
		
		def keyCount = uniqueNodeKeyToNodeMap.keySet().grep( ~ "$currentGPath[#\\d]*\$").size() 
		
		if(!parentGPath && keyCount == 0){
			return gPath
		}
		
		def mapKey = keyCount > 0? "${currentGPath}#${keyCount+1}" : currentGPath
		return mapKey
		
	}
	
	/**
	 * Returns the normalized key of gPath's parent, or null for a top-level path.
	 */
	private Object getNormalizedParentGPathForBuild(String gPath){
		def (g,parentGPathStr,n) = splitAtLastPeriod(gPath)
		if(parentGPathStr){
			return getNormalizedParentGPathForBuild_(parentGPathStr)
		}
		return parentGPathStr
	}
	
	/**
	 * Rebuilds the path segment by segment and picks the most recently registered instance of each
	 * repeated segment. With root.item and root.item#2 stored, root.item resolves to root.item#2,
	 * so rows below the second item attach to it.
	 */
	private Object getNormalizedParentGPathForBuild_(String gPath){
		def (g,parentGPathStr,currentTag) = splitAtLastPeriod(gPath)
		
		if(parentGPathStr){
			def parentGPath = getNormalizedParentGPathForBuild_(parentGPathStr)
			def keyCount = uniqueNodeKeyToNodeMap.keySet().grep(~"${parentGPath}.${currentTag}[#\\d]*\$").size()
			def mapKeySuffix = keyCount > 1? "#${keyCount}" : ""
			def normalizedGPath = "${parentGPath}.${currentTag}${mapKeySuffix}"
		
			return normalizedGPath
		}else{
			return currentTag
		}
	}
	
	/**
	 * Runs once after all rows are registered, because whether a key needs [0] depends on later
	 * duplicates. Keys root.item, root.item#2 and root.item#2.sku become root.item[0],
	 * root.item[1] and root.item[1].sku.
	 */
	protected void translateFlatKeysToHierarchicalGPath(){
	
		uniqueNodeKeyToNodeMap.each { entry ->
			def translatedGPath = translateFlatGPathToHierarchicalGPath_(entry.key)
			
			// "#n" suffixes become zero based indexes "[n-1]"
			def matches = translatedGPath =~ "(#)([\\d]+)"
			def normalizedKey = translatedGPath
			for(match in matches){
				// Matches are visited left to right and earlier ones are already replaced, so each
				// replaceFirst rewrites the occurrence just found.
				normalizedKey = normalizedKey.replaceFirst(match[0], "[${(match[2].toInteger()-1)}]")
			}
			ExcelNode currentNode = entry.value
			currentNode.setNormalizedGPath(normalizedKey)
		}
	}
	
	/**
	 * Adds #1 only when the path has numbered copies, so the first of several repeats gets [0]
	 * while a unique path stays unindexed.
	 */
	protected Object translateFlatGPathToHierarchicalGPath_(String gPath){
		
		def (g,parentGPathStr,currentTag) = splitAtLastPeriod(gPath)
		
		if(parentGPathStr){
			def keyCount = uniqueNodeKeyToNodeMap.keySet().grep(~"$gPath[#\\d]*\$").size() 
			def mapKeySuffix = (keyCount > 1 && !gPath.endsWith("]"))? '#1' : ''

			return "${translateFlatGPathToHierarchicalGPath_(parentGPathStr)}.${currentTag}${mapKeySuffix}"
		}else{
			return currentTag
		}
	}
	
	
	/**
	 * Returns [whole, before last period, last segment], or [null, null, gPath] without a period,
	 * so callers can always destructure three values.
	 */
	private static Object splitAtLastPeriod(String gPath){
		def regExMatch = (gPath =~ "(.+)\\.([^\\..]+)")
		if ( ! regExMatch){
			return [null,null,gPath]
		}
		return regExMatch[0]
	}
	
	/**
	 * True when a next row exists and its path cell has any text, even if it repeats the current
	 * path; that ends a node's block of tag rows.
	 */
	private boolean isGPathDifferentForNextRow(HSSFColumn gPathCol, int rowIndx){
		
		def size = gPathCol.cells.size()
		if(rowIndx < size - 1 && gPathCol.cells[rowIndx+1]?.toString()?.length() > 0)
			return true
		return false
	}
	
	/**
	 * Emits one nested element per relative path token, and every level built for the node gets
	 * the attributes from its blank-tag rows. The innermost level holds one element per tag cell,
	 * followed by the child nodes.
	 */
	private Object createNestedXMLElements(Object relativeGPathTokens, Object mkpBuilderContext, Object node){
		def nodeGPath = node.gPath
		if(relativeGPathTokens){
			def nodeAttrMap = [:]
			node.blankCells?.each {
				def spreadsheetCellVal = getSpreadsheetCellValueObj(it)
				if(spreadsheetCellVal instanceof XmlElementWithAttributes){
					nodeAttrMap.putAll(spreadsheetCellVal.attributesMap)
				}
			}
			// The dynamic name creates an element; attributes come from data cells written as
			// value#[...] on rows whose tag cell is blank.
			return mkpBuilderContext."${relativeGPathTokens[0]}"(nodeAttrMap){
				
				if(relativeGPathTokens.size() > 1){
					return createNestedXMLElements(relativeGPathTokens.tail(), it, node)
				}else{
				
					// Tag names are evaluated through the model, so a lookup tag id** produces an
					// element named id.
					node.tagCells.each {
						def spreadsheetCellVal = getSpreadsheetCellValueObj(it)
						def attrMap = [:]
						def elementVal = spreadsheetCellVal
						if(spreadsheetCellVal instanceof XmlElementWithAttributes){
							elementVal = spreadsheetCellVal.elementValue
							attrMap = spreadsheetCellVal.attributesMap
						}
						
						"${it.toString(this)}"(attrMap, elementVal)
					}
					
					node.childNodes.each { childNode ->
						def childNodeGPath = childNode.gPath
						// String minus removes the first occurrence: child root.order.line.item
						// under root.order gives line.item, emitted as nested line and item
						// elements.
						def relativeGPath = (childNodeGPath - nodeGPath - ~/^\./) - ~/\.$/
						createNestedXMLElements(relativeGPath.tokenize('.'), delegate, childNode)
					}
				}
			}
		}
	}
	
	/**
	 * Without a context, a full UTF-8 document with an XML declaration is built and indented by
	 * two spaces. With a builder context, the elements go into that builder and its return value
	 * is passed back.
	 */
	Object getXMLRepresentation(Object wrapperContext = null){
		if(wrapperContext == null){
		
			def streamingbuilder = new StreamingMarkupBuilder()
			streamingbuilder.encoding="UTF-8"; 
			
			def finalXml =
			{
				mkp.xmlDeclaration()
				return createNestedXMLElements(rootNode.gPath.tokenize('.'), it, rootNode)
			}
			def xml = streamingbuilder.bind ( finalXml )
		
			return indentXml(xml.toString())
		}else{
			return createNestedXMLElements(rootNode.gPath.tokenize('.'), wrapperContext, rootNode)
		}
	}
	
	Object getJSONRepresentation(){
		def jsonMap = createNestedJSONElements(rootNode.gPath.tokenize('.'), rootNode)
		
		return new JsonBuilder(jsonMap).toString();
	}
	
	Object getGPathKeyValPairs() {
		Map gPathkeyValPairs = createNestedJSONElements(rootNode.gPath.tokenize('.'), rootNode)
		
		return gPathkeyValPairs
	}
	
	
	/**
	 * Keys are the node's lookup path plus the tag name. With shouldCollapseHierarchy only the tag
	 * name is used, so a later node's same-named tag overwrites an earlier one. Values are trimmed
	 * strings, or an empty string for missing data.
	 */
	Object getFlatKeyValPairs(boolean shouldCollapseHierarchy = false) {
		Map flatkeyValPairs = uniqueNodeKeyToNodeMap.inject([:]) { result, entry ->
			ExcelNode currentNode = entry.value
			String gPathFragment = currentNode.lookupGPath
			currentNode.tagCells.each {
				def gPath = shouldCollapseHierarchy? it.toString(this) : "${gPathFragment}.${it.toString(this)}"
				def cellValue = getSpreadsheetCellValue(it)
				result[gPath] = cellValue
			}
			return result
			
		}
		
		return flatkeyValPairs
	}
	
	/**
	 * Lists the lookup path of each node that has at least one tag cell, in node map order.
	 */
	Object getXPathElements() {
		return uniqueNodeKeyToNodeMap.findAll { !(it.value.tagCells.isEmpty()) }.collect {it.value.lookupGPath}
	}
	
	
	/**
	 * Without a supplied object, the root row must name a class, which is created with its
	 * no-argument constructor.
	 */
	Object getObjectRepresentation(Object preinitializedObj = null) {
		
		if(preinitializedObj == null){
			preinitializedObj = rootNode.nodeClass.newInstance()
		}
		
		// Recursively populate the POJO
		populateObjectViaNodeHierarchy(rootNode,preinitializedObj)
		return preinitializedObj
	}
	
	/**
	 * Writes this node's values into the single root object through evaluated property paths,
	 * creating intermediate objects where the path is empty, then recurses into the children in
	 * order.
	 */
	private void populateObjectViaNodeHierarchy(ExcelNode node, Object objToPopulate) {
		
		def index = ""
		String gPathFragment = node.lookupGPath
		def childNodeInstance = null
		def isStringOrPrimitive = null
		// A trailing [n] or find{...} is split off, e.g. root.order.items[1] gives
		// root.order.items and [1], so the collection itself is reached and one new element is
		// appended.
		if(node.isCollection){
			def gPathMatcher = (gPathFragment =~ "(.+)(\\[\\d+\\]\$)")
			if(!gPathMatcher.matches()){
				gPathMatcher = (gPathFragment =~ "(.+)(.find\\{.+\\}\$)")
				if(!gPathMatcher.matches()){
					gPathMatcher = [[ "", node.lookupGPath, ""] ]
				}
			}
			gPathFragment = gPathMatcher[0][1]
			index =  gPathMatcher[0][2]
			isStringOrPrimitive = isCollectionOfStringOrPrimitive(node.childNodeClass)
		}
		
		// Leading portion of lookupGPathStr normally start with root XML element. This is removed 
		// before passing to setGPathValue so that parent gPath string would start with first
		// POJO object in the model. Otherwise the result would be root XML element as the POJO instead of 
		// the first POJO in the model
		gPathFragment = gPathFragment.replaceFirst(/[\w-]+\.*/, "")
		
		if(gPathFragment != ""){
			// Create tag node if it does not exist
			def nodeObject = getGPathValue_(objToPopulate, gPathFragment)
			// getGPathValue_ yields an empty string when the path cannot be resolved, which is
			// falsy and also leads to a new instance.
			if ( !(nodeObject ) ){
				nodeObject = node.nodeClass.newInstance()
				setGPathValue_(objToPopulate, gPathFragment,nodeObject)
			}
			
			if(node.isCollection){
				
				// Validate the class information given in the spreadsheet is correct. Throw exception early if it is not correct.
				validateClassName(node, nodeObject)
				// For String and wrapper element types, the element is the first tag cell's data
				// value and no tag fields are set. Otherwise a new element object receives the tag
				// values below.
				childNodeInstance = isStringOrPrimitive? getSpreadsheetCellValueObj(node.tagCells.iterator()[0]) : node.childNodeClass.newInstance()
				// The element is appended to the collection with << in setGPathValue_
				setGPathValue_(objToPopulate, "${gPathFragment}",childNodeInstance, node.isCollection)
				
			}
		}

		if(!isStringOrPrimitive){
			node.tagCells?.each {
				def gPath = gPathFragment? "${gPathFragment}${index}.${it.toString(this)}" : it
				if(childNodeInstance != null){
					// Populate the collection element created above
					setGPathValue_(childNodeInstance, it.toString(this),getSpreadsheetCellValueObj(it))
				}else{
					setGPathValue_(objToPopulate, gPath, getSpreadsheetCellValueObj(it))
				}
			}
		}
		node.childNodes?.each {
			populateObjectViaNodeHierarchy(it,objToPopulate)
		}
	}
	
	/**
	 * Set elements cannot be reached by index, so they need lookup cells. Collections also need
	 * the element type written as Collection<Element> in the path cell.
	 */
	private void validateClassName(ExcelNode node, Object nodeInstance){
		if(nodeInstance instanceof Set && !node.lookupCells){
            throw new Exception("${node.lookupGPath} :: lookup cell (a cell annotated with **) is required for Sets as they cannot be indexed")
        }

		if(node.isCollection && node.childNodeClass == null){
			throw new Exception("${node.lookupGPath} :: Required Class notation for collection node missing. Should be COLLECTION_CLASS<COLLECTION_CONTENT_CLASS>. e.g: java.util.HashSet<com.torvolia.ui.model.Class1>")
		}
	}
	
	/**
	 * Runs x.<expression> = y, or x.<expression> << y to append to a collection, with x the
	 * context and y the value; failures are printed and rethrown.
	 */
	private setGPathValue_(Object context, Object expression, Object value, Object isCollection = false){
		def result = null
		try{
			def expressionSymbol = isCollection? "<<" : "="
			result = Eval.xy(context, value, "x.${expression.toString()} ${expressionSymbol} y")
		}catch(Exception e){
			e.printStackTrace()
			throw e
		}
		return result
	}
	private boolean isCollectionOfStringOrPrimitive(Class clazz){
		[String,Integer,Float,Double,Boolean].any{
			clazz && it.isAssignableFrom(clazz)
		}
	}
	/**
	 * Returns a one-entry map keyed by the first relative token only, holding the node's tag
	 * values as trimmed strings plus the merged child maps.
	 */
	private Object createNestedJSONElements(Object relativeGPathTokens, Object node){
		def nodeGPath = node.gPath
		if(relativeGPathTokens){
		
			def childNodeEntity = null
			
			def tagCellMap = null
			if(node.tagCells){
				tagCellMap = node.tagCells.inject([:]){ resultMap, tagCell ->
					resultMap[tagCell.toString(this)] = getSpreadsheetCellValue(tagCell)
					resultMap
				}
			}
			
			if(tagCellMap){
				childNodeEntity = tagCellMap
			}else{
				childNodeEntity = [:]
			}
			node.childNodes.each{ childNode ->
			
				def childNodeGPath = childNode.gPath
				def relativeGPath = (childNodeGPath - nodeGPath - ~/^\./) - ~/\.$/
				def nestedChildMap = createNestedJSONElements(relativeGPath.tokenize('.'), childNode) 
				
				// Repeated keys are collected into a list
				nestedChildMap.each{ entry ->
					def existingVal = childNodeEntity[entry.key]
					// Truthiness decides a repeat, so an existing empty string or empty map is
					// replaced rather than merged; two children both keyed item become a list of
					// both maps.
					if(existingVal){
						def valueArr = existingVal
						if(!(existingVal instanceof Collection)){
							valueArr = []
							valueArr << existingVal
						}
						valueArr << entry.value
						jsonAttributesToSnip << entry.key
						
						childNodeEntity[entry.key] = valueArr
					}else{
						childNodeEntity[entry.key] = entry.value
					}
						
				}
				
			}
			
			return [(relativeGPathTokens[0]):childNodeEntity]
		}
	}
	
	/**
	 * Fails the TestNG test once, listing every mismatch rather than stopping at the first.
	 */
	Object verifySpreadSheetValuesWith(Object gPathResult) {
		compareSpreadsheetModelWithGPathResult(rootNode,gPathResult)
	}
	
	private void compareSpreadsheetModelWithGPathResult(ExcelNode node, Object gPathResult){
		List errorMessages = []
		
		uniqueNodeKeyToNodeMap.each { entry ->
			ExcelNode currentNode = entry.value
			String gPathFragment = currentNode.lookupGPath
			Boolean shouldSkipRootGPathNode = false;
			// Anything other than a Map is treated like a GPathResult, which already stands for
			// the root element; only a Map keeps the root segment.
			if(gPathResult instanceof GPathResult || !(gPathResult instanceof Map)){
				shouldSkipRootGPathNode = true;
			}
			
			// Leading portion of lookupGPathStr normally starts with the root XML element.
			// It is removed so that the gPath starts below the root.
			if(shouldSkipRootGPathNode){
				gPathFragment = gPathFragment.replaceFirst(/[\w-]+\.*/, "")
			}
				
			
			currentNode.tagCells.each {
				def expectedValue = getSpreadsheetCellValueObj(it)
				// @SKIP in the data column excludes that tag from comparison.
				if(expectedValue == '@SKIP'){
					return
				}
				def gPath = gPathFragment? "${gPathFragment}.${it.toString(this)}" : it
				
				// Falls back to a gPath without indexed collection names when no value is found
				def actualValue = evaluateGPathExpression(gPathResult, gPath, shouldSkipRootGPathNode)
				
				// Dates are compared as objects. All other values are compared as trimmed strings,
				// with null becoming an empty string, so 7 and a padded 7 match.
				if(! (actualValue instanceof Date) ){
					actualValue = getTrimmedString(actualValue)
					expectedValue = getTrimmedString(expectedValue)
				}
				
				// Compare trimmed spreadsheet values
				if(actualValue != expectedValue){
					errorMessages << "Value of $gPath --> EXPECTED='$expectedValue' (${expectedValue.getClass()}) \t ACTUAL='$actualValue' (${actualValue.getClass()})\n"
				}
				
			}
		}
		
		if(errorMessages){
			def assertMessage = "***************** Spreadsheet validation failure ****************\n"
			assertMessage += errorMessages.toString()
			assertMessage += "\n*****************************************************************"
			
			Assert.fail(assertMessage)
		}
	}
	
	private getTrimmedString(Object object){
		return object != null? object.toString().trim() : ""
	}
	
	/**
	 * Only for Map input, an invalid result is retried with each name[n] segment collapsed to its
	 * index, e.g. order.items[0].id becomes order[0].id. A collection result is reduced to its
	 * first element.
	 */
	private Object evaluateGPathExpression(Object gPathResult, gPath, boolean isGPathResult) {
		def actualValue = getGPathValue_(gPathResult, gPath)
		if (isInValidGPathValue(actualValue) && !isGPathResult) {
			def tempGPath = gPath.replaceAll(/(\.[A-Za-z0-9]+)(\[[\d]+\])/, '$2')
			actualValue = getGPathValue_(gPathResult, tempGPath)
		}
		return actualValue instanceof Collection ? actualValue[0] : actualValue
	}
	
	/**
	 * Falsy values such as null, '', 0 and false count as invalid, as do the text 'null' and
	 * collections holding only nulls.
	 */
	private boolean isInValidGPathValue(Object value){
		return (!(value && value != null && value != 'null')) || (value instanceof Collection && (value.flatten() - null).size() < 1)
	}
	
	/**
	 * x is bound to the target, so gPath is evaluated as a Groovy expression on it.
	 */
	private Object getGPathValue_(Object gPathResult, Object gPath){
		def gPathValue = ''
		try{
			gPathValue = Eval.x(gPathResult,"x." + gPath)
		}catch(Exception e){
			// an unresolvable gPath yields ''
		}
		return gPathValue
	}
	
	/**
	 * Reads the data cell on the same row as the given tag cell, converts it to string type,
	 * evaluates it through the model and trims it; a missing cell or empty result gives an empty
	 * string.
	 */
	protected Object getSpreadsheetCellValue(Cell cell){
		dataColumn.cells[cell.rowIndex]?.cellType = Cell.CELL_TYPE_STRING
		def retVal = dataColumn.cells[cell.rowIndex]?.toString(this)?.trim()
		return retVal?: ""
	}
	/**
	 * Like getSpreadsheetCellValue, but keeps the evaluated object, such as a list or attribute
	 * holder, untrimmed; returns null for a null cell or a missing data cell.
	 */
	protected Object getSpreadsheetCellValueObj(Cell cell){
		if (!cell) {
			return null;
		}
		dataColumn.cells[cell.rowIndex]?.cellType = Cell.CELL_TYPE_STRING
		return dataColumn.cells[cell.rowIndex]?.getValObj(this)
	}
	
	/**
	 * Re-serializes the markup through an identity transform only to indent it by two spaces.
	 */
	private Object indentXml(Object xml) {
		def factory = TransformerFactory.newInstance()
		def transformer = factory.newTransformer()
		transformer.setOutputProperty(OutputKeys.INDENT, "yes")
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2")
		def result = new StreamResult(new StringWriter())
		transformer.transform(new StreamSource(new ByteArrayInputStream(xml.toString().bytes)), result)
		return result.writer.toString()
	}
	
	String toString(){
		"${dataColumn.cells[0].toString().toUpperCase()} [${dataColumn.cells.tail().join(', ')}]"
	}
	
	/**
	 * One path row or placeholder parent. gPath is the raw path. cellNodeName and flatCellNodeName
	 * are its last segment with and without the [n] index, and lookupGPathStr caches the lookup
	 * path.
	 */
	class ExcelNode{
		String cellNodeName
		Class nodeClass
		Class childNodeClass
		boolean isCollection
		String flatCellNodeName
		String gPath
		
		Set<Cell> tagCells = [] as LinkedHashSet
		
		Set<ExcelNode> childNodes = [] as LinkedHashSet
		
		ExcelNode parentNode
		
		Set<Cell> lookupCells = [] as LinkedHashSet
		
		Set<Cell> blankCells
		
		String lookupGPathStr
		
		/**
		 * A name such as java.util.HashSet<pkg.Item> sets nodeClass to the collection and
		 * childNodeClass to its element, loading both through the thread context class loader;
		 * null leaves both unset.
		 */
		ExcelNode(String gPath, String className){
			this.gPath = gPath
			def classNameMatcher = className =~ "(.*)<(.*)>"
			if(classNameMatcher){
				nodeClass = Thread.currentThread().contextClassLoader.loadClass(classNameMatcher[0][1])
				childNodeClass = Thread.currentThread().contextClassLoader.loadClass(classNameMatcher[0][2])
			}else{
				nodeClass = className == null ? null : Thread.currentThread().contextClassLoader.loadClass(className)
			}
		}
		
		ExcelNode(String gPath){
			this(gPath, null)
		}
		
		/**
		 * The normalized path supplies cellNodeName, e.g. item[1], while the raw gPath supplies
		 * flatCellNodeName, e.g. item.
		 */
		void setNormalizedGPath(String normalizedGPathStr){
			def (g,p,n) = splitAtLastPeriod(normalizedGPathStr)
			this.cellNodeName = n
			
			this.isCollection = isCollectionObj()
			
			(g,p,n) = splitAtLastPeriod(gPath)
			this.flatCellNodeName = n
		}
		
		/**
		 * Arrays and any Collection subtype count as collections.
		 */
		private boolean isCollectionObj(){
			if(!nodeClass)
				return false
			return [Collection,Object[]].any { 
				it.isAssignableFrom(nodeClass)
			}
		}
		
		// Builds on the parent's lookup gPath, using a find{} clause when lookup cells exist
		String getLookupGPath(){
			// Computed once and cached; it reads data values, so it relies on dataColumn being
			// set.
			if(lookupGPathStr == null){
				if(parentNode){
					if(lookupCells){
					
						// Each lookup cell adds a condition such as it.id as String == /7/, joined
						// with &&; flatCellNodeName is used because find takes the place of the
						// [n] index.
						List lookupCriteria = lookupCells.collect { Cell lookupCell ->
								"(it.${lookupCell.toString(ExcelSpreadsheetModel.this)} as String == /${getSpreadsheetCellValue(lookupCell)}/)"
								
							}
						String findClause = lookupCriteria.join(" && ")
						lookupGPathStr = "${parentNode.getLookupGPath()}.${flatCellNodeName}.find{ ${findClause} }"
					}else{
						def parentGPathStr = parentNode.getLookupGPath()
						// A collection parent without lookup cells gets [0] appended when exactly
						// one grandparent child has a raw path equal to the parent's lookup path.
						if(parentNode.isCollectionObj() && !parentNode.lookupCells){
							Collection siblings = parentNode?.parentNode?.childNodes?.findAll { ExcelNode n ->
								n.gPath.equals(parentGPathStr)
							}
							if(siblings?.size() == 1){
								parentGPathStr += "[0]"
							}
						}
						lookupGPathStr = "${parentGPathStr}.$cellNodeName"
					}
				}else{
					lookupGPathStr = cellNodeName
				}
			}
			return lookupGPathStr
		}
		
		String toString(){
			"{$gPath}<${tagCells}>${childNodes.collect {it.gPath} }}"
		}
	}
	
	class XmlElementWithAttributes{
		String elementValue
		Map attributesMap
		
		String toString(){
			return elementValue
		}
	}
	
}
