package res;

import com.evlalor.londontubelive.R;

/** The app's theme attribute ids, as ThemeOverlayHelper reads them. */
public final class AttrIds {
    public static final int theme = R.attr.theme;
    public static final int themeOverlay = R.attr.themeOverlay;

    private AttrIds() {
    }
}
