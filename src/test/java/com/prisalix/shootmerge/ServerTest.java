/*
 * Checks the game's HTTP traffic against a StandInServer: the init-variable request and how its
 * comma-separated reply sets flags, the two country lookups, event requests with device fields,
 * crash reports, and jobs that get no answer. AppDriver.server() starts the server before the game
 * is launched with launchBehindCheck or play. Jobs finish off the test thread, so tests wait with
 * awaitRequest or awaitUntil before asserting. Job outcomes are read from the B4A log tag, whose
 * messages are counted.
 */
package com.prisalix.shootmerge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import standin.StandInServer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerTest {
    private final AppDriver android = new AppDriver();

    /**
     * Counts matches rather than testing for one, so tests can wait for a set number of finished
     * jobs.
     */
    private static long logged(String text) {
        return ShadowLog.getLogsForTag("B4A").stream().filter(l -> l.msg.contains(text)).count();
    }

    private static long requests(StandInServer server, String text) {
        return server.requests().stream().filter(r -> r.contains(text)).count();
    }

    /**
     * The request carries AppID, AppVer and AppStoreID. The reply "1,2,3.7,x,4,5" sets enabled,
     * the crash flag and Google_Safe4Kid 2, with 3.7 cut to 3 and x read as 0 in advtypes.
     */
    @Test
    public void initVariablesCarryTheAppIdsAndTheReplySetsFlagsAndCounters() throws Exception {
        StandInServer server = AppDriver.server();
        server.setInitVariable("1,2,3.7,x,4,5");
        android.launchBehindCheck();
        assertEquals("www.studio.example/Game/Report/InitVariable.aspx?AppID=10&AppVer=1&AppStoreID=11",
                android.awaitRequest("InitVariable.aspx"));
        variables settings = ShootMergeUtils.settings;
        android.awaitUntil("the reply applied", () -> settings._send_crash_log);
        assertTrue(settings._enabled);
        assertArrayEquals(new int[] {2, 3, 0, 4}, settings._advtypes);
        assertEquals(2, settings._google_safe4kid);

        // A two-entry reply breaks parsing with ArrayIndexOutOfBoundsException, which is logged;
        // the second entry still lands in advtypes[0] as 9, and the other values keep what the
        // first reply set.
        server.setInitVariable("0,9");
        ShootMergeUtils._get_init_variable(game.mostCurrent.activityBA);
        android.awaitUntil("the short reply logged", () -> logged("ArrayIndexOutOfBoundsException") > 0);
        assertArrayEquals(new int[] {9, 3, 0, 4}, settings._advtypes);
        assertTrue(settings._send_crash_log);
        assertEquals(2, settings._google_safe4kid);
    }

    /**
     * Both geo services are asked; the first reply with a code sets the country in upper case and
     * saves it. A later lookup that returns "fr" leaves DE in place.
     */
    @Test
    public void theFirstGeoReplyWithACodeSetsAndStoresTheCountry() throws Exception {
        StandInServer server = AppDriver.server();
        server.setCountry("de");
        android.launchBehindCheck();
        android.awaitRequest("api.myip.com/");
        android.awaitRequest("api.ip.sb/geoip");
        variables settings = ShootMergeUtils.settings;
        android.awaitUntil("both replies handled", () -> logged("JobName = Get_CountryCode, Success = true") == 2);
        assertEquals("DE", settings._countrycode);
        assertEquals("DE", android.savedSettings().getProperty("CountryCode"));

        server.setCountry("fr");
        ShootMergeUtils._get_countrycode(game.mostCurrent.activityBA);
        android.awaitUntil("both replies handled", () -> logged("JobName = Get_CountryCode, Success = true") == 4);
        assertEquals("DE", settings._countrycode);

        // A new process that finds a saved country sends events but asks no geo service.
        server.clear();
        AppDriver.newProcess().launchBehindCheck();
        android.awaitRequest("getdata.aspx");
        assertEquals(0, requests(server, "api."));
    }

    /**
     * The server's default geo reply has no code: both jobs succeed, yet the country stays "" in
     * memory and in the saved settings.
     */
    @Test
    public void aGeoReplyWithoutACodeChangesNothing() throws Exception {
        StandInServer server = AppDriver.server();
        android.launchBehindCheck();
        android.awaitUntil("both replies handled", () -> logged("JobName = Get_CountryCode, Success = true") == 2);
        assertEquals(2, requests(server, "api."));
        assertEquals("", ShootMergeUtils.settings._countrycode);
        assertEquals("", android.savedSettings().getProperty("CountryCode"));
    }

    /**
     * The event for the start carries EC2=70, the best score, with So=1 and Mu=0 from the saved
     * settings.
     */
    @Test
    public void eventsCarryTheDeviceFieldsUnlessTheMarketDateGateHolds() throws Exception {
        StandInServer server = AppDriver.server();
        Context context = RuntimeEnvironment.getApplication();
        // The operator name is trimmed, cut to ten characters and has spaces turned into dashes: "
        // My Mobile Operator " gives "My Mobile " and then "My-Mobile-". The 26-character id is
        // sent as its first 20.
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperatorName(" My Mobile Operator ");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef0123456789");
        android.play("TotalRun", "2", "BestScore", "70", "Sound", "1", "Music", "0");
        assertEquals("www.studio.example/Game/MergeBox/getdata.aspx?ID=0123456789abcdef0123&EC1=2&EC2=70"
                + "&AC=1&AV=35&OP=My-Mobile-&Sc=0&Mu=0&So=1&AS=11", android.awaitRequest("EC1=2&"));

        variables settings = ShootMergeUtils.settings;
        // With the market-date check on, event -3/1 is not sent while the country is unset, and
        // event -3/2 goes out once the country is IR.
        settings._before_market_checking = true;
        ShootMergeUtils._add_event_server(game.mostCurrent.activityBA, -3, 1);
        settings._countrycode = "IR";
        ShootMergeUtils._add_event_server(game.mostCurrent.activityBA, -3, 2);
        android.awaitRequest("EC1=-3&EC2=2&");
        assertEquals(0, requests(server, "EC1=-3&EC2=1&"));
    }

    /**
     * The sixth entry of the reply sets the crash flag. Sound 2 makes the sound button index -1
     * into a two-entry array, and the error is sent as a CrashLog with spaces as dashes and line
     * breaks as underscores; then the process is killed.
     */
    @Test
    public void anErrorOutOfASubIsReportedAndTheAppExitsWhenTheCrashFlagIsSet() throws Exception {
        StandInServer server = AppDriver.server();
        server.setInitVariable("0,0,0,0,0,1");
        game g = android.play("TotalRun", "2");
        android.awaitUntil("the crash flag set", () -> ShootMergeUtils.settings._send_crash_log);
        ShootMergeUtils.settings._sound = 2;
        g._pauseform._soundbutton.getObject().performClick();
        String report = android.awaitRequest("CrashLog");
        assertTrue(report, report.contains("&AI=10&VC=1&AV=35&AS=11&ST=java.lang.ArrayIndexOutOfBoundsException:-Index--1"
                + "-out-of-bounds-for-length-2__at-com.prisalix.shootmerge.pauseform._btnsound_click(pauseform.java:"));
        android.awaitUntil("the app exited", () -> ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Without the crash flag the same error escapes performClick, and no CrashLog request is sent.
     */
    @Test
    public void withoutTheCrashFlagTheErrorTakesItsDefaultCourse() throws Exception {
        StandInServer server = AppDriver.server();
        game g = android.play("TotalRun", "2");
        ShootMergeUtils.settings._sound = 2;
        assertThrows(RuntimeException.class, () -> g._pauseform._soundbutton.getObject().performClick());
        android.awaitRequest("EC1=2&");
        assertEquals(0, requests(server, "CrashLog"));
    }

    /**
     * With the server not answering, the event job ends with Success = false, the next log line
     * holds the java error, and the game activity keeps running.
     */
    @Test
    public void aJobWithNoAnswerEndsUnsuccessfulAndIsOnlyLogged() throws Exception {
        AppDriver.server().setAnswering(false);
        android.play("TotalRun", "2");
        android.awaitUntil("the event job failed", () -> logged("JobName = EventJob, Success = false") == 1);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("B4A");
        // Each failure line must be followed by its error line, so the error is logged right after
        // the job result.
        for (int i = 0; i < logs.size(); i++)
            if (logs.get(i).msg.equals("JobName = EventJob, Success = false"))
                assertTrue(logs.get(i + 1).msg, logs.get(i + 1).msg.startsWith("Error: java."));
        assertFalse(game.mostCurrent.isFinishing());
    }
}
