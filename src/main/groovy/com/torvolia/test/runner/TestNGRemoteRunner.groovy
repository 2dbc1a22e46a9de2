/*
 * Command-line entry point for remote TestNG runs that parses TestNG, remote and test-artifact
 * options from one argument array, sets RemoteTestNG flags, records the artifacts directory, then
 * hands off to MANHRemoteTestNG.
 */
package com.torvolia.test.runner

import com.beust.jcommander.JCommander
import com.beust.jcommander.ParameterException
import org.testng.CommandLineArgs
import org.testng.TestNGException
import org.testng.remote.RemoteArgs
import org.testng.remote.RemoteTestNG

class TestNGRemoteRunner extends TestNGRunner {
    // Only main is used; the parent's one constructor needs a TestNG, which MANHRemoteTestNG brings.
    TestNGRemoteRunner() { super(null) }

    public static void main(String... args) throws ParameterException {
        final CommandLineArgs cla = new CommandLineArgs()
        final RemoteArgs ra = new RemoteArgs()
        final TestArtifactsCommandLineArgs taa = new TestArtifactsCommandLineArgs()
        // A single JCommander fills all three option objects from the same args.
        new JCommander(Arrays.asList(cla, ra, taa), args)

        RemoteTestNG.m_dontExit = ra.dontExit
        // Both port options together are rejected before anything runs.
        if (cla.port != null && ra.serPort != null) {
            throw new TestNGException(
                    "Can only specify one of "
                            + CommandLineArgs.PORT
                            + " and "
                            + RemoteArgs.PORT)
        }
        RemoteTestNG.m_debug = cla.debug
        RemoteTestNG.m_ack = ra.ack

        // A given artifacts directory goes into a system property and into _properties before the
        // run starts.
        if (taa.testArtifactsDir != null) {
            System.setProperty("TEST_ARTIFACTS_DIR", taa.testArtifactsDir)
            _properties[TEST_ARTIFACTS_DIR] = taa.testArtifactsDir
        }

        MANHRemoteTestNG.initAndRun(args, cla, ra)
    }
}
