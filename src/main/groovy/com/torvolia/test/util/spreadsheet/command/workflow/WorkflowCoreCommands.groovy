/*
 * Supplies workflow commands that fetch, store, print and dump values in a shared WorkflowContext,
 * which each command takes as its first argument.
 */
package com.torvolia.test.util.spreadsheet.command.workflow

import com.torvolia.test.util.spreadsheet.command.ExcelCommandExecContext

import org.testng.Assert

class WorkflowCoreCommands implements ExcelCommandExecContext {

	/*
	 * Fetch values from the context, FETCH(key) -> value
	 */
	def FETCH(WorkflowContext data, String key) {
		return data.get(key)
	}
	
	/*
	 * Print out a value from the context, PRINT(key)
	 */
	def PRINT(WorkflowContext data, String key) {
		println("WF>> ${data.get(key)}")
	}

	/*
	 * Add key -> value into the context, list is "key1, value1, key2, value2, ..."
	 * STORE(key, value, ...)
	 */
	def STORE(WorkflowContext data, List keyVals) {
		// An empty or odd-length list fails the test, for example three entries; ["a", 1, "b", 2]
		// stores a→1 and b→2.
		if (keyVals.size() != 0 && (keyVals.size() % 2 == 0)) {
			for (int i = 0; i < keyVals.size()/2; i++) {
				def k = keyVals.get(i*2)
				def v = keyVals.get(i*2+1)
				data.put(k, v)
			}
			// Groovy division of integers gives a decimal, so four entries return 2 as a
			// BigDecimal.
			return (keyVals.size()/2)
		}
		Assert.fail("STORE requires a non-zero, even number of entries - a key followed by value (given: ${keyVals}).")
	}
	
	/**
	 * Dump the current context of the data, DUMP(key, ...)
	 */
	def DUMP(WorkflowContext data, List what = []) {
		if (what.size() > 0) {
			println(">>> WORKFLOW DATA PARTIAL CONTEXT DUMP:")
			what.each { String item ->
				def value = data.get(item, "<no entry>")
				println "\t" + value
			}
			return what.size()
		} else {
			println(">>> WORKFLOW DATA CONTEXT DUMP: ")
			data.each { k, v ->
				println "\t${k} -> ${v}"
			}
			return data.size()
		}
	}

}
