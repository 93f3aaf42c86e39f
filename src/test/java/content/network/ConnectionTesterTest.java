/*
 * Checks that ConnectionTester.isReachable is true while a server socket on a free local port is
 * open, and false once that socket is closed and connections are refused.
 */
package content.network;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class ConnectionTesterTest {

    @Test
    void reachableOnlyWhileSomethingAccepts() throws Exception {
        int port;
        try (ServerSocket server = new ServerSocket(0)) {
            port = server.getLocalPort();
            assertTrue(ConnectionTester.isReachable("localhost", port));
        }
        assertFalse(ConnectionTester.isReachable("localhost", port));
    }
}
