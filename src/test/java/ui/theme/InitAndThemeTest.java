package ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.evlalor.londontubelive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import init.AppInitializer;
import util.ContextUtil;

/** The start-up initializer and the theme overlay a view's attributes ask for. */
@RunWith(RobolectricTestRunner.class)
public class InitAndThemeTest {

    @Test
    public void initializerStartsOnceWithTheApplicationContextAndRefusesNull() {
        Context app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        assertTrue(AppInitializer.isInitialized());
        assertSame(app, ContextUtil.getContext());
        try {
            AppInitializer.init(null);
            fail();
        } catch (NullPointerException expected) {
            // the context is checked even after start-up
        }
    }

    @Test
    public void overlayFromTheViewsAttributesWrapsItsContextOnce() {
        Context app = RuntimeEnvironment.getApplication();
        AttributeSet plain = Robolectric.buildAttributeSet().build();
        assertSame(app, ThemeOverlayHelper.wrapWithTheme(app, plain, 0, 0));

        AttributeSet overlay = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.themeOverlay, "@style/AppTheme.NoActionBar").build();
        Context wrapped = ThemeOverlayHelper.wrapWithTheme(app, overlay, 0, 0);
        assertEquals(R.style.AppTheme_NoActionBar, ((ContextThemeWrapper) wrapped).getThemeResId());
        // already wrapped with that overlay: not wrapped again
        assertSame(wrapped, ThemeOverlayHelper.wrapWithTheme(wrapped, overlay, 0, 0));
    }
}
