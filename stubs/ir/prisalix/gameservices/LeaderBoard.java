/*
 * Plain stand-in for the outside sign-in and leaderboard service. No sign-in is ever real: the
 * device has an account only when a test sets one with setDeviceAccount. The stand-in keeps its
 * state from the calls it gets, as the service does across starts of the app (signed in or not,
 * the best score submitted per leaderboard id), and the view each instance last showed; it answers
 * each call later on the main thread through the listener.
 */
package ir.prisalix.gameservices;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class LeaderBoard {
    public static final int SIGN_IN_REQUIRED = 4;
    private static String deviceAccount;
    private static String account;
    private static final HashMap<String, Long> bestScores = new HashMap<String, Long>();

    public interface MyListener {
        void onSilentSignInFailed(int code, String message);

        void onSilentSignInDone(String account);

        void onSignOutDone(boolean signedOut);

        void onLBSubmitFailed(int code, String message);

        void onLBSubmitDone(String leaderboardId);

        void onLBShowFailed(int code, String message);

        void onLBAllFailed(int code, String message);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MyListener listener;
    private String shown;

    public LeaderBoard(Context context, Activity activity, boolean debug) {
    }

    /** A new device that offers this account to sign in with (null for none), signed out, with empty leaderboards. */
    public static void setDeviceAccount(String offered) {
        deviceAccount = offered;
        account = null;
        bestScores.clear();
    }

    public void setMyListener(MyListener listener) {
        this.listener = listener;
    }

    public boolean isSignedIn2() {
        return account != null;
    }

    public static Long getBestScore(String leaderboardId) {
        return bestScores.get(leaderboardId);
    }

    /** The leaderboard id last shown, or "all". */
    public String getShown() {
        return shown;
    }

    private void answer(Runnable r) {
        handler.post(r);
    }

    public void SignIn(boolean showUI) {
        account = deviceAccount;
        final String signedIn = account;
        answer(new Runnable() {
            public void run() {
                if (signedIn == null)
                    listener.onSilentSignInFailed(SIGN_IN_REQUIRED, "No account on this device");
                else
                    listener.onSilentSignInDone(signedIn);
            }
        });
    }

    public void SignOut() {
        final boolean wasSignedIn = account != null;
        account = null;
        answer(new Runnable() {
            public void run() {
                listener.onSignOutDone(wasSignedIn);
            }
        });
    }

    public void SubmitScore(final String leaderboardId, long score) {
        final boolean signedIn = account != null;
        if (signedIn && (bestScores.get(leaderboardId) == null || bestScores.get(leaderboardId) < score))
            bestScores.put(leaderboardId, score);
        answer(new Runnable() {
            public void run() {
                if (signedIn)
                    listener.onLBSubmitDone(leaderboardId);
                else
                    listener.onLBSubmitFailed(SIGN_IN_REQUIRED, "Not signed in");
            }
        });
    }

    public void ShowLeaderBoard(String leaderboardId) {
        final boolean signedIn = account != null;
        if (signedIn)
            shown = leaderboardId;
        answer(new Runnable() {
            public void run() {
                if (!signedIn)
                    listener.onLBShowFailed(SIGN_IN_REQUIRED, "Not signed in");
            }
        });
    }

    public void ShowAllLeaderBoards() {
        final boolean signedIn = account != null;
        if (signedIn)
            shown = "all";
        answer(new Runnable() {
            public void run() {
                if (!signedIn)
                    listener.onLBAllFailed(SIGN_IN_REQUIRED, "Not signed in");
            }
        });
    }
}
