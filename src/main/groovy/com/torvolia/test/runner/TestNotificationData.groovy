/*
 * Carries a test's name, status, class and stack trace, and renders them as pretty-printed JSON
 * under a response key.
 */
package com.torvolia.test.runner

import groovy.json.JsonBuilder

class TestNotificationData {

    String testName
    String testStatus
    String testClass
    String stackTrace

    @Override
    public String toString() {
        try {
            def json = new JsonBuilder()
            json.call {
                response(this)
            }
            return json.toPrettyString()
        }
        catch (Exception ex) {
            ex.printStackTrace()
        }
        // Reached only when building the JSON throws, after its trace is printed, so callers get
        // null.
        return null
    }
}
