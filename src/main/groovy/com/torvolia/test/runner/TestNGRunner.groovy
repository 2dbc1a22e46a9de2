/*
 * Runs TestNG suites for a given artifacts directory, printing each test's result and, when
 * BroadcasterFactory yields a broadcaster for 'testSubscriber', pushing a notification for it to
 * subscribers. bootstrap must set suites, listeners, output dir and artifacts dir before run
 * starts. A separate static path reloads test classes from Groovy sources: it maps lower-cased
 * class names to source paths, collects the nested suites that hold tests, and swaps each matching
 * XmlClass's class for one freshly parsed by a GroovyClassLoader. getTestArtifactsDir resolves the
 * directory once and caches it in the static _properties map.
 */
package com.torvolia.test.runner

import org.atmosphere.cpr.Broadcaster
import org.atmosphere.cpr.BroadcasterFactory
import org.testng.TestNG
import org.testng.reporters.DotTestListener
import org.testng.xml.XmlClass
import org.testng.xml.XmlSuite
import org.testng.xml.XmlTest

class TestNGRunner {

    /**
     * Re-parses the test classes from their groovy sources and sets the reloaded classes on the suites' xml classes.
     */
    static void hackClassDefinitionForTests(TestNG mainTestNG) {
        GroovyClassLoader gcl = new GroovyClassLoader(TestNGRunner.class.getClassLoader())
        // Makes code on this thread that loads through the context loader see the classes parsed
        // by gcl below.
        Thread.currentThread().setContextClassLoader(gcl)
        String fs = System.getProperty("file.separator")
        // For an artifacts dir "/a/war" on Unix this gives "/a/war/WEB-INF/classes".
        String testDir = "${TestNGRunner.getTestArtifactsDir()}${fs}WEB-INF${fs}classes"
        def classDefMap = [:]
        def scriptFileHandleMap = [:]
        File groovySrcListFile = new File("${testDir}/groovySrcPath.txt")
        if (groovySrcListFile.exists()) {
            // The list file holds comma-separated source paths; empty entries, such as after a
            // trailing comma, fail the truthiness check below and are skipped.
            def groovySrcList = groovySrcListFile.text?.split(",")
            groovySrcList?.each { groovySrcPath ->
                if (groovySrcPath) {
                    println("found script src... ${groovySrcPath}")
                    def className = getClassNameFromSrcAbsolutePath(groovySrcPath)
                    // A later path for the same lower-cased class name replaces an earlier one.
                    classDefMap.put(className, groovySrcPath)
                }
            }
        } else {   //no source list file: scan the classes dir for groovy sources
            try {
                // eachDirRecurse visits only subdirectories, so .groovy files lying directly in
                // testDir are not picked up; an exception stops the scan but keeps whatever was
                // already mapped.
                new File(testDir).eachDirRecurse {dir ->
                    dir.eachFileMatch (~/.*.groovy/) {file ->
                        println("found script src in deployment dir.. ${file.path}")
                        def className = getClassNameFromSrcAbsolutePath(file.path)
                        classDefMap.put(className, file.path)
                    }
                }
            } catch (Exception ex) { ex.printStackTrace() }
        }
        
        // Only suites that define tests are walked, including child suites at any depth.
        for (XmlSuite xmlSuite in getNestedSuitesWithTests(mainTestNG.m_suites)) {
            for (XmlTest test in xmlSuite.tests) {
                for (XmlClass xmlClass in test.xmlClasses) {
                    // Keys are lower-cased, so the lookup ignores case in the XML class name.
                    def scriptPath = classDefMap[xmlClass.name.toLowerCase()]
                    if (scriptPath != null) {
                        File scriptFileHandle = new File(scriptPath)
                        if (scriptFileHandle.exists()) {
                            // Each match is compiled again through gcl, and the XmlClass then uses
                            // that class instead of the one on the normal classpath.
                            def reloadedScriptClass = gcl.parseClass(scriptFileHandle)
                            xmlClass.setClass(reloadedScriptClass)
                            println("overriding class definition for ${reloadedScriptClass.name}")
                        } else {
                            println("Groovy source script for ${scriptPath} not found. Defn will not be overridden")
                        }
                    }
                }
            }
        }
    }

    /**
     * recurse to return nested and inner-nested where tests (xml <classes>) are defined
     */
    static def getNestedSuitesWithTests(List<XmlSuite> xmlSuites) {
        def retList = []
        // Flattens the per-suite results into one list in input order.
        xmlSuites.each { xmlSuite ->
            retList += getNestedSuitesWithTests(xmlSuite)
        }
        return retList
    }
    /**
     * recurse to return nested and inner-nested where tests (xml <classes>) are defined
     */
    static def getNestedSuitesWithTests(XmlSuite xmlSuite) {
        def retList = []
        // A suite is listed before its children, and only if it has at least one test.
        if (xmlSuite.tests) {
            retList << xmlSuite
        }
        xmlSuite.childSuites?.each { nestedSuite ->
            retList += getNestedSuitesWithTests(nestedSuite)
        }
        return retList
    }

    static def getTestArtifactsDir() {
        // The value is resolved once; later calls return the cached entry, which bootstrap
        // overwrites directly.
        if (_properties[TEST_ARTIFACTS_DIR] == null) {
            _properties[TEST_ARTIFACTS_DIR] =  System.getProperty("TEST_ARTIFACTS_DIR")
        }
        if(_properties[TEST_ARTIFACTS_DIR] == null) {
            // Falls back to the working directory when the system property is unset.
            _properties[TEST_ARTIFACTS_DIR] = System.getProperty("user.dir")
        }
        return _properties[TEST_ARTIFACTS_DIR]
    }

    /**
     * returns the test artifacts dir with 'run-tests' removed
     */
    static def getTestDataDir() {
        String path = getTestArtifactsDir()
        // Removes every occurrence, e.g. "/x/run-tests/war" becomes "/x//war".
        path = path.replace('run-tests', '')
        return path
    }

    static def getClassNameFromSrcAbsolutePath(String srcAbsolutePath) {
        //return the lower-cased class name parsed from the path starting at the 'com' package dir, for e.g.
        //.../src/test/groovy/com/example/unit/SomeTestF.groovy will return "com.example.unit.sometestf"
        def regexFileSep = System.getProperty("file.separator")
        // On Windows the backslash is doubled so the regex matches a literal separator.
        if (regexFileSep.contains('\\')) {
            regexFileSep += regexFileSep
        }
        // The greedy "^.+" makes the last "com" directory win; a path without one is left whole
        // and converted as is.
        def relativeScriptPath = srcAbsolutePath.replaceAll("^.+${regexFileSep}(com${regexFileSep}.+)\$" , { full, group1 -> return group1 })
        def className = relativeScriptPath
        // Both separator styles are turned into dots, so paths written either way give the same
        // name.
        if (className.contains('/')) {
            className = relativeScriptPath.replaceAll('/', '.')
        }
        if (className.contains('\\')) {
            className = className.replaceAll('\\\\', '.')    // \\ --> \ and \ --> replaceAll -> . 
        }
        // Removes the first ".groovy" occurrence, which is the extension for a normal source path.
        className -= '.groovy'
        return className.toLowerCase()
    }

    TestNG _testNG

    /**
     * Key under which the artifacts dir is cached in _properties.
     */
    static Object TEST_ARTIFACTS_DIR = "TEST_ARTIFACTS_DIR"
    /**
     * Shared by all instances and static callers in the same class loader.
     */
    static def _properties = [:]

    def bootstrap(List<String> testSuiteXmlList, String testArtifactsDir, String outputPath) {
        _testNG.setTestSuites(testSuiteXmlList)
        // The reporter is added before the console listener, so both receive events during run.
        _testNG.addListener(new MAJunitXMLReporter())
        // One instance is reused for every broadcast; each callback overwrites all its fields before
        // sending.
        TestNotificationData notificationData = new TestNotificationData()
        // The true flag asks Atmosphere to create the broadcaster when none exists yet.
        Broadcaster destResourceBroadcaster = BroadcasterFactory.getDefault()?.lookup('testSubscriber', true)
        if (destResourceBroadcaster == null) {
            println("***** BROADCASTER NULL!!")
        }
        def consoleListener = [onTestFailure:   {org.testng.ITestResult result ->
                                                    println("--------------- Failed!! " + result.toString())
                                                    if (destResourceBroadcaster) {
                                                        notificationData.testName = result.name
                                                        notificationData.testStatus = 'Failed'
                                                        notificationData.testClass = result.instance.getClass()
                                                        notificationData.stackTrace = result.getThrowable()
                                                        // Waiting on the broadcast future, then sleeping 100
                                                        // ms, keeps each notification from being overwritten
                                                        // by the next event before delivery.
                                                        destResourceBroadcaster.broadcast(notificationData).get()
                                                        Thread.sleep(100)
                                                    }
                                                    result.getThrowable()?.printStackTrace()
                                                },
                               onTestSkipped:   {org.testng.ITestResult result -> 
                                                    println("--------------- Skipped! " + result.toString())
                                                    if (destResourceBroadcaster) {
                                                        notificationData.testName = result.name
                                                        notificationData.testStatus = 'Skipped'
                                                        notificationData.testClass = result.instance.getClass()
                                                        notificationData.stackTrace = result.getThrowable()
                                                        destResourceBroadcaster.broadcast(notificationData).get()
                                                        Thread.sleep(100)
                                                    }
                                                },
                                onTestSuccess:  {org.testng.ITestResult result -> 
                                                    println("--------------- Success!!! " + result.toString())
                                                    if (destResourceBroadcaster) {
                                                        notificationData.testName = result.name
                                                        notificationData.testStatus = 'Passed'
                                                        notificationData.testClass = result.instance.getClass()
                                                        notificationData.stackTrace = result.getThrowable()
                                                        destResourceBroadcaster.broadcast(notificationData).get()
                                                        Thread.sleep(100)
                                                    }
                                                }
                                ] as DotTestListener     //-- this triggers the class generation
        _testNG.addListener(consoleListener)
        _testNG.setOutputDirectory(outputPath)
        // Set just before run so test code reading the property or getTestArtifactsDir sees this
        // directory.
        System.setProperty("TEST_ARTIFACTS_DIR", testArtifactsDir)
        _properties[TEST_ARTIFACTS_DIR] = testArtifactsDir
        // run executes all configured suites and returns when they finish.
        _testNG.run()
    }

    static void main(String... args) {
        // Wires a MANHTestNG instance and runs one fixed suite file with fixed artifact and output
        // paths.
        TestNGRunner runner = new TestNGRunner(new MANHTestNG())
        runner.bootstrap(['C:/Users/testuser/AppData/Local/Temp/testng-eclipse-1707097492/testng-customsuite.xml'],
            "C:/dev/DOM2013/SCPP/scope.ear/test-artifacts.war", 'C:/dev/DOM2013/testframework/test-output')
    }

    /**
     * The supplied TestNG is used as is; bootstrap only adds configuration to it.
     */
    TestNGRunner(TestNG testNGInst) {
        _testNG = testNGInst
    }
}
