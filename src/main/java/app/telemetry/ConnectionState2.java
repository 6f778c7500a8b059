/*
 * Plain mutable holder for overall, cellular and Wi-Fi connection flags, plus an open listener
 * list whose entries expose connect and disconnect callbacks.
 */
package app.telemetry;

import java.util.ArrayList;

public final class ConnectionState2 {
    public boolean connected;
    public boolean cellularConnected;
    public boolean wifiConnected;
    public final ArrayList<ConnectionListener> listeners = new ArrayList<>();

    public interface ConnectionListener {
        void onConnected();
        void onDisconnected();
    }
}
