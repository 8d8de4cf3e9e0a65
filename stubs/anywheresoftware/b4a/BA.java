/*
 * Stand-in for the toolkit runtime's core (BA), written for this project from its callers.
 * A BA is the runtime state of one module: the process-level BA of an activity or service,
 * an activity's own BA (with its root layout), or the BA of a class instance. It finds a
 * module's subs by name (methods named "_name"), raises events on the main thread, resumes
 * resumable subs and hands an exception thrown out of a sub to the starter's application_error.
 */
package anywheresoftware.b4a;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import anywheresoftware.b4a.objects.B4AException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BA {
    public static Context applicationContext;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Locale cul = Locale.US;
    public static final ThreadLocal<Object> senderHolder = new ThreadLocal<Object>();

    public final Context context;
    public final BALayout vg;
    public final BA processBA;
    public final SharedProcessBA sharedProcessBA;
    public Activity activity;
    public Service service;
    public HashMap<String, Method> htSubs;
    private final Object eventsTarget;
    private final String className;
    private Exception lastException;
    private final HashMap<String, ArrayList<ResumableSub>> waitingSubs = new HashMap<String, ArrayList<ResumableSub>>();

    /** State shared by a module's process BA, its activity BA and the classes made from them. */
    public static class SharedProcessBA {
        public WeakReference<BA> activityBA;
        boolean activityPaused = true;
    }

    /** The BA of an activity or service module; processBA is null for the process-level one. */
    public BA(Context context, BALayout vg, BA processBA, String packageName, String className) {
        this.context = context;
        this.vg = vg;
        this.processBA = processBA;
        this.sharedProcessBA = processBA == null ? new SharedProcessBA() : processBA.sharedProcessBA;
        this.eventsTarget = null;
        this.className = className;
        if (context instanceof Activity)
            activity = (Activity) context;
        if (context instanceof Service)
            service = (Service) context;
        applicationContext = context.getApplicationContext();
    }

    /** The BA of a class instance; its events run on that instance. */
    public BA(BA parent, Object eventsTarget, HashMap<String, Method> htSubs, String className) {
        this.context = parent.context;
        this.vg = parent.vg;
        this.activity = parent.activity;
        this.processBA = parent.processBA == null ? parent : parent.processBA;
        this.sharedProcessBA = parent.sharedProcessBA;
        this.eventsTarget = eventsTarget;
        this.htSubs = htSubs;
        this.className = className;
    }

    public interface IterableList {
        int getSize();

        Object Get(int index);
    }

    public interface SubDelegator {
        Object SubNotFound = new Object();

        Object callSub(String sub, Object sender, Object[] args) throws Exception;
    }

    /** A sub that can pause (Sleep, WaitFor) and later go on from its state. */
    public abstract static class ResumableSub {
        public int state;
        ResumableSub completeWaiter;
        BA completeWaiterBA;

        public abstract void resume(BA ba, Object[] result) throws Exception;
    }

    public static void LogInfo(String message) {
        Log.i("B4A", message);
    }

    public static boolean isShellModeRuntimeCheck(BA ba) {
        // Subs always run here as compiled Java; the interactive shell of the toolkit's IDE is
        // never attached.
        return false;
    }

    /** The module whose subs this BA raises: an activity BA raises those of its process BA. */
    private BA owner() {
        return eventsTarget == null && processBA != null ? processBA : this;
    }

    public void loadHtSubs(Class<?> cls) {
        htSubs = new HashMap<String, Method>();
        for (Method m : cls.getMethods()) {
            if (m.getName().startsWith("_"))
                htSubs.put(m.getName().substring(1).toLowerCase(cul), m);
        }
    }

    public boolean subExists(String sub) {
        BA owner = owner();
        return owner.htSubs != null && owner.htSubs.containsKey(sub.toLowerCase(cul));
    }

    /** The BA of the activity on screen for this module, or this BA when there is none. */
    public BA getActivityBA() {
        if (vg != null)
            return this;
        BA a = sharedProcessBA.activityBA == null ? null : sharedProcessBA.activityBA.get();
        return a == null ? this : a;
    }

    public void setActivityPaused(boolean paused) {
        sharedProcessBA.activityPaused = paused;
    }

    public boolean isActivityPaused() {
        return sharedProcessBA.activityPaused;
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    /**
     * Resumes a sub that waits for this event, or else calls the module's sub of that name. An
     * event that is not allowed during pause is dropped while the activity is paused.
     */
    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub,
                              Object... params) {
        if (!allowDuringPause && isActivityPaused())
            return null;
        event = event.toLowerCase(cul);
        ArrayList<ResumableSub> waiting = waitingSubs.get(event);
        if (waiting != null && !waiting.isEmpty()) {
            resumeSub(waiting.remove(0), this, params);
            return null;
        }
        BA owner = owner();
        Method m = owner.htSubs == null ? null : owner.htSubs.get(event);
        if (m == null) {
            if (throwErrorIfMissingSub)
                throw new RuntimeException("Sub " + event + " was not found in " + className + ".");
            return null;
        }
        Object previousSender = senderHolder.get();
        senderHolder.set(sender);
        try {
            return m.invoke(owner.eventsTarget, params == null ? new Object[0] : params);
        } catch (InvocationTargetException e) {
            handleUncaught(e.getCause());
            return null;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            senderHolder.set(previousSender);
        }
    }

    public void raiseEventFromUI(final Object sender, final String event, final Object... params) {
        handler.post(new Runnable() {
            public void run() {
                raiseEvent(sender, event, params);
            }
        });
    }

    public void raiseEventFromDifferentThread(final Object sender, Object container, int taskId, final String event,
                                              final boolean throwErrorIfMissingSub, final Object[] params) {
        handler.post(new Runnable() {
            public void run() {
                raiseEvent2(sender, false, event, throwErrorIfMissingSub, params);
            }
        });
    }

    /** Runs a module's inline hook (a sub named after the hook) and returns whether it handled it. */
    public boolean runHook(String hook, Object target, Object[] args) {
        BA owner = owner();
        Method m = owner.htSubs == null ? null : owner.htSubs.get(hook);
        int count = args == null ? 0 : args.length;
        if (m == null || m.getParameterTypes().length != count)
            return false;
        try {
            return Boolean.TRUE.equals(m.invoke(owner.eventsTarget, args == null ? new Object[0] : args));
        } catch (Exception e) {
            handleUncaught(e instanceof InvocationTargetException ? e.getCause() : e);
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No module here starts an activity for a result, so there is no waiting caller to hand it to.
        LogInfo("Activity result " + requestCode + " (" + resultCode + ") has no waiting caller.");
    }

    /** Registers a resumable sub to go on when this BA raises the event. */
    public void waitFor(String event, ResumableSub rs) {
        event = event.toLowerCase(cul);
        ArrayList<ResumableSub> list = waitingSubs.get(event);
        if (list == null)
            waitingSubs.put(event, list = new ArrayList<ResumableSub>());
        list.add(rs);
    }

    public static void resumeSub(ResumableSub rs, BA ba, Object[] result) {
        try {
            rs.resume(ba, result);
        } catch (Throwable e) {
            handleUncaught(e);
        }
    }

    /** Makes waiter go on, on ba, with the value that awaited returns (Common.WaitFor "complete"). */
    public static void setCompleteWaiter(ResumableSub awaited, ResumableSub waiter, BA ba) {
        awaited.completeWaiter = waiter;
        awaited.completeWaiterBA = ba;
    }

    public static void complete(ResumableSub rs, Object value) {
        ResumableSub waiter = rs.completeWaiter;
        rs.completeWaiter = null;
        if (waiter != null)
            resumeSub(waiter, rs.completeWaiterBA, new Object[] {value});
    }

    public void setLastException(Exception e) {
        (processBA == null ? this : processBA).lastException = e;
    }

    public Exception getLastException() {
        return (processBA == null ? this : processBA).lastException;
    }

    private static final class UncaughtError extends RuntimeException {
        UncaughtError(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Hands an exception thrown out of a sub to the starter's application_error. When that sub
     * returns true, or cannot take it, the exception takes its default course and is rethrown.
     */
    public static void handleUncaught(Throwable e) {
        if (e instanceof UncaughtError)
            throw (UncaughtError) e;
        boolean defaultCourse = true;
        try {
            Method m = Class.forName(applicationContext.getPackageName() + ".starter")
                    .getMethod("_application_error", B4AException.class, String.class);
            B4AException error = new B4AException();
            error.setObject(e);
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            defaultCourse = (Boolean) m.invoke(null, error, trace.toString());
        } catch (Exception handlerFailed) {
            Log.e("B4A", "application_error could not take the error", handlerFailed);
        }
        if (defaultCourse)
            throw new UncaughtError(e);
        Log.e("B4A", "Error handed to application_error", e);
    }

    public static String ObjectToString(Object o) {
        if (o instanceof Double || o instanceof Float)
            return NumberToString(((Number) o).doubleValue());
        return String.valueOf(o);
    }

    public static CharSequence ObjectToCharSequence(Object o) {
        return o instanceof CharSequence ? (CharSequence) o : ObjectToString(o);
    }

    public static double ObjectToNumber(Object o) {
        if (o instanceof Number)
            return ((Number) o).doubleValue();
        if (o instanceof Character)
            return (Character) o;
        return Double.parseDouble(String.valueOf(o).trim());
    }

    public static long ObjectToLongNumber(Object o) {
        if (o instanceof Number)
            return ((Number) o).longValue();
        return (long) ObjectToNumber(o);
    }

    public static boolean ObjectToBoolean(Object o) {
        if (o instanceof Boolean)
            return (Boolean) o;
        return Boolean.parseBoolean(String.valueOf(o).trim());
    }

    /** Whole numbers are written without a decimal part: 4.0 becomes "4". */
    public static String NumberToString(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15)
            return Long.toString((long) d);
        return Double.toString(d);
    }

    public static String NumberToString(float f) {
        return NumberToString((double) f);
    }

    public static String NumberToString(int i) {
        return Integer.toString(i);
    }

    public static String NumberToString(long l) {
        return Long.toString(l);
    }

    /** The index of the first value equal to o, numbers compared by value; -1 when none is. */
    public static int switchObjectToInt(Object o, Object... values) {
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (o instanceof Number && v instanceof Number ? ((Number) o).doubleValue() == ((Number) v).doubleValue()
                    : o == v || (o != null && o.equals(v)))
                return i;
        }
        return -1;
    }

    public static <T extends Enum<T>> T getEnumFromString(Class<T> cls, String name) {
        return Enum.valueOf(cls, name);
    }

    public static boolean fastSubCompare(String sub, String upperCaseName) {
        return sub.equalsIgnoreCase(upperCaseName);
    }
}
