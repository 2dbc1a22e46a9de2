/*
 * A TestNG subclass that calls TestNGRunner.hackClassDefinitionForTests on itself before each
 * local suite run.
 */
package com.torvolia.test.runner

import org.testng.ISuite
import org.testng.TestNG

class MANHTestNG extends TestNG {

    @Override
    public List<ISuite> runSuitesLocally() {
        TestNGRunner.hackClassDefinitionForTests(this)
        return super.runSuitesLocally()
    }

}
