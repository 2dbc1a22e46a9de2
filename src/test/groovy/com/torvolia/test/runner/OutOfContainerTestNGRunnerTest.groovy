/*
 * Runs OutOfContainerTestNGRunner.main on temporary directories holding a Groovy SampleTest
 * source, checking group selection, the TEST_ARTIFACTS_DIR property, the JUnit XML written under
 * test-output, and the failures main raises.
 */
package com.torvolia.test.runner

import org.testng.annotations.Test

import static com.torvolia.test.TestSupport.shouldFail
import static org.testng.Assert.*

class OutOfContainerTestNGRunnerTest {

    // The temp file is deleted and its name reused as a directory. The inserted body adds one more
    // test, and passes only succeeds if the runner set TEST_ARTIFACTS_DIR to a path ending in
    // /resources.
    static File testDirWith(String body) {
        File dir = File.createTempFile('ooc', '')
        dir.delete()
        new File(dir, 'com/example').mkdirs()
        new File(dir, 'com/example/SampleTest.groovy').text = """
package com.example
import org.testng.annotations.Test
class SampleTest {
    @Test(groups = 'smoke') void passes() { assert System.getProperty('TEST_ARTIFACTS_DIR').endsWith('/resources') }
    $body
}"""
        return dir
    }

    @Test
    void runsOnlyTheNamedGroupsAndWritesJUnitXml() {
        File dir = testDirWith("@Test(groups = 'slow') void fails() { assert false }")
        // The report carries TestNG's default command line suite and test names; it is deleted
        // first so a stale file cannot satisfy the checks.
        File report = new File('test-output/Command line suite/Command line test.xml')
        report.delete()
        OutOfContainerTestNGRunner.main('smoke', dir.path)
        assertEquals(System.getProperty('TEST_ARTIFACTS_DIR'), "${dir.path}/resources")
        String xml = report.text
        assertTrue(xml.contains('passes'))
        // fails is in group 'slow', so a 'smoke' run leaves it out of the report.
        assertFalse(xml.contains('fails'))
    }

    @Test
    void throwsWhenATestFails() {
        File dir = testDirWith("@Test(groups = 'smoke') void fails() { assert false }")
        String message = shouldFail(Exception) { OutOfContainerTestNGRunner.main('smoke', dir.path) }
        assertEquals(message, 'Houston, we have a problem! Tests are failing!')
        File broken = testDirWith('')
        // An unparsable source makes main throw an exception whose message names the file.
        new File(broken, 'com/example/BrokenTest.groovy').text = 'class BrokenTest {'
        assertTrue(shouldFail(Exception) { OutOfContainerTestNGRunner.main('smoke', broken.path) }.contains('BrokenTest.groovy'))
    }

    @Test
    void stopsWithTheUsageOnAWrongArgumentCount() {
        // One argument instead of two stops with the usage text.
        String message = shouldFail(AssertionError) { OutOfContainerTestNGRunner.main('smoke') }
        assertTrue(message.contains('Usage: OutOfContainerTestNGRunner TESTGROUPS TEST_DIR'))
    }
}
