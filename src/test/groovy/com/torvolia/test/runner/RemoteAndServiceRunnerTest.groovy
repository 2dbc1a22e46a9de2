/*
 * Runs the service and remote runners against a temporary artifacts folder whose NoteTest has one
 * passing and one failing test. Each run goes through runWithSources, which makes the Groovy
 * source loadable through the context class loader and captures the console. The service test
 * reads results from broadcast messages, and the remote test reads them from the IDE listener's
 * printed summary.
 */
package com.torvolia.test.runner

import groovy.json.JsonSlurper
import ide.RemoteResultListener
import org.atmosphere.cpr.AtmosphereFramework
import org.atmosphere.cpr.BroadcastFilter
import org.atmosphere.cpr.BroadcasterFactory
import org.atmosphere.cpr.DefaultBroadcaster
import org.atmosphere.cpr.DefaultBroadcasterFactory
import org.testng.TestNGException
import org.testng.annotations.Test

import static com.torvolia.test.TestSupport.*
import static org.testng.Assert.*

class RemoteAndServiceRunnerTest {

    /** A test-artifacts folder with a Groovy test class in WEB-INF/classes and a suite file. */
    static File artifacts() {
        // The temp file is deleted and its name reused as the folder.
        File war = File.createTempFile('war', '')
        war.delete()
        File sources = new File(war, 'WEB-INF/classes/com/example')
        sources.mkdirs()
        // passes only succeeds when TEST_ARTIFACTS_DIR is set, so its outcome shows whether a
        // runner set that property.
        new File(sources, 'NoteTest.groovy').text = '''package com.example
import org.testng.annotations.Test
class NoteTest {
    @Test void passes() { assert System.getProperty('TEST_ARTIFACTS_DIR') }
    @Test void fails() { assert 1 == 2 }
}'''
        new File(war, 'suite.xml').text = '<suite name="notes"><test name="all"><classes><class name="com.example.NoteTest"/></classes></test></suite>'
        return war
    }

    /** Runs the code with the artifacts' sources loadable, as a host's class loader makes them. */
    static String runWithSources(File war, Closure code) {
        ClassLoader previous = Thread.currentThread().contextClassLoader
        // A GroovyClassLoader on top of the current loader can compile the .groovy sources found
        // on the added classpath.
        GroovyClassLoader loader = new GroovyClassLoader(previous)
        loader.addClasspath("$war/WEB-INF/classes")
        Thread.currentThread().contextClassLoader = loader
        try {
            return printedBy(code)
        } finally {
            // Both are reset in finally, so a throwing run still restores the loader and empties
            // TestNGRunner._properties for the next run.
            Thread.currentThread().contextClassLoader = previous
            TestNGRunner._properties.clear()
        }
    }

    @Test
    void serviceRunsTheSuiteAndBroadcastsEachResult() {
        File war = artifacts()
        // The closure is called twice, first with no broadcaster and then with one.
        def run = { runWithSources(war) { UTService.runTestNGTestSuite(["$war/suite.xml".toString()], war.path, "$war/out") } }
        // With no broadcaster looked up yet, the service only prints this line.
        assertTrue(run().contains('***** BROADCASTER NULL!!'))
        List<String> messages = []
        DefaultBroadcasterFactory.buildAndReplaceDefaultfactory(DefaultBroadcaster, new AtmosphereFramework().atmosphereConfig)
        // lookup with true creates the 'testSubscriber' broadcaster; the filter records each
        // message as a string and lets it through unchanged.
        BroadcasterFactory.default.lookup('testSubscriber', true).broadcasterConfig.addFilter(
            { String id, original, message -> messages << message.toString(); new BroadcastFilter.BroadcastAction(message) } as BroadcastFilter)
        String printed = run()
        assertTrue(printed.contains('overriding class definition for com.example.NoteTest'))
        assertTrue(printed.contains('--------------- Failed!! [TestResult name=fails'))
        assertTrue(printed.contains('--------------- Success!!! [TestResult name=passes'))
        // Each broadcast is JSON whose response object holds one test result; fails arrives before
        // passes.
        def responses = messages.collect { new JsonSlurper().parseText(it).response }
        assertEquals(responses.collect { [it.testName, it.testStatus, it.testClass] },
            [['fails', 'Failed', 'class com.example.NoteTest'], ['passes', 'Passed', 'class com.example.NoteTest']])
        assertTrue(responses[0].stackTrace.contains('assert 1 == 2'))
        assertNull(responses[1].stackTrace)
        // The service writes TestNG's results under the output folder as <suite>/<test>.xml.
        assertTrue(new File(war, 'out/notes/all.xml').text.contains('name="fails"'))
    }

    @Test
    void remoteRunnerSendsTheResultsToTheIdeListener() {
        File war = artifacts()
        // A comma-separated list of source paths; the debug run below reports finding this one.
        new File(war, 'WEB-INF/classes/groovySrcPath.txt').text = "$war/WEB-INF/classes/com/example/NoteTest.groovy,"
        int port
        def run = { String... args ->
            port = new ServerSocket(0).withCloseable { it.localPort }
            runWithSources(war) {
                Thread listener = Thread.start { RemoteResultListener.main(port as String) }
                // Gives the listener thread time to start listening before the runner connects to
                // it; join waits at most ten seconds for it to end.
                sleep(500)
                TestNGRemoteRunner.main(['-serport', "$port", '-dontexit', '-d', "$war/out"] + args.toList() as String[])
                listener.join(10000)
            }
        }
        // Cleared so the last check shows the remote runner set the property from
        // -testartifactsDir.
        System.clearProperty('TEST_ARTIFACTS_DIR')
        String plain = run("$war/suite.xml")
        // Without the property, passes fails its assert too, giving passed:0 failed:2.
        assertTrue(plain.contains('[IDE listener] [TestMessage suite:notes testName:all passed:0 failed:2]'), plain)
        // The suite path is URL-encoded, and with -testartifactsDir set the counts become passed:1
        // failed:1.
        String printed = run('-debug', '-testartifactsDir', war.path, '-suitename', URLEncoder.encode("$war/suite.xml", 'utf-8'))
        assertTrue(printed.contains("*********** serPort: $port"), printed)
        assertTrue(printed.contains("found script src... $war/WEB-INF/classes/com/example/NoteTest.groovy"))
        assertTrue(printed.contains('overriding class definition for com.example.NoteTest'))
        assertTrue(printed.contains('[IDE listener] [TestMessage suite:notes testName:all passed:1 failed:1]'), printed)
        assertEquals(System.getProperty('TEST_ARTIFACTS_DIR'), war.path)
        // Giving both -port and -serport is rejected.
        assertTrue(shouldFail(TestNGException) { TestNGRemoteRunner.main('-port', '1', '-serport', '2', '-testartifactsDir', war.path) }
            .contains('Can only specify one of -port and -serport'))
    }
}
