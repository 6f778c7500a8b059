/*
 * Reports the device's full display size in pixels, measured lazily from the WindowManager's
 * default display. A value of 0 means not yet measured, so each getter calls loadScreenSize on
 * first use and again after a failed attempt.
 */
package app.telemetry;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class ScreenSizeProvider {
   public final WindowManager windowManager;
   public int screenWidth;
   public int screenHeight;

   public final int getScreenWidth() {
      if (this.screenWidth == 0) {
         this.loadScreenSize();
      }

      return this.screenWidth;
   }

   public final int getScreenHeight() {
      if (this.screenHeight == 0) {
         this.loadScreenSize();
      }

      return this.screenHeight;
   }

   /**
    * Uses the display's real size, the shorter side is the width and the longer the height.
    */
   public final void loadScreenSize() {
      try {
         Display display = this.windowManager.getDefaultDisplay();
         DisplayMetrics metrics = new DisplayMetrics();
         display.getMetrics(metrics);
         Point size = new Point();
         display.getRealSize(size);
         // Sorting the sides makes the result independent of rotation: a real size of 2400x1080 or
         // 1080x2400 both give width 1080 and height 2400.
         this.screenWidth = kotlin.ranges.RangesKt.coerceAtMost(size.x, size.y);
         this.screenHeight = kotlin.ranges.RangesKt.coerceAtLeast(size.x, size.y);
      } catch (Exception e) {
         // Resetting to 0 makes the next getter call retry the measurement.
         this.screenWidth = 0;
         this.screenHeight = 0;
      }

   }

   public ScreenSizeProvider(WindowManager windowManager) {
      this.windowManager = windowManager;
   }
}
