/*
 * STAND-IN for the IDE's TestNG result listener, a host program that can't be had here. It
 * listens on the port given as its argument (the runner's -serport), prints each message the
 * remote runner sends and ends when the run ends. TestNG's own receiving side
 * (org.testng.remote.strprotocol) does the work.
 */
package ide

import org.testng.remote.strprotocol.IMessage
import org.testng.remote.strprotocol.MessageHub
import org.testng.remote.strprotocol.SerializedMessageSender

class RemoteResultListener {
    static void main(String... args) {
        MessageHub hub = new MessageHub(new SerializedMessageSender('localhost', args[0] as int))
        hub.initReceiver()
        for (IMessage message = hub.receiveMessage(); message != null; message = hub.receiveMessage()) {
            println("[IDE listener] ${message}")
        }
        hub.shutDown()
    }
}
