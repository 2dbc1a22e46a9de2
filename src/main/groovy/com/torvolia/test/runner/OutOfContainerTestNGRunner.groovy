/*
 * Runs TestNG test groups from Groovy test sources found under a directory. The entry point sets
 * TEST_ARTIFACTS_DIR to that directory's resources folder and compiles each matching script in its
 * subdirectories into a class. It then adds a failure printer and an XML reporter and runs only
 * the requested groups. main turns any test failure into an exception.
 */
package com.torvolia.test.runner

import org.testng.TestNG
import org.testng.reporters.DotTestListener

class OutOfContainerTestNGRunner extends TestNG {

    public runOutOfContainerTests(String testGroups, String testArtifactsPath)  {
        List testClasses = []
        GroovyClassLoader classLoader = new GroovyClassLoader()
        // Example: /opt/tests becomes /opt/tests/resources, set before the run so tests can read
        // it.
        setResourcesPath(testArtifactsPath)

        try {
            // Only subdirectories are walked, not the root itself; a compile error ends the scan,
            // is printed and thrown again, so no test runs and main ends with that error.
            new File(testArtifactsPath).eachDirRecurse { dir->
                dir.eachFileMatch(~/.*.groovy/) { file->
                    println "found script src in deployment dir.. $file.path"
                    def scriptClass = classLoader.parseClass(file)
                    testClasses << scriptClass

                }
            }
        }catch(Exception e){
            e.printStackTrace()
            throw e
        }

        // The map is coerced into a DotTestListener whose onTestFailure prints the failure's stack
        // trace.
        addListener(
            [onTestFailure: {result ->
                println "--------------- Failed!"
                result.getThrowable().printStackTrace()
            }] as DotTestListener
        )
        addListener (new MAJunitXMLReporter())
        setTestClasses (testClasses as Class[])
        setGroups(testGroups)
        return run()
    }


    private void setResourcesPath(final String testArtifactsPath){
        println "******************* SETTING TEST_ARTIFACTS_DIR to: ${testArtifactsPath}/resources"
        System.setProperty("TEST_ARTIFACTS_DIR", "${testArtifactsPath}/resources")
    }

    public static void main(String... args){
        OutOfContainerTestNGRunner oocTestRunner = new OutOfContainerTestNGRunner()

        // Groovy assertions always run, so a wrong argument count stops here with the usage text.
        assert args.length == 2, 'Usage: OutOfContainerTestNGRunner TESTGROUPS TEST_DIR\n' +
                '\t\t\t\t-- TESTGROUP - Comma separated list of test groups to run' +
                '\n\t\t\t\t-- TEST_DIR\t - absolute path of the Test artifacts dir\n' +
                '\t\t'

        def testGroups = args[0]
        def testDirPath = args[1]
        oocTestRunner.runOutOfContainerTests(testGroups, testDirPath)
        // Throwing here makes a run with failing tests end with an error instead of returning
        // normally.
        if (oocTestRunner.hasFailure()) {
            throw new Exception("Houston, we have a problem! Tests are failing!")
        }
    }
}
