/*
 * Checks that the app starts as XPhoneApp and that settings survive a save and reload. It picks a
 * dialpad size and a font size that differ from the current ones, saves them, overwrites both in
 * memory, then loads, so the checks pass only if load restores the saved values.
 */
package net.bravidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import net.bravidor.engine.DataPreferencesManager;
import net.bravidor.settings.FontManager;
import net.bravidor.settings.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startUpLoadsTheSettingsAndASavedChangeSurvivesAFreshLoad() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof XPhoneApp);
        assertSame(RuntimeEnvironment.getApplication(), XPhoneApp.getInstance());

        Settings2.DialpadSize dialpad = Settings2.getDialpadSize() == Settings2.DialpadSize.LARGE
                ? Settings2.DialpadSize.SMALL : Settings2.DialpadSize.LARGE;
        FontManager.FontSize font = FontManager.getFontSize() == FontManager.FontSize.LARGEST
                ? FontManager.FontSize.SMALLES : FontManager.FontSize.LARGEST;
        Settings2.setDialpadSize(dialpad);
        FontManager.setFontSize(font);
        DataPreferencesManager.markPendingSave();
        DataPreferencesManager.save();

        // MEDIUM and NORMAL are never among the picked values, so a stale in-memory value would
        // fail the checks.
        Settings2.setDialpadSize(Settings2.DialpadSize.MEDIUM);
        FontManager.setFontSize(FontManager.FontSize.NORMAL);
        DataPreferencesManager.load();

        assertEquals(dialpad, Settings2.getDialpadSize());
        assertEquals(font, FontManager.getFontSize());
    }
}
