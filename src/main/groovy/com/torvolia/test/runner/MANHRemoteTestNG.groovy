/*
 * Starts a TestNG remote run: initAndRun builds an instance from parsed command-line and remote
 * arguments, turns a debug run into one decoded suite file, sets host and ports, then validates
 * and runs. TestNGRunner adjusts test classes through this instance before suites run locally.
 */
package com.torvolia.test.runner

import org.testng.CommandLineArgs
import org.testng.ISuite
import org.testng.remote.RemoteArgs
import org.testng.remote.RemoteTestNG

class MANHRemoteTestNG extends RemoteTestNG {
    private Integer m_port

    @Override
    List<ISuite> runSuitesLocally() {
        // Runs before the inherited suite run, so its changes are in place when suites start.
        TestNGRunner.hackClassDefinitionForTests(this)
        return super.runSuitesLocally()
    }

    private static void initAndRun(String[] args, CommandLineArgs cla, RemoteArgs ra) {
        MANHRemoteTestNG remoteTestNg = new MANHRemoteTestNG()
        if (RemoteTestNG.m_debug) {
            // In debug mode the suite name carries a URL-encoded suite file path
            cla.port = ra.serPort

            // Decodes the suite name, so "a%2Fsuite.xml" becomes "a/suite.xml", which then
            // replaces the named suite as the only suite file.
            String suiteFile = URLDecoder.decode(cla.suiteName, "utf-8")
            cla.suiteName = null
            cla.suiteFiles = [suiteFile]
        }
        remoteTestNg.configure(cla)

        remoteTestNg.host = cla.host
        RemoteTestNG.m_serPort = ra.serPort
        println("*********** serPort: ${RemoteTestNG.m_serPort}")

        remoteTestNg.m_port = cla.port

        if (remoteTestNg.isVerbose()) {
            StringBuilder sb = new StringBuilder("Invoked with ")
            for (String s in args) {
                sb.append(s).append(" ")
            }
            p(sb.toString())
        }

        validateCommandLineParameters(cla)
        remoteTestNg.run()
    }

    public static boolean isDebug() {
        return true
    }

    private static void p(String s) {
        if (isVerbose()) {
            println "[RemoteTestNG] " + s
        }
    }

    public static boolean isVerbose() {
        // isDebug returns true, so this is true whatever the verbose property says, and p prints
        // every message.
        return System.getProperty(PROPERTY_VERBOSE) != null || isDebug()
    }
}
