/*
 * Two Robolectric tests launch the game. A plain launch is expected to end in a RuntimeException
 * at the package check, and the test then checks which parts of setup were done before it stopped.
 * Launching past the check shows the board screen, and the second test checks where its panels sit
 * relative to one another.
 */
package com.prisalix.shootmerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private final AppDriver android = new AppDriver();

    @Test
    public void aStartFromTheLauncherStopsAtThePackageCheck() throws Exception {
        try {
            android.launch();
            // Reaching this line means the launch returned normally, which the test treats as a
            // failure.
            fail("the game should not get past its package check");
        } catch (RuntimeException stopped) {
            // the error takes its default course
        }
        // Pins asciiChecksum of the package name, called with null as its first argument, at 2372.
        assertEquals(2372, ShootMergeUtils.asciiChecksum(null, "com.prisalix.shootmerge"));
        variables settings = ShootMergeUtils.settings;
        assertTrue(settings.IsInitialized());
        // A calibrator still at 0 and uninitialized _settings show that setup stopped before those
        // steps, which is the same 0 test StartGame uses.
        assertEquals(0f, settings._textsize_calibrator, 0f);
        assertFalse(settings._settings.IsInitialized());
        assertFalse(ShootMergeUtils.blockBitmaps[1].IsInitialized());
        // Both process BAs exist even though the launch stopped.
        assertTrue(starter.processBA != null && game.processBA != null);
    }

    @Test
    public void behindTheCheckTheBoardScreenShows() throws Exception {
        android.launchBehindCheck();
        game g = game.mostCurrent;
        Object header = g._headerpanel.getObject();
        assertSame(header, g._scorelabel.getParent());
        assertSame(header, g._bestscorelabel.getParent());
        assertSame(header, g._pausebutton.getParent());
        assertSame(header, g._leaderboardbutton.getParent());
        assertEquals("0", AppDriver.text(g._scorelabel));
        assertEquals("0", AppDriver.text(g._bestscorelabel));
        assertEquals(5, game._boardcolumns);
        assertEquals(7, game._boardrows);
        // The game panel starts where the header ends. Its width must be within 1 of 5 cells, and
        // its height is exactly 7 cells cut to an int: with a cell size of 60.5, the width must
        // fall within 1 of 302.5 and the height is 423.
        assertEquals(g._headerpanel.getHeight(), g._gamepanel.getTop());
        assertEquals(5 * game._cellsize, g._gamepanel.getWidth(), 1);
        assertEquals((int) (7 * game._cellsize), g._gamepanel.getHeight());
        // The next-value box sits in the bottom panel, which starts right where the game panel
        // ends.
        assertSame(g._bottompanel.getObject(), g._nextbox.getPanel().getParent());
        assertEquals(g._gamepanel.getTop() + g._gamepanel.getHeight(), g._bottompanel.getTop());
        assertTrue(g._nextbox.getValue() >= 1);
    }
}
