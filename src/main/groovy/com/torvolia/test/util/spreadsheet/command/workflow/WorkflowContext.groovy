/*
 * Wraps a plain map so a workflow run can share any values by key, with typed getters and setters
 * for the workbook and workflow model kept under reserved "WF>>" keys; every other Map operation
 * delegates straight to the backing map.
 */
package com.torvolia.test.util.spreadsheet.command.workflow

import com.torvolia.test.util.spreadsheet.ExcelWorkbook

class WorkflowContext implements Map {
	
	/**
	 * Backing store for every entry; being a Groovy map literal, it keeps entries in insertion
	 * order, which DUMP's full listing follows.
	 */
	Map data = [:]
	
	ExcelWorkbook getWorkflowWorkbook() {
		this.get("WF>>WorkflowWorkbook")
	}
	
	void setWorkflowWorkbook(ExcelWorkbook wb) {
		this.put("WF>>WorkflowWorkbook", wb)
	}
	
	ExcelWorkflowModel getWorkflowModel() {
		this.get("WF>>WorkflowModel")
	}
	
	void setWorkflowModel(ExcelWorkflowModel model) {
		this.put("WF>>WorkflowModel", model)
	}

	def get(key) {
		return data.get(key)
	}

	/**
	 * The value under key, or defaultValue when there is none; unlike Groovy's Map.get(key,
	 * default), the default is not stored.
	 */
	def get(key, defaultValue) {
		return data.containsKey(key) ? data.get(key) : defaultValue
	}

	def put(key, value) {
		return data.put(key, value)
	}

	Collection values() {
		return data.values()
	}

	void clear() {
		data.clear()
	}

	boolean isEmpty() {
		return data.isEmpty()
	}

	Set entrySet() {
		return data.entrySet()
	}

	void putAll(Map map) {
		data.putAll(map)
	}

	int size() {
		return data.size()
	}

	def remove(key) {
		return data.remove(key)
	}

	Set keySet() {
		return data.keySet()
	}

	boolean containsKey(key) {
		return data.containsKey(key)
	}

	boolean containsValue(value) {
		return data.containsValue(value)
	}

}
