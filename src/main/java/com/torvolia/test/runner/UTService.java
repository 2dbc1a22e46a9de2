/*
 * Static entry point that builds a new TestNGRunner around a new MANHTestNG and hands it the test
 * names, suite name and output directory through bootstrap.
 */
package com.torvolia.test.runner;

import java.util.List;

public class UTService {

	/**
	 * Any exception thrown by bootstrap propagates to the caller unchanged.
	 */
	public static void runTestNGTestSuite(List<String> testNames, String suiteName,String outputDir) throws Exception {
		new TestNGRunner(new MANHTestNG()).bootstrap(testNames, suiteName,outputDir);
	}

}
