/*
 * Returns an empty string instead of null, whether the XML node is missing or its text is.
 */
package com.torvolia.test.util

/**
 * Contains TestNG suite specific helper methods.
 */
class TestNGBaseUtility {
	String getValueFromXML(String fieldVal) {
		if (fieldVal == null)
			fieldVal = ""
		return fieldVal
	}

	String getValueFromXMLNode(Node node) {
		String fieldVal = null
		if (node != null)
			fieldVal = getValueFromXML(node.text())
		else
			fieldVal = ""
		return fieldVal
	}
}
