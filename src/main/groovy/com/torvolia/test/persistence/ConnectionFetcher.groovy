/*
 * Returns a connection by calling a statically assigned closure, or null when no closure has been
 * set.
 */
package com.torvolia.test.persistence

public class ConnectionFetcher {
    static Object connectionCreatorClosure

    static Object getConnection() {
        if(connectionCreatorClosure) {
            return connectionCreatorClosure()
        }
        return null
    }
}
