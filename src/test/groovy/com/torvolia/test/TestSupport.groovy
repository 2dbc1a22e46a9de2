/*
 * Shared helpers: shouldFail runs a closure that must throw the given type and returns the
 * throwable's message, printedBy captures what a closure writes to System.out, and runTestNG runs
 * classes in-process and hands back the listener holding the results.
 */
package com.torvolia.test

import org.testng.TestListenerAdapter
import org.testng.TestNG

/**
 * Helpers the tests share: expected failures, captured console output and TestNG runs.
 */
class TestSupport {
    /**
     * Catches Throwable so that AssertionError counts too; a throwable of another type fails the
     * inner assert, and no throwable at all reaches the final AssertionError.
     */
    static String shouldFail(Class type, Closure code) {
        try {
            code()
        } catch (Throwable e) {
            assert type.isInstance(e): e.toString()
            return e.message
        }
        throw new AssertionError("expected ${type.simpleName}")
    }

    static String printedBy(Closure code) {
        def out = new ByteArrayOutputStream()
        PrintStream console = System.out
        System.out = new PrintStream(out, true)
        try {
            code()
        } finally {
            // Restored in finally so a throwing closure still gives the console back.
            System.out = console
        }
        return out.toString()
    }

    static TestListenerAdapter runTestNG(Class... testClasses) {
        TestNG testng = new TestNG(false)
        testng.setTestClasses(testClasses)
        TestListenerAdapter results = new TestListenerAdapter()
        testng.addListener(results)
        testng.run()
        return results
    }
}
