package content.network;

import java.net.Socket;

/**
 * This class is used to check whether a specified ip address can be reached or not.
 *
 */
public abstract class ConnectionTester {

    // check if a host is reachable under a specific port.
    public static boolean isReachable(String ip, int port) {
        // A completed TCP connect counts as reachable. Any exception, including an unknown host or
        // an invalid port, gives false.
        try {
            new Socket(ip, port);
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
