/*
 * Each test launches the game through AppDriver under Robolectric with native graphics, then
 * checks the settings object that ShootMergeUtils.settings holds afterwards. The first test
 * follows the saved settings from a missing file, through a first launch and single writes, to a
 * second process that reads them back. The other two tests compare the chosen language, the text
 * at index 7 and the fonts for an English device and a Persian device. Fonts are matched by the
 * width they give the same digits at the same size, so two typefaces count as equal when they
 * measure alike.
 */
package com.prisalix.shootmerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Paint;
import android.graphics.Typeface;

import anywheresoftware.b4a.BA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    private final AppDriver android = new AppDriver();

    @Test
    public void settingsAreCreatedCountLaunchesKeepDefaultsOnceAndAreRewrittenOnEveryChange() throws Exception {
        // The test starts with no saved settings file, so the values checked next are the ones a
        // first launch writes.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Setting.txt").exists());
        android.launchBehindCheck();
        Properties saved = android.savedSettings();
        assertEquals("1", saved.getProperty("TotalRun"));
        assertEquals("0", saved.getProperty("Sound"));
        assertEquals("0", saved.getProperty("DontAsk5Star"));
        assertEquals("", saved.getProperty("CountryCode"));
        variables settings = ShootMergeUtils.settings;
        // The default 5 is not used, because Sound is already stored as 0 and the stored value
        // wins.
        assertEquals(0, BA.ObjectToNumber(settings._get_setting("Sound", 5)), 0);
        // A key that is missing, read with a null default, gives null, and the next line checks
        // that reading it does not add it to the file.
        assertNull(settings._get_setting("Nothing", null));
        assertFalse(android.savedSettings().containsKey("Nothing"));
        // A single set rewrites the saved file at once, so the very next read of the file already
        // shows "1".
        settings._set_setting("Music", 1);
        assertEquals("1", android.savedSettings().getProperty("Music"));

        // A second launch in a new process raises TotalRun from 1 to 2, and it keeps the Music
        // value set above, now read back as int fields.
        AppDriver.newProcess().launchBehindCheck();
        assertEquals("2", android.savedSettings().getProperty("TotalRun"));
        assertEquals(2, ShootMergeUtils.settings._totalrun);
        assertEquals(1, ShootMergeUtils.settings._music);
    }

    /**
     * Text size 40 and the ten digits give a width that differs between the font files checked
     * here.
     */
    private static float width(Typeface typeface) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(40);
        return paint.measureText("0123456789");
    }

    private static Typeface asset(String name) {
        return Typeface.createFromAsset(RuntimeEnvironment.getApplication().getAssets(), name);
    }

    @Test
    public void anEnglishDeviceGetsTheFirstTextsAndTheMikadoFonts() throws Exception {
        android.launchBehindCheck();
        variables settings = ShootMergeUtils.settings;
        assertEquals(0, settings._language);
        assertEquals("Tap To Play", settings._texts[7]);
        assertNotSame(settings._font, settings._fontbold);
        assertEquals(width(asset("mikado_medium.otf")), width(settings._font.getObject()), 0.01f);
        assertEquals(width(asset("mikado_black.otf")), width(settings._fontbold.getObject()), 0.01f);
    }

    @Test
    @Config(qualifiers = "fa")
    public void aPersianDeviceGetsTheSecondTextsAndTheBkoodbFont() throws Exception {
        android.launchBehindCheck();
        variables settings = ShootMergeUtils.settings;
        assertEquals(1, settings._language);
        // Index 7 is the same slot that holds "Tap To Play" on an English device, now read from
        // the second text set, with language 1.
        assertEquals("\u0635\u0641\u062d\u0647 \u0631\u0648 \u0644\u0645\u0633 \u06a9\u0646", settings._texts[7]);
        // A single typeface serves as both the regular font and the bold font here, unlike the two
        // separate Mikado fonts.
        assertSame(settings._font, settings._fontbold);
        assertEquals(width(asset("bkoodb.ttf")), width(settings._font.getObject()), 0.01f);
    }
}
