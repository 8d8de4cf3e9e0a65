/*
 * Drives the game with AppDriver under Robolectric and checks how its leaderboard helper signs in,
 * submits scores, shows boards and recovers from failed shows. Each test launches the game with
 * saved settings given as key and value pairs. It then reads the helper's failure state, the
 * LeaderBoard object's recorded best scores and shown board, messages under the B4A log tag, or
 * the latest dialog. Time moves only through idleFor, settle and resume, so each assert must
 * follow enough idle time for the posted work it depends on.
 */
package com.prisalix.shootmerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.telephony.TelephonyManager;

import ir.prisalix.gameservices.LeaderBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaderboardTest {
    /**
     * Leaderboard ids as the LeaderBoard object records them. The save test shows BestScore being
     * submitted under SCORE and M_no under MILLION, and a show by the name "Score" is recorded as
     * SCORE.
     */
    private static final String SCORE = "CgkIiMmBpvgKEAIQAA";
    private static final String MILLION = "CgkIiMmBpvgKEAIQAQ";
    /**
     * One driver per test instance; tests that need a separate launch build a new AppDriver or
     * call AppDriver.newProcess.
     */
    private final AppDriver android = new AppDriver();

    /**
     * Unwraps the helper's wrapped leaderboard object so tests can read its sign-in state and the
     * board it last showed.
     */
    private static LeaderBoard service(game g) {
        return (LeaderBoard) g._leaderboardhelper._leaderboardobject.getObject();
    }

    /**
     * Matches substrings, so a prefix such as "onLBShowFailed" is enough.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("B4A").stream().anyMatch(l -> l.msg.contains(text));
    }

    /** The device has an address and mobile data. */
    private static void networkUp() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        LinkProperties lp = new LinkProperties();
        lp.addLinkAddress(new LinkAddress("10.0.2.15/24"));
        // Without an address and connected data the game treats the device as offline, as the
        // no-network test relies on.
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
        shadowOf(context.getSystemService(TelephonyManager.class)).setDataState(TelephonyManager.DATA_CONNECTED);
    }

    /**
     * Pauses then resumes the top activity, so resume-time handling of a failed show runs; 1500 ms
     * lets that work finish before asserts.
     */
    private void resume() {
        android.top().pause().resume();
        android.idleFor(1500);
    }

    /**
     * SignInRefuseNo of 1 still allows the silent sign-in at start, but a value of 2 does not,
     * even with a device account present.
     */
    @Test
    public void theGameSignsInAtStartWhileTheUserHasNotRefusedTwice() throws Exception {
        // The account must be set before play so the silent sign-in that start triggers returns
        // it.
        LeaderBoard.setDeviceAccount("player@example.org");
        game g = android.play("TotalRun", "2", "SignInRefuseNo", "1");
        assertTrue(service(g).isSignedIn2());
        assertTrue(logged("onSilentSignInDone - player@example.org"));

        // A launch in a new process finds the earlier sign-in and logs that it did.
        AppDriver.newProcess().play("TotalRun", "2");
        assertTrue(logged("SignedIn from before."));

        LeaderBoard.setDeviceAccount("player@example.org");
        g = new AppDriver().play("TotalRun", "2", "SignInRefuseNo", "2");
        assertFalse(service(g).isSignedIn2());
    }

    /**
     * Pausing saves, and the save submits BestScore 4096 to SCORE and M_no 3 to MILLION; 100 ms
     * idle lets both submits finish.
     */
    @Test
    public void everySaveSubmitsTheBestScoreAndTheCountOf20s() throws Exception {
        LeaderBoard.setDeviceAccount("player@example.org");
        game g = android.play("TotalRun", "2", "BestScore", "4096", "M_no", "3", "Score", "10",
                "SavedGame", AppDriver.board(new int[][] {{1}}));
        android.top().pause();
        android.idleFor(100);
        assertEquals(Long.valueOf(4096), LeaderBoard.getBestScore(SCORE));
        assertEquals(Long.valueOf(3), LeaderBoard.getBestScore(MILLION));
        assertTrue(logged("onLBSubmitDone - " + MILLION));

        // A name the helper does not know, such as "Weekly", produces an error alert instead of a
        // recorded score.
        g._leaderboardhelper._submitscore("Weekly", 5);
        android.settle();
        assertEquals("Internal Error: Invalid Leaderboard Name",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * The button first shows a "Please wait" progress dialog and submits the best score; after 100
     * ms the score 512 is recorded but no board is shown yet, and after 800 ms more the dialog is
     * gone and all boards are shown.
     */
    @Test
    public void theLeaderboardButtonWaitsSubmitsAndShowsAllLeaderboards() throws Exception {
        AppDriver.server();
        LeaderBoard.setDeviceAccount("player@example.org");
        game g = android.play("TotalRun", "2", "BestScore", "512");
        g._leaderboardbutton.getObject().performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        assertEquals("Please wait", shadowOf((ProgressDialog) wait).getMessage().toString());
        android.idleFor(100);
        assertEquals(Long.valueOf(512), LeaderBoard.getBestScore(SCORE));
        assertNull(service(g).getShown());
        android.idleFor(800);
        assertFalse(wait.isShowing());
        assertEquals("all", service(g).getShown());
        // The button click also sends a server event with EC1=-4 and the best score as EC2.
        android.awaitRequest("EC1=-4&EC2=512&");
    }

    /**
     * Showing while signed out fails; the helper then signs in silently and remembers what to
     * show: 1 for one board, 2 for all boards.
     */
    @Test
    public void aFailedShowSignsInSilentlyAndIsShownAgainOnResume() throws Exception {
        LeaderBoard.setDeviceAccount("player@example.org");
        game g = android.play("TotalRun", "2");
        g._leaderboardhelper._signout();
        g._leaderboardhelper._showleaderboard("Score");
        android.idleFor(100);
        assertTrue(logged("onLBShowFailed"));
        assertEquals(1, g._leaderboardhelper._failurestate);
        assertTrue(service(g).isSignedIn2());
        // On resume the remembered board is shown and the state goes back to 0.
        resume();
        assertEquals(SCORE, service(g).getShown());
        assertEquals(0, g._leaderboardhelper._failurestate);

        g._leaderboardhelper._signout();
        g._leaderboardbutton.getObject().performClick();
        android.idleFor(1000);
        // The button shows all boards, so its failure is recorded as 2.
        assertEquals(2, g._leaderboardhelper._failurestate);
        resume();
        assertEquals("all", service(g).getShown());
    }

    /**
     * No network is set up here, so the show fails with state 2; the resume reports a connection
     * error instead of showing, and clears the state.
     */
    @Test
    public void withoutNetworkTheResumeShowsTheConnectionError() throws Exception {
        game g = android.play("TotalRun", "2");
        g._leaderboardhelper._showallleaderboards();
        android.idleFor(100);
        assertEquals(2, g._leaderboardhelper._failurestate);
        resume();
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection to Leaderboard service Failed, Check your internet connection.",
                shadowOf(box).getMessage().toString());
        assertEquals(0, g._leaderboardhelper._failurestate);
    }

    /**
     * Starting at 0, a resume with the network up and no sign-in raises SignInRefuseNo to 1; the
     * second resume in the same run leaves it at 1.
     */
    @Test
    public void aUserWhoStaysSignedOutWithTheNetworkUpCountsAsARefusal() throws Exception {
        networkUp();
        android.play("TotalRun", "2", "SignInRefuseNo", "0");
        resume();
        assertEquals("1", android.savedSettings().getProperty("SignInRefuseNo"));
        resume();
        assertEquals("1", android.savedSettings().getProperty("SignInRefuseNo"));
    }

    /**
     * An event name that none of the callback's cases handle is shown as an alert with just that
     * name; its arguments do not appear.
     */
    @Test
    public void aListenerCallTheSwitchDoesNotKnowShowsItsName() throws Exception {
        game g = android.play("TotalRun", "2");
        g._leaderboardhelper._callback_event("onLBLoadFailed", new Object[] {3, "gone"});
        android.settle();
        assertEquals("onLBLoadFailed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
