/*
 * Wraps a Context in a ContextThemeWrapper when the styled attributes resolve a themeOverlay
 * resource, then layers any theme from android:theme or the app theme attribute on top.
 * wrapWithTheme reads the overlay first. It returns the original context when there is no overlay,
 * or when the context is already a wrapper with that theme.
 */
package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import res.AttrIds;

public class ThemeOverlayHelper {

    /**
     * Index 0 is android:theme and index 1 the app theme attribute; readThemeOverlay reads them by
     * these positions.
     */
    private static final int[] themeAttrs = new int[]{
            android.R.attr.theme,
            AttrIds.theme
    };

    private static final int[] overlayAttrs = new int[]{
            AttrIds.themeOverlay,
    };

    private static int readThemeOverlay(final Context context,
                                        final AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                themeAttrs
        );
        // 0 means the attribute is unset, and android:theme takes precedence. For example, theme 0
        // with overlay X returns X.
        int theme = typedArray.getResourceId(0, 0);
        int overlay = typedArray.getResourceId(1, 0);

        typedArray.recycle();

        return theme == 0 ? overlay : theme;
    }

    private static int readOverlayStyle(final Context context,
                                        final AttributeSet attrs,
                                        final int defStyleAttr,
                                        final int defStyleRes) {
        // defStyleAttr and defStyleRes let the overlay come from the view's default style when the
        // layout does not set it.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                overlayAttrs,
                defStyleAttr,
                defStyleRes);

        int overlay = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return overlay;
    }

    public static Context wrapWithTheme(final Context context,
                                        final AttributeSet attrs,
                                        final int defStyleAttr,
                                        final int defStyleRes) {
        final int overlay = readOverlayStyle(context, attrs, defStyleAttr, defStyleRes);
        // Avoids stacking a second wrapper with the same overlay on a context that already applies
        // it.
        final boolean currentOverlapSame = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == overlay;
        if (overlay != 0 && !currentOverlapSame) {
            final Context wrappedContext = new ContextThemeWrapper(
                    context,
                    overlay
            );
            // The theme is read from the original context's attributes. applyStyle with force set
            // to true lets it override values the overlay already set.
            final int theme = readThemeOverlay(context, attrs);
            if (theme != 0) {
                wrappedContext.getTheme().applyStyle(theme, true);
            }
            return wrappedContext;
        } else {
            return context;
        }
    }
}
