package app.telemetry;

import android.content.BroadcastReceiver;

import java.util.HashMap;

public final class ReceiverRegistry2 implements ReceiverRegistry {
    /**
     * Every access locks the map, because HashMap is not thread-safe. Registering the same type
     * again replaces the earlier receiver.
     */
    public final HashMap<ReceiverType, BroadcastReceiver> receivers = new HashMap<>();

    @Override
    public void registerReceiver(ReceiverType type, BroadcastReceiver receiver) {
        synchronized (receivers) {
            receivers.put(type, receiver);
            kotlin.Unit unit = kotlin.Unit.INSTANCE;
        }
    }

    @Override
    public BroadcastReceiver getReceiver(ReceiverType type) {
        BroadcastReceiver broadcastReceiver;
        synchronized (receivers) {
            broadcastReceiver = receivers.get(type);
        }
        return broadcastReceiver;
    }

    @Override
    public void unregisterReceiver(ReceiverType type) {
        synchronized (receivers) {
            // Only drops the map entry; Android's registration of the receiver is not touched
            // here.
            receivers.remove(type);
        }
    }
}
