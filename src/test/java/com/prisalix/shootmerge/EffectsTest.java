/*
 * Robolectric tests that drive the whole app through AppDriver and check its overlay effects. They
 * cover the first-run training, the Tap To Play and message overlays that hide after their
 * animations, and the rating prompt after big drops. They also cover the floating score labels
 * with the score counting up, and the banner strip in the pause menu. Each test builds a fresh
 * AppDriver, so the app's statics start as in a new process on a new device. Time moves only
 * through idleFor and settle, so animations progress only when a test advances the clock.
 */
package com.prisalix.shootmerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import anywheresoftware.b4a.objects.LabelWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {
    private final AppDriver android = new AppDriver();
    /**
     * Gives access to intents the app fired for other packages, such as store pages, launchers and
     * mail. AppDriver starts only the app's own components, so these stay queued here for
     * getNextStartedActivity.
     */
    private final ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * Taps the centre of a board cell in overlay coordinates. With cellSize 100, column 2 and row
     * 6 land at (250, 650) inside the overlay panel.
     */
    private void tapCell(visualeffects overlay, int column, int row) {
        android.tap(overlay.overlayPanel.getObject(), (column + 0.5f) * overlay.cellSize, (row + 0.5f) * overlay.cellSize);
    }

    @Test
    public void theFirstRunTrainsFourDropsOntoTheHashCellAndEndsWithGreatJob() throws Exception {
        android.launchBehindCheck();
        game g = game.mostCurrent;
        visualeffects training = g._visualeffects;
        int cell = training.cellSize;
        // No settings file has been written, so this is a first run and the overlay opens in
        // training mode 1 with the hand one cell above the marked cell.
        assertEquals(1, training.mode);
        assertTrue(training.cellImage.getVisible() && training.handImage.getVisible());
        assertEquals(2 * cell, training.cellImage.getLeft());
        assertEquals(6 * cell, training.cellImage.getTop());
        assertEquals(5 * cell, training.handImage.getTop());
        // After 1600 ms the hand has moved down one cell, onto the marked cell at column 2, row 6.
        android.idleFor(1600);
        assertEquals(2 * cell, training.handImage.getLeft());
        assertEquals(6 * cell, training.handImage.getTop());

        // A tap away from the marked cell leaves target 1 in place. Two taps on the marked cell
        // move it to 2, and once the drops resolve the two dealt boxes have merged into one.
        tapCell(training, 0, 0);
        assertEquals(1, training._target_id);
        tapCell(training, 2, 6);
        tapCell(training, 2, 6);
        assertEquals(2, training._target_id);
        android.idleFor(4000);
        assertEquals(1, g._boxes.getSize());
        tapCell(training, 2, 6);
        android.idleFor(4000);
        // After the drop into column 0, the target column is 1, which the last training tap then
        // uses.
        tapCell(training, 0, 6);
        android.idleFor(4000);
        assertEquals(1, training._target_x);
        tapCell(training, 1, 6);
        // The fourth correct tap ends training at once: mode falls to 0 and the hand hides before
        // that drop has resolved.
        assertEquals(0, training.mode);
        assertFalse(training.handImage.getVisible());
        android.idleFor(4000);
        // 1 and 1 made 2 in column 2, a 2 in column 0, and the last 2 joined both into 4
        assertEquals(1, g._boxes.getSize());
        assertEquals(4, game._getboxat(1, 0).getValue());
        // Once the board settles, the closing message shows in mode 2, and a tap anywhere hides
        // the whole overlay within 500 ms.
        assertEquals(2, training.mode);
        assertEquals("GOOD JOB!", AppDriver.text(training.mainLabel));
        tapCell(training, 3, 3);
        android.idleFor(500);
        assertFalse(training.basePanel.getVisible());
    }

    @Test
    public void laterRunsShowTapToPlayWhichTheFirstTapZoomsAway() throws Exception {
        // A TotalRun of 4 skips training, so the overlay opens on Tap To Play.
        android.settings("TotalRun", "4");
        android.launchBehindCheck();
        visualeffects overlay = game.mostCurrent._visualeffects;
        assertEquals("Tap To Play", AppDriver.text(overlay.mainLabel));
        assertTrue(overlay.basePanel.getVisible());
        tapCell(overlay, 0, 0);
        // The first tap only starts the label's zoom animation. The panel stays visible until the
        // animation ends, and it is hidden by 450 ms.
        assertNotNull(overlay.mainLabel.getObject().getAnimation());
        assertTrue(overlay.basePanel.getVisible());
        android.idleFor(450);
        assertFalse(overlay.basePanel.getVisible());
    }

    @Test
    public void recordAndBigScoreMessagesHideThemselvesAfterTheirPulse() throws Exception {
        // play has already dismissed Tap To Play, so the overlay is free for the messages called
        // directly here.
        game g = android.play("TotalRun", "2");
        visualeffects overlay = g._visualeffects;
        overlay._show_newrecord();
        assertEquals("Great, New Record", AppDriver.text(overlay.mainLabel));
        // A tap does not cut the record message short: it is still up at 1900 ms and gone by 2200
        // ms.
        tapCell(overlay, 2, 2);
        android.idleFor(1900);
        assertTrue(overlay.basePanel.getVisible());
        android.idleFor(300);
        assertFalse(overlay.basePanel.getVisible());

        // The big-score message has a shorter pulse: it is visible at 900 ms and hidden by 1200
        // ms.
        overlay._show_bigscore(5);
        assertEquals("Excellent", AppDriver.text(overlay.mainLabel));
        tapCell(overlay, 2, 2);
        android.idleFor(900);
        assertTrue(overlay.basePanel.getVisible());
        android.idleFor(300);
        assertFalse(overlay.basePanel.getVisible());
    }

    /**
     * Clicks a button of the newest dialog and lets the app react. It then returns whatever dialog
     * is newest, which is the follow-up dialog when the click opened one.
     */
    private AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        android.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aBigDropOverTenThousandAsksForARatingOnceEveryTwoHours() throws Exception {
        // The score is already above ten thousand. Column 0 holds 4, 3, 2, 1 from the bottom, and
        // a 1 is dropped onto it. That chains 1+1, 2+2, 3+3 and 4+4, four merges counted in
        // _total_fact.
        game g = android.play("TotalRun", "2", "Score", "20000", "NextNumber", "1",
                "SavedGame", AppDriver.board(new int[][] {{4, 3, 2, 1}}));
        android.drop(0);
        assertEquals(4, game._total_fact);
        // The rating message joins two of the app's text entries with a newline. The test checks
        // which entries are used, not their wording.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ShootMergeUtils.settings._texts[17] + "\n" + ShootMergeUtils.settings._texts[40],
                shadowOf(first).getMessage().toString());
        // Positive on the first dialog opens a second one. Positive there sends a request to the
        // server and queues the store page.
        AlertDialog second = answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(ShootMergeUtils.settings._texts[19], shadowOf(second).getMessage().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        android.awaitRequest("EC1=-7&EC2=1&");
        assertEquals("market://details?id=com.prisalix.shootmerge", started.getNextStartedActivity().getDataString());
        android.idleFor(100);
        // The answer is saved as DontAsk5Star 1, together with the time of asking in milliseconds,
        // which must be within a minute of now.
        assertEquals("1", android.savedSettings().getProperty("DontAsk5Star"));
        long asked = Long.parseLong(android.savedSettings().getProperty("Last_Request_5Star"));
        assertTrue(System.currentTimeMillis() - asked < 60000);

        // Clearing the flag lets _ask5star open the dialog again without another big drop.
        // Negative leads to a feedback dialog, and its positive answer wraps a mail intent in the
        // started intent while DontAsk5Star stays 1.
        ShootMergeUtils.settings._dontask5star = 0;
        game._ask5star();
        android.settle();
        AlertDialog feedback = answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(ShootMergeUtils.settings._texts[35], shadowOf(feedback).getMessage().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        android.awaitRequest("EC1=-7&EC2=2&");
        Intent mail = started.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@studio.example", mail.getDataString());
        assertEquals(1, ShootMergeUtils.settings._dontask5star);

        ShootMergeUtils.settings._dontask5star = 0;
        game._ask5star();
        android.settle();
        // Neutral sends its own request and leaves DontAsk5Star at 0.
        answer(AlertDialog.BUTTON_NEUTRAL);
        android.awaitRequest("EC1=-7&EC2=4&");
        assertEquals(0, ShootMergeUtils.settings._dontask5star);
    }

    @Test
    public void aBigDropOfFiveOrMoreShowsExcellentWhenNoRatingIsAsked() throws Exception {
        // With a score of 0 no rating is asked. Dropping 1 on 5, 4, 3, 2, 1 chains five merges, so
        // Excellent shows and no dialog is ever created.
        game g = android.play("TotalRun", "2", "Score", "0", "NextNumber", "1",
                "SavedGame", AppDriver.board(new int[][] {{5, 4, 3, 2, 1}}));
        // drop() would idle 4000 ms, well past the message's pulse, so the tap is sent directly
        // and the label is polled instead.
        android.tap(g._bottompanel.getObject(), g._gamepanel.getLeft() + 0.5f * game._cellsize, 5);
        android.awaitUntil("the big score", () -> "Excellent".equals(AppDriver.text(g._visualeffects.mainLabel)));
        assertEquals(5, game._total_fact);
        assertTrue(g._visualeffects.basePanel.getVisible());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eachMergeShowsItsScoreOnAFreeLabelAndTheScoreCountsUpToTheTotal() throws Exception {
        game g = android.play("TotalRun", "2", "Score", "0", "BestScore", "900", "NextNumber", "1",
                "SavedGame", AppDriver.board(new int[][] {{2, 1}}));
        visualeffects2 effects = g._scoreeffects;
        // Level 5 scores 2^5 = 32. After five calls only four labels show +32, and every label
        // hides again within 1100 ms.
        for (int i = 0; i < 5; i++)
            effects._show_deltascore(5, 100, 100);
        int visible = 0;
        for (LabelWrapper l : effects._labels)
            visible += l.getVisible() && AppDriver.text(l).equals("+32") ? 1 : 0;
        assertEquals(4, visible);
        android.idleFor(1100);
        for (LabelWrapper l : effects._labels)
            assertFalse(l.getVisible());

        // The 1 lands on the 1 in column 0 and makes 2, for 4 points; that 2 then merges with the
        // 2 below into 3, for 8, giving 12. The label is sampled every 50 ms and must rise through
        // more than four distinct values, each above the last, ending at 12.
        android.tap(g._bottompanel.getObject(), g._gamepanel.getLeft() + 0.5f * game._cellsize, 5);
        ArrayList<Long> shown = new ArrayList<>();
        for (int i = 0; i < 80; i++) {
            android.idleFor(50);
            long value = Long.parseLong(AppDriver.text(g._scorelabel));
            if (shown.isEmpty() || shown.get(shown.size() - 1) != value)
                shown.add(value);
        }
        assertEquals(12, game._score);
        assertEquals(Long.valueOf(12), shown.get(shown.size() - 1));
        for (int i = 1; i < shown.size(); i++)
            assertTrue(shown.toString(), shown.get(i) > shown.get(i - 1));
        assertTrue(shown.toString(), shown.size() > 4);
    }

    @Test
    public void bannersSlideOneSlotEveryFiveSecondsTheFirstWrappingToTheEnd() throws Exception {
        game g = android.play("TotalRun", "2");
        moregamesbanner strip = g._pauseform._moregamesbanner;
        int[] before = new int[8];
        for (int i = 0; i < 8; i++)
            before[i] = strip._banners[i].getLeft();
        // Opening the pause form and waiting 7500 ms allows exactly one slide. Banner 0 wraps to
        // the end, 7 slots right, and every other banner moves one slot left.
        g._pausebutton.getObject().performClick();
        android.idleFor(5000 + 2500);
        assertEquals(before[0] + 7 * strip._bannerspace, strip._banners[0].getLeft());
        for (int i = 1; i < 8; i++)
            assertEquals(before[i] - strip._bannerspace, strip._banners[i].getLeft());
    }

    @Test
    public void aBannerLaunchesAnInstalledGameOrOpensItsStorePage() throws Exception {
        game g = android.play("TotalRun", "2");
        moregamesbanner strip = g._pauseform._moregamesbanner;
        // With that game not installed, banner 0 queues its store page and reports its click to
        // the server.
        strip._banners[0].getObject().performClick();
        android.settle();
        assertEquals("market://details?id=ir.prisalix.mench", started.getNextStartedActivity().getDataString());
        android.awaitRequest("EC1=-1&EC2=1&");

        // Registering a launcher activity for banner 4's package makes it count as installed. The
        // click then starts that activity, and the report carries a negative EC2.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName("ir.prisalix.connect", "ir.prisalix.connect.Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, main);
        strip._banners[4].getObject().performClick();
        android.settle();
        assertEquals(launcher, started.getNextStartedActivity().getComponent());
        android.awaitRequest("EC1=-1&EC2=-6&");

        // Market 2 switches the store links to a different URI scheme.
        ShootMergeUtils.settings._market = 2;
        strip._banners[1].getObject().performClick();
        android.settle();
        assertEquals("bazaar://details?id=Prisalix.Bulldozer", started.getNextStartedActivity().getDataString());
    }

    @Test
    public void theStripIsHiddenForStore3AndForStore11BeforeTheMarketDate() throws Exception {
        game g = android.play("TotalRun", "2");
        assertTrue(g._pauseform._moregamesbanner._getpanel().getVisible());
        // Visibility is decided when a pause form is built, so a new form is initialized after
        // each settings change.
        ShootMergeUtils.settings._market = 3;
        pauseform menu = new pauseform();
        menu._initialize(g.activityBA, game.getObject(), false);
        assertFalse(menu._moregamesbanner._getpanel().getVisible());
        ShootMergeUtils.settings._market = 11;
        ShootMergeUtils.settings._before_market_checking = true;
        menu = new pauseform();
        menu._initialize(g.activityBA, game.getObject(), false);
        assertFalse(menu._moregamesbanner._getpanel().getVisible());
    }
}
