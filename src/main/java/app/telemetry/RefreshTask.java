/*
 * Reloads the configuration through ConfigurationContainer and broadcasts whether it changed. When
 * enabled, the config string read before and after the reload decides the flag; when disabled, the
 * store is fetched with enabled false and the change is always reported.
 */
package app.telemetry;

import android.content.Context;

public final class RefreshTask implements Runnable {
  public Context context;
  public boolean enabled;
  public boolean forced;

  /**
   * Both flags default to true, so a new task does a forced, enabled reload unless a caller
   * changes them first.
   */
  public RefreshTask(final Context context) {
    this.context = context;
    this.enabled = true;
    this.forced = true;
  }

  @Override
  public void run() {
    boolean isUpdated = false;
    final boolean enabled = this.enabled;

    if (enabled) {
      final String previous = ConfigurationContainer.getConfigString();
      ConfigurationContainer.getConfigStore(this.context, this.enabled, this.forced);
      final String refresh = ConfigurationContainer.getConfigString();
      // Counts as updated only if a new non-null string differs, e.g. null to "a" true, "a" to "a"
      // false, "a" to null false.
      isUpdated = (null != previous)
          ? (null != refresh && !previous.equals(refresh))
          : null != refresh;
    } else {
      ConfigurationContainer.getConfigStore(this.context, false, this.forced);
      // With the task disabled the result is always reported as updated.
      isUpdated = true;
    }
    ConfigurationContainer.broadcastNatState(isUpdated);
  }

}
