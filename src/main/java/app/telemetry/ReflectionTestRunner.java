package app.telemetry;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

/**
 * Runner whose mode is always the fixed string "REFLECTION"; getResponseType returns that value.
 */
public final class ReflectionTestRunner extends BaseJob {
   public final String mode;

   @Override
   public final void executeTest(long time, String taskId, String payload, boolean flag) throws IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
      // The base run and finish must end before the sink is notified, so the event always
      // follows completion.
      super.executeTest(time, taskId, payload, flag);
      super.finish(time, taskId);
      // Read the field once so the null check and the send use the same reference.
      EventSink eventSink = this.eventSink;
      if (eventSink != null) {
         EventSink.EventSinkDefaults.sendDefault(eventSink, this.mode, null, 2, null);
      }

   }

   @Override
   public final String getResponseType() {
      return this.mode;
   }

   public ReflectionTestRunner(ActionCallback config) {
      super(config);
      this.mode = "REFLECTION";
   }
}
