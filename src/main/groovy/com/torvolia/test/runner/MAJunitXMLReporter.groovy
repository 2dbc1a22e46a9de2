/*
 * The JUnit XML reporter added by TestNGRunner.bootstrap and OutOfContainerTestNGRunner: TestNG's
 * own, writing one JUnit XML file per test class into the run's output directory.
 */
package com.torvolia.test.runner

import org.testng.reporters.JUnitXMLReporter

class MAJunitXMLReporter extends JUnitXMLReporter {
}
