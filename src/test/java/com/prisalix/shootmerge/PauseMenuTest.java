/*
 * Checks the game screen's pause menu and the store, share, about and five-star actions it
 * reaches, by clicking views of the game and its pauseform. Results are read from view visibility,
 * saved settings, toasts, the activities the application was asked to start, and the requests sent
 * to the server, which AppDriver.server() starts in the tests that await them. Started intents
 * form a queue: nextStarted lets posted work run and then takes the oldest one, so each test reads
 * them in the order the clicks produced them, and null means nothing was started.
 */
package com.prisalix.shootmerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anywheresoftware.b4a.BA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PauseMenuTest {
    private final AppDriver android = new AppDriver();
    /**
     * Shadow of the application; it records each activity start so nextStarted can take them in
     * order.
     */
    private final ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
    private static final String PACKAGE = "com.prisalix.shootmerge";

    /**
     * performClick runs the view's click handler at once; work it posts still needs settle or
     * idleFor.
     */
    private static void click(anywheresoftware.b4a.objects.ViewWrapper<?> view) {
        view.getObject().performClick();
    }

    /**
     * Settling first ensures that intents started from posted work are already queued when read.
     */
    private Intent nextStarted() {
        android.settle();
        return started.getNextStartedActivity();
    }

    /**
     * The menu opens with the title label hidden and the more-games banner timer queued on
     * BA.handler; every way of closing it also removes that timer.
     */
    @Test
    public void pauseOpensTheMenuAndCloseOrTheBackgroundCloseIt() throws Exception {
        game g = android.play("TotalRun", "2", "SavedGame", AppDriver.board(new int[][] {{1}, {3}}));
        pauseform menu = g._pauseform;
        click(g._pausebutton);
        assertTrue(menu._basepanel.getVisible());
        assertFalse(menu._titlelabel.getVisible());
        assertTrue(BA.handler.hasCallbacks(menu._moregamesbanner._advtimer));
        click(menu._closebutton);
        assertFalse(menu._basepanel.getVisible());
        assertFalse(BA.handler.hasCallbacks(menu._moregamesbanner._advtimer));

        click(g._pausebutton);
        // A tap at 10,10 lands on the form itself and leaves the menu open; the tap at 5,200 lands
        // on the background outside the form and closes it.
        android.tap(menu._formpanel.getObject(), 10, 10);
        assertTrue(menu._basepanel.getVisible());
        android.tap(menu._basepanel.getObject(), 5, 200);
        assertFalse(menu._basepanel.getVisible());
        assertFalse(BA.handler.hasCallbacks(menu._moregamesbanner._advtimer));

        click(g._pausebutton);
        // New game closes the menu and empties the two-box board.
        click(menu._newgamebutton);
        android.settle();
        assertFalse(menu._basepanel.getVisible());
        assertEquals(0, g._boxes.getSize());
    }

    /**
     * The tap at half a cell right of the game panel's left edge shoots into the first column,
     * onto the 1 under the 2.
     */
    @Test
    public void aNewGameWhileAMergeChainWaitsLeavesTheBoardEmpty() throws Exception {
        game g = android.play("TotalRun", "2", "NextNumber", "1", "SavedGame", AppDriver.board(new int[][] {{2, 1}}));
        android.tap(g._bottompanel.getObject(), g._gamepanel.getLeft() + 0.5f * game._cellsize, 5);
        // 1 onto 1 is merged; the chain now waits before the 2 below joins it
        android.idleFor(900);
        // The new game starts while the chain's delayed step is still pending; 4000 ms lets that
        // step fire, and the board must stay empty afterwards.
        click(g._pausebutton);
        click(g._pauseform._newgamebutton);
        android.idleFor(4000);
        assertEquals(0, g._boxes.getSize());
    }

    /**
     * Each click flips Sound between 0 and 1, saves it at once and sets the button background to
     * the bitmap at that index of soundicons.
     */
    @Test
    public void soundFlipsTheSettingSavesItAndSwapsTheIcon() throws Exception {
        game g = android.play("TotalRun", "2", "Sound", "0");
        pauseform menu = g._pauseform;
        click(menu._soundbutton);
        assertEquals(1, ShootMergeUtils.settings._sound);
        assertEquals("1", android.savedSettings().getProperty("Sound"));
        assertSame(menu._soundicons[1].getObject(),
                ((BitmapDrawable) menu._soundbutton.getObject().getBackground()).getBitmap());
        click(menu._soundbutton);
        assertEquals("0", android.savedSettings().getProperty("Sound"));
        assertSame(menu._soundicons[0].getObject(),
                ((BitmapDrawable) menu._soundbutton.getObject().getBackground()).getBitmap());
    }

    /**
     * Clicks About and returns the alert it opens; the latest alert is the one just built, since
     * settle has run.
     */
    private AlertDialog about(game g) {
        click(g._pauseform._aboutbutton);
        android.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Settling after the click lets the started intent and the server request be queued before the
     * caller checks them.
     */
    private void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        android.settle();
    }

    /**
     * With TotalRun 5 the negative button reads "5 Star". Positive sends event -8/11 and opens a
     * mail chooser, negative sends -8/2 and opens the store review page, and neutral sends -8/13
     * and starts nothing.
     */
    @Test
    public void aboutShowsTheTextsAndEachAnswerLeadsItsWay() throws Exception {
        AppDriver.server();
        game g = android.play("TotalRun", "5");
        AlertDialog dialog = about(g);
        String message = shadowOf(dialog).getMessage().toString();
        // The message starts with texts 17, 18 and 19 of the settings, one per line, and ends with
        // the credit lines.
        assertTrue(message.startsWith(ShootMergeUtils.settings._texts[17] + "\n" + ShootMergeUtils.settings._texts[18]
                + "\n" + ShootMergeUtils.settings._texts[19]));
        assertTrue(message.endsWith("\n\nAlex Sample (2019)\ninfo@studio.example"));
        assertEquals("5 Star", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        answer(dialog, AlertDialog.BUTTON_POSITIVE);
        android.awaitRequest("EC1=-8&EC2=11&");
        Intent chooser = nextStarted();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@studio.example", mail.getDataString());

        answer(about(g), AlertDialog.BUTTON_NEGATIVE);
        android.awaitRequest("EC1=-8&EC2=2&");
        Intent review = nextStarted();
        assertEquals("market://details?id=" + PACKAGE, review.getDataString());
        assertEquals("com.android.vending", review.getPackage());

        answer(about(g), AlertDialog.BUTTON_NEUTRAL);
        android.awaitRequest("EC1=-8&EC2=13&");
        assertNull(nextStarted());
    }

    /**
     * With the "fa" qualifier and TotalRun 2, the five-star button is hidden and the positive
     * answer opens a tg: resolve link instead of mail.
     */
    @Test
    @Config(qualifiers = "fa")
    public void inPersianTheSuggestionGoesToTelegramAndNoFiveStarShowsBeforeSixRuns() throws Exception {
        game g = android.play("TotalRun", "2");
        AlertDialog dialog = about(g);
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        answer(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("tg://resolve?domain=SampleStudio", nextStarted().getDataString());
    }

    /**
     * The button shows with TotalRun 5 and Score 30000; either DontAsk5Star set to 1 or Score 300
     * hides it. A click sends event -6/6 and opens the review page.
     */
    @Test
    public void fiveStarsShowsInBaseModeUntilTurnedOffAndOpensTheReviewPage() throws Exception {
        AppDriver.server();
        String board = AppDriver.board(new int[][] {{1}});
        game g = android.play("TotalRun", "5", "Score", "30000", "SavedGame", board);
        pauseform menu = g._pauseform;
        assertTrue(menu._fivestarbutton.getVisible());
        click(menu._fivestarbutton);
        android.awaitRequest("EC1=-6&EC2=6&");
        assertEquals("market://details?id=" + PACKAGE, nextStarted().getDataString());

        // Each relaunch uses a new driver with the same board, so only the one changed setting
        // differs.
        g = new AppDriver().play("TotalRun", "5", "Score", "30000", "SavedGame", board, "DontAsk5Star", "1");
        assertFalse(g._pauseform._fivestarbutton.getVisible());
        g = new AppDriver().play("TotalRun", "5", "Score", "300", "SavedGame", board);
        assertFalse(g._pauseform._fivestarbutton.getVisible());
    }

    /**
     * Share closes the menu, writes a capture to files/shared/base.png and offers it through a
     * chooser, with the score grouped as 1,234 and the file given as a content URI under the app's
     * provider. It then sends event -12 with the score.
     */
    @Test
    public void shareCapturesTheScreenAndOffersItWithTheScoreAndLink() throws Exception {
        AppDriver.server();
        game g = android.play("TotalRun", "2", "Score", "1234", "SavedGame", AppDriver.board(new int[][] {{1}}));
        click(g._pausebutton);
        click(g._pauseform._sharebutton);
        android.settle();
        assertFalse(g._pauseform._basepanel.getVisible());
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared/base.png");
        assertTrue(png.length() > 0);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I have achieved a score of 1,234  on MergeBox. Think you can beat my score?\n"
                + "https://studio.example/game/mergebox2.html", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://" + PACKAGE + ".provider/files/shared/base.png"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        android.awaitRequest("EC1=-12&EC2=1234&");
    }

    @Test
    public void shareFallsBackToTheStoreLinkWhenCapturingFailsOrForStore3BeforeTheMarketDate() throws Exception {
        AppDriver.server();
        // A plain file named "shared" takes the place of the capture folder, so capturing fails;
        // the text then becomes "Email" and the store link, and the event is -13/0.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared").createNewFile();
        game g = android.play("TotalRun", "2");
        click(g._pauseform._sharebutton);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Email\nhttps://play.google.com/store/apps/details?id=" + PACKAGE, share.getStringExtra(Intent.EXTRA_TEXT));
        android.awaitRequest("EC1=-13&EC2=0&");

        // Store code 3 with the market-date check on switches the link; the handler is called
        // directly, since the menu is not open.
        ShootMergeUtils.settings._market = 3;
        ShootMergeUtils.settings._before_market_checking = true;
        game.mostCurrent._btnshare_click();
        share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Email\nhttps://www.charkhoneh.com/content/YOUR_CONTENT_ID", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void leaderboardAndMoreGamesReachTheirTargets() throws Exception {
        AppDriver.server();
        game g = android.play("TotalRun", "2", "BestScore", "77");
        click(g._pausebutton);
        click(g._pauseform._leaderboardbutton);
        assertFalse(g._pauseform._basepanel.getVisible());
        android.idleFor(900);
        android.awaitRequest("EC1=-4&EC2=77&");

        click(g._pauseform._moregamesbutton);
        Intent developer = nextStarted();
        assertEquals("market://search?q=pub:SampleStudio", developer.getDataString());
        android.awaitRequest("EC1=-2&EC2=0&");
    }

    /**
     * Each store code maps to its own review URI, shown in reviews. Once starts must resolve, a
     * missing store app makes openStorePage open the web page instead.
     */
    @Test
    public void storePagesFollowTheStoreCodeAndFallBackToTheWebWhenTheStoreAppIsMissing() throws Exception {
        game g = android.play("TotalRun", "2");
        anywheresoftware.b4a.BA ba = g.activityBA;
        // Pairs of store code and the review URI expected for it; the code is also the assert
        // message, so a failure names the store.
        String[][] reviews = {{"11", "market://details?id=" + PACKAGE}, {"1", "bazaar://details?id=" + PACKAGE},
                {"2", "myket://comment/#Intent;scheme=comment;package=" + PACKAGE + ";end"},
                {"3", "jhoobin://comment?q=" + PACKAGE}, {"4", "iranapps://app/" + PACKAGE + "?a=comment&r=5"},
                {"5", "cando://reviews?id=" + PACKAGE}, {"6", "market://rate?id=" + PACKAGE},
                {"8", "amzn://apps/android?p=" + PACKAGE}};
        for (String[] review : reviews) {
            ShootMergeUtils.openStorePage(ba, Integer.parseInt(review[0]), PACKAGE, 1);
            assertEquals(review[0], review[1], nextStarted().getDataString());
        }

        // With activity checking on, a start must resolve to a registered activity; only a browser
        // for https view intents is registered, so store schemes fail and the web fallback is
        // used.
        started.checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        // Code 11 falls back to the web store page and shows one toast.
        ShootMergeUtils.openStorePage(ba, 11, PACKAGE, 1);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("https://play.google.com/store/apps/details?id=" + PACKAGE, nextStarted().getDataString());
        // Code 2 with 0 as the last argument falls back to that store's web page.
        ShootMergeUtils.openStorePage(ba, 2, PACKAGE, 0);
        assertEquals("https://cafebazaar.ir/app/" + PACKAGE, nextStarted().getDataString());
    }

    /**
     * The title is found by its "Merge Box" text among the header's children. The toast shows
     * TotalRun 3, one more than the saved 2 because of this launch, together with store code 11
     * and the saved country code.
     */
    @Test
    public void aLongPressOnTheTitleShowsTheRunCountStoreCountersAndCountry() throws Exception {
        game g = android.play("TotalRun", "2", "CountryCode", "DE");
        ViewGroup header = g._headerpanel.getObject();
        View title = null;
        for (int i = 0; i < header.getChildCount(); i++)
            if (header.getChildAt(i) instanceof TextView && "Merge Box".equals(((TextView) header.getChildAt(i)).getText().toString()))
                title = header.getChildAt(i);
        // If no child matched, title is still null here and the test fails with an exception.
        title.performLongClick();
        assertEquals("TotalRun: 3 - AppStore: 11 - AdvType: 0.0.0.0 - CC: DE", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Finishing the game activity empties the driver's stack and sets _close_main_module.
     */
    @Test
    public void mainFinishesOnceThePlayerHasClosedTheGame() throws Exception {
        android.play("TotalRun", "2");
        android.top().get().finish();
        android.settle();
        assertTrue(android.stack.isEmpty());
        assertTrue(ShootMergeUtils._close_main_module);
    }
}
