/*
 * Interface that keeps broadcast receivers keyed by ReceiverType, with register, look-up and
 * unregister operations.
 */
package app.telemetry;

import android.content.BroadcastReceiver;


public interface ReceiverRegistry {
   void registerReceiver(ReceiverType type, BroadcastReceiver receiver);

   BroadcastReceiver getReceiver(ReceiverType type);

   void unregisterReceiver(ReceiverType type);
}
