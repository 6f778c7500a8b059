package app.telemetry;

import com.cyleren.sdk.framework.TUException;

/**
 * Framework exception type for probe failures; it carries only a message.
 */
public final class ProbeException extends TUException {
   public ProbeException(String message) {
      super(message);
   }
}
