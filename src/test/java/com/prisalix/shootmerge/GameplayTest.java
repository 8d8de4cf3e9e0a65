/*
 * Robolectric tests of the game rules, each started through AppDriver with a written settings file
 * and a saved board. They cover touching and shooting the next box and merging equal neighbours in
 * chains. They also check the range of new values, best score and game over, saving on pause and
 * rebuilding on the next start, sound, and block labels and colours. Boards are written with
 * AppDriver.board, each column listed from row 0 upward. Each drop waits 4000 ms so that every
 * fall and merge has finished before the asserts.
 */
package com.prisalix.shootmerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameplayTest {
    private final AppDriver android = new AppDriver();

    private static box at(int column, int row) throws Exception {
        return game._getboxat(column, row);
    }

    /** Sounds played so far, by priority: 1 for a merge, 2 for a record. */
    private static int played(game g, int priority) throws Exception {
        // ShadowSoundPool keeps its playback list private, so it is read by reflection. The
        // priority passed to play separates merge sounds (1) from the record sound (2).
        ShadowSoundPool shadow = shadowOf(g._spool.getObject());
        Field f = ShadowSoundPool.class.getDeclaredField("playedSounds");
        f.setAccessible(true);
        int n = 0;
        for (Object p : (List<?>) f.get(shadow))
            n += ((ShadowSoundPool.Playback) p).priority == priority ? 1 : 0;
        return n;
    }

    @Test
    public void touchTakesTheNextBoxIntoTheColumnAndReleaseShootsItToTheNextFreeRow() throws Exception {
        // Column 1 holds one box, so its next free row is 1. NextNumber 3 sets the value of the
        // box about to be shot.
        game g = android.play("TotalRun", "2", "SavedGame", AppDriver.board(new int[][] {{}, {5}}), "NextNumber", "3");
        View strip = g._bottompanel.getObject();
        box next = g._nextbox;
        float left = g._gamepanel.getLeft();
        // Touching down moves the next box from the strip into the game panel above the touched
        // column. A touch 1.5 cells right of the panel's left edge puts it at left = cellsize.
        android.touch(strip, MotionEvent.ACTION_DOWN, left + 1.5f * game._cellsize, 5);
        assertSame(g._gamepanel.getObject(), next.getPanel().getParent());
        assertEquals((int) game._cellsize, next.getPanel().getLeft());
        // A move far past the right edge holds the box at the last column, 4 * cellsize.
        android.touch(strip, MotionEvent.ACTION_MOVE, 5000, 5);
        assertEquals((int) (4 * game._cellsize), next.getPanel().getLeft());
        android.touch(strip, MotionEvent.ACTION_MOVE, left + 1.5f * game._cellsize, 5);
        android.touch(strip, MotionEvent.ACTION_UP, left + 1.5f * game._cellsize, 5);
        // Release shoots the box, and touch state 3 holds while it travels. A tap into column 3
        // during that time changes nothing, and the same box is still next.
        assertEquals(3, game._touchstate);
        android.tap(strip, left + 3.5f * game._cellsize, 5);
        assertSame(next, g._nextbox);
        // Once the box lands, the touch state is back to 0 and a new next box waits in the strip.
        android.idleFor(4000);
        assertSame(next, at(1, 1));
        assertEquals((int) game._cellsize, next.getPanel().getTop());
        assertEquals(0, game._touchstate);
        assertSame(g._bottompanel.getObject(), g._nextbox.getPanel().getParent());
    }

    @Test
    public void aFullColumnSendsTheBoxBackBelowTheBoard() throws Exception {
        // Column 0 is full at seven rows, so the shot box returns to the strip as the same next
        // box and the board keeps its seven boxes.
        game g = android.play("TotalRun", "2", "SavedGame", AppDriver.board(new int[][] {{1, 2, 1, 2, 1, 2, 1}}),
                "NextNumber", "5");
        box next = g._nextbox;
        android.drop(0);
        assertSame(g._bottompanel.getObject(), next.getPanel().getParent());
        assertSame(next, g._nextbox);
        assertEquals(7, g._boxes.getSize());
    }

    @Test
    public void equalNeighboursMergeIntoOneBoxAndScoreTwoToItsValue() throws Exception {
        // The 3 dropped into column 2 lands at row 1 with an equal 3 to its left, its right and
        // below. All three are absorbed, giving 3+3 = 6 and 2^6 = 64 points, so 100 becomes 164.
        game g = android.play("TotalRun", "2", "Score", "100", "BestScore", "5000", "NextNumber", "3",
                "SavedGame", AppDriver.board(new int[][] {{}, {1, 3}, {3}, {2, 3}}));
        box next = g._nextbox;
        android.tap(g._bottompanel.getObject(), g._gamepanel.getLeft() + 2.5f * game._cellsize, 5);
        // At 900 ms the merge is shown but the score label is still counting toward 164.
        android.idleFor(900);
        // left, right and bottom are absorbed at once: the value rises by 3 and the double score shows
        assertEquals(6, next.getValue());
        assertTrue(g._doublescoreimages[1].getVisible());
        assertEquals("+64", visibleDeltaLabel(g));
        assertNotEquals("164", AppDriver.text(g._scorelabel));
        android.idleFor(4000);
        assertEquals(164, game._score);
        assertEquals("164", AppDriver.text(g._scorelabel));
        // the merged box fell into the gap its bottom neighbour left
        assertSame(next, at(2, 0));
        assertEquals(3, g._boxes.getSize());
        // three absorbed into the pool, one of them already taken back as the next box
        assertEquals(2, g._hiddenboxes.getSize());
    }

    private static String visibleDeltaLabel(game g) {
        for (anywheresoftware.b4a.objects.LabelWrapper l : g._scoreeffects._labels)
            if (l.getVisible())
                return AppDriver.text(l);
        return null;
    }

    @Test
    public void boxesBehindAGapFallAndMergeAgainInChains() throws Exception {
        game g = android.play("TotalRun", "2", "Score", "0", "BestScore", "5000", "NextNumber", "1",
                "SavedGame", AppDriver.board(new int[][] {{2, 1}}));
        box next = g._nextbox;
        android.drop(0);
        android.idleFor(4000);
        // 1 onto 1 makes 2 at row 1, which then merges with the 2 at row 0 into 3
        assertEquals(3, next.getValue());
        assertSame(next, at(0, 0));
        assertEquals(1, g._boxes.getSize());
        // Each merge scores 2 to the new value: 2^2 for the 2 and 2^3 for the 3.
        assertEquals(4 + 8, game._score);
    }

    @Test
    public void theFirstRunDealsOneOneTwoTwo() throws Exception {
        // An empty settings file means a first run, so the training deals a fixed sequence. The
        // taps follow the training's marked cells.
        android.settings();
        android.launchBehindCheck();
        game g = game.mostCurrent;
        visualeffects training = g._visualeffects;
        int[] dealt = new int[4];
        int[][] targets = {{2, 6}, {2, 6}, {0, 6}, {1, 6}};
        for (int i = 0; i < 4; i++) {
            dealt[i] = (int) g._nextbox.getValue();
            android.tap(training.overlayPanel.getObject(), (targets[i][0] + 0.5f) * training.cellSize,
                    (targets[i][1] + 0.5f) * training.cellSize);
            android.idleFor(4000);
        }
        assertEquals("[1, 1, 2, 2]", java.util.Arrays.toString(dealt));
    }

    @Test
    public void nextValuesStayWithinTheBoardsBoundsAndAreNever20() throws Exception {
        // The largest box on the board is 20 and the next is 15.
        android.play("TotalRun", "2", "SavedGame", AppDriver.board(new int[][] {{20}, {15}}));
        HashSet<Long> drawn = new HashSet<>();
        for (int i = 0; i < 3000; i++)
            drawn.add(game._calc_new_number());
        // largest 20 caps the top at 19; with a largest of 13 or more the bottom is at most largest - 11
        assertTrue(drawn.toString(), drawn.contains(9L) && drawn.contains(19L));
        assertTrue(drawn.toString(), drawn.stream().allMatch(v -> v >= 9 && v <= 19));

        // A fresh AppDriver resets the app's statics, so this play starts as a new process. A
        // largest of 5 allows 1 to 5.
        AppDriver second = new AppDriver();
        second.play("TotalRun", "2", "SavedGame", AppDriver.board(new int[][] {{5}}));
        drawn.clear();
        for (int i = 0; i < 400; i++)
            drawn.add(game._calc_new_number());
        // A HashSet of small Longs iterates in ascending order here, so comparing the string form
        // checks the exact set.
        assertEquals("[1, 2, 3, 4, 5]", drawn.toString());

        AppDriver empty = new AppDriver();
        empty.play("TotalRun", "2");
        drawn.clear();
        for (int i = 0; i < 200; i++)
            drawn.add(game._calc_new_number());
        assertEquals("[1, 2]", drawn.toString());
    }

    @Test
    public void aNewBestScoreShowsAtOnceCelebratesOncePerGameAndIsSaved() throws Exception {
        // The 19 dropped onto the 19 makes level 20, scoring 2^20 = 1,048,576. On top of 100 that
        // gives 1,048,676, past the best of 101, so the best label updates at once and the record
        // sound plays.
        game g = android.play("TotalRun", "2", "Score", "100", "BestScore", "101", "NextNumber", "19",
                "SavedGame", AppDriver.board(new int[][] {{19}, {}, {1}}));
        android.drop(0);
        assertEquals(20, at(0, 0).getValue());
        assertEquals(1, game._m_no);
        assertEquals("1,048,676", AppDriver.text(g._bestscorelabel));
        assertEquals("Great, New Record", AppDriver.text(g._visualeffects.mainLabel));
        assertEquals(1, played(g, 2));
        // A second record in the same game raises the best by 2^2 = 4, to 1,048,680, but does not
        // play the record sound again.
        g._nextbox.setValue(1);
        android.drop(2);
        assertEquals("1,048,680", AppDriver.text(g._bestscorelabel));
        assertEquals(1, played(g, 2));
        // Pausing the activity writes the settings file, including the new best and M_no.
        android.top().pause();
        Properties saved = android.savedSettings();
        assertEquals("1048680", saved.getProperty("BestScore"));
        assertEquals("1", saved.getProperty("M_no"));
    }

    @Test
    public void aFullBoardEndsTheGameAndNewGameClearsIt() throws Exception {
        // Values alternating 1 and 2 fill every cell except the top of column 4, so no two
        // neighbours are equal. The 5 dropped there sits beside and above 2s, fills the board and
        // ends the game.
        int[][] columns = new int[5][];
        for (int c = 0; c < 5; c++) {
            columns[c] = new int[c == 4 ? 6 : 7];
            for (int r = 0; r < columns[c].length; r++)
                columns[c][r] = 1 + (c + r) % 2;
        }
        game g = android.play("TotalRun", "2", "Score", "300", "BestScore", "200", "NextNumber", "5",
                "SavedGame", AppDriver.board(columns));
        android.drop(4);
        assertTrue(game._gameover);
        pauseform menu = g._pauseform;
        assertTrue(menu._basepanel.getVisible());
        assertTrue(menu._titlelabel.getVisible());
        assertEquals("Game Over", AppDriver.text(menu._titlelabel));
        // Game over saves the best score at once: 300 replaces the saved 200.
        assertEquals("300", android.savedSettings().getProperty("BestScore"));
        // Closing the menu does not leave game over. A further drop only reopens the menu and
        // leaves all 35 boxes in place.
        menu._closebutton.getObject().performClick();
        android.drop(1);
        assertTrue(menu._basepanel.getVisible());
        assertEquals(35, g._boxes.getSize());

        // New game moves all 35 boxes to the pool and takes one back as the next box, so the pool
        // plus one equals 35.
        menu._newgamebutton.getObject().performClick();
        android.settle();
        assertFalse(game._gameover);
        assertEquals(0, g._boxes.getSize());
        assertEquals(35, g._hiddenboxes.getSize() + 1);
        assertEquals(0, game._score);
        assertEquals("0", AppDriver.text(g._scorelabel));
        assertSame(g._bottompanel.getObject(), g._nextbox.getPanel().getParent());
    }

    @Test
    public void pausingSavesTheBoardAndTheNextStartRebuildsIt() throws Exception {
        // The 4 dropped into empty column 4 lands at row 0 with no equal neighbour, so the score
        // stays 40.
        game g = android.play("TotalRun", "2", "Score", "40", "BestScore", "900", "M_no", "2", "NextNumber", "4",
                "SavedGame", AppDriver.board(new int[][] {{1, 2}, {}, {3}}));
        android.drop(4);
        long next = g._nextbox.getValue();
        android.top().pause();
        Properties saved = android.savedSettings();
        assertEquals(AppDriver.board(new int[][] {{1, 2}, {}, {3}, {}, {4}}), saved.getProperty("SavedGame"));
        assertEquals("40", saved.getProperty("Score"));
        assertEquals("2", saved.getProperty("M_no"));
        // The next box's value is saved as NextNumber, and BricksNo is written as 1.
        assertEquals(String.valueOf(next), saved.getProperty("NextNumber"));
        assertEquals("1", saved.getProperty("BricksNo"));

        // The files written during the test remain, so the new process reads the board, score and
        // next value that the pause saved.
        AppDriver restarted = new AppDriver();
        restarted.launchBehindCheck();
        game again = game.mostCurrent;
        assertEquals(4, again._boxes.getSize());
        assertEquals(2, at(0, 1).getValue());
        assertEquals(4, at(4, 0).getValue());
        assertEquals(40, game._score);
        assertEquals(next, again._nextbox.getValue());
    }

    @Test
    public void aWrongLengthSavedGameStartsAFreshBoardAndKeepsTheBest() throws Exception {
        // Three values cannot form the 35-cell board, so the game starts empty with a score of 0
        // while the best from the settings remains.
        game g = android.play("TotalRun", "2", "Score", "40", "BestScore", "900", "SavedGame", "1,2,3,");
        assertEquals(0, g._boxes.getSize());
        assertEquals(0, game._score);
        assertEquals("900", AppDriver.text(g._bestscorelabel));
        assertTrue(g._nextbox.IsInitialized());
    }

    @Test
    public void mergeSoundsPlayOnlyWhileSoundIsOn() throws Exception {
        // Here Sound 0 lets merges play. The sound button switches the setting to 1, after which
        // the 2-onto-2 merge plays nothing new.
        game g = android.play("TotalRun", "2", "Sound", "0", "BestScore", "5000", "NextNumber", "1",
                "SavedGame", AppDriver.board(new int[][] {{1}}));
        android.drop(0);
        assertEquals(1, played(g, 1));
        g._pauseform._soundbutton.getObject().performClick();
        assertEquals("1", android.savedSettings().getProperty("Sound"));
        g._nextbox.setValue(2);
        android.drop(0);
        assertEquals(3, at(0, 0).getValue());
        assertEquals(1, played(g, 1));
    }

    @Test
    public void eachBlockLevelHasItsLabelAndItsOwnColour() throws Exception {
        android.play("TotalRun", "2");
        // Each label is 2 to the block level: levels 14 to 19 are shown in K (2^14 = 16384 as 16K)
        // and level 20 as 1M.
        String[] labels = ShootMergeUtils.settings._block_labels;
        assertEquals("2", labels[1]);
        assertEquals("8192", labels[13]);
        assertEquals("16K", labels[14]);
        assertEquals("512K", labels[19]);
        assertEquals("1M", labels[20]);
        HashSet<Integer> colours = new HashSet<>();
        // Pixel (64, 115) samples every level's bitmap at the same point. Twenty distinct colours
        // mean no two levels share one.
        for (int z = 1; z <= 20; z++)
            colours.add(ShootMergeUtils.blockBitmaps[z].getObject().getPixel(64, 115));
        assertEquals(20, colours.size());
        // level 12 has hue 270: red stays full, blue falls, before blending with saturation 0.7 at brightness 0.9
        int twelve = ShootMergeUtils.blockBitmaps[12].getObject().getPixel(64, 115);
        assertEquals(Color.rgb(229, 68, 148), twelve);
    }
}
