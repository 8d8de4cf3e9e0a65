/*
 * Stand-in for the toolkit runtime's service helper and its starter hand-over: an activity that
 * starts before the starter service has been created waits with its first layout until the
 * starter's onCreate has run.
 */
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

import java.util.ArrayList;

public class ServiceHelper {
    private final Service service;

    public ServiceHelper(Service service) {
        this.service = service;
    }

    public static void init() {
        // Services here are started with plain startService, never in the foreground, so there is
        // no notification channel to prepare.
        BA.LogInfo("Service helper ready.");
    }

    public void StopAutomaticForeground() {
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    public static class StarterHelper {
        private static final ArrayList<Runnable> waitingForStarter = new ArrayList<Runnable>();
        private static boolean starterCreated;
        private static int queuedStarts;

        /**
         * True when the starter already runs, so the activity goes on at once. Otherwise the
         * starter is started and the activity's layout runnable waits for it.
         */
        public static boolean startFromActivity(Activity activity, BA processBA, Runnable waitForLayout, boolean isService) {
            if (starterCreated)
                return true;
            waitingForStarter.add(waitForLayout);
            activity.startService(new Intent(activity, starterClass(activity)));
            return false;
        }

        private static Class<?> starterClass(Context context) {
            try {
                return Class.forName(context.getPackageName() + ".starter");
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        /** Called at the end of the starter's onCreate: the waiting activities go on. */
        public static void runWaitForLayouts() {
            starterCreated = true;
            for (Runnable r : waitingForStarter)
                BA.handler.post(r);
            waitingForStarter.clear();
        }

        /** Runs the start now, unless the starter is not created yet or earlier starts are still queued. */
        public static boolean onStartCommand(BA processBA, Runnable handleStart) {
            if (!starterCreated || queuedStarts > 0)
                return false;
            handleStart.run();
            return true;
        }

        public static void addWaitForLayout(Runnable r) {
            queuedStarts++;
            if (starterCreated)
                BA.handler.post(r);
            else
                waitingForStarter.add(r);
        }

        public static void removeWaitForLayout() {
            queuedStarts--;
        }

        public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA processBA) {
            IntentWrapper iw = new IntentWrapper();
            Intent inner = intent == null ? null : (Intent) intent.getParcelableExtra("b4a_internal_intent");
            iw.setObject(inner != null ? inner : intent);
            return iw;
        }

        public static void startServiceFromReceiver(Context context, Intent intent, boolean foreground, Class<?> baClass) {
            context.startService(intent);
        }
    }
}
