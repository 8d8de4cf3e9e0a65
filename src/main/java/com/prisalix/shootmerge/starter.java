/*
 * Runs as the app's starter Android service: it builds the process-wide BA runtime on first
 * creation, forwards each start request to the "service_start" handler, and processes finished
 * HTTP jobs. Broadcasts reach it through the nested receiver, which restarts the service with the
 * original intent attached. The static handlers reach the running instance through mostCurrent, so
 * they depend on onCreate having run first. Completed jobs write into the shared settings object:
 * ad values and flags from Init_Variable, and the country code from Get_CountryCode.
 */
package com.prisalix.shootmerge;

import anywheresoftware.b4a.BA;

public class starter extends  android.app.Service{
	/**
	 * Wraps each broadcast as the "b4a_internal_intent" extra of an explicit intent for this
	 * service. A null broadcast intent starts the service with no extra.
	 */
	public static class starter_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
            BA.LogInfo("** Receiver (starter) OnReceive **");
			android.content.Intent in = new android.content.Intent(context, starter.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
            anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver(context, in, true, BA.class);
		}

	}
    /**
     * Set in every onCreate; the static event handlers below read _globals and _service through
     * it.
     */
    static starter mostCurrent;
	/**
	 * Static, so it outlives a single service instance; onCreate builds it only while it is still
	 * null.
	 */
	public static BA processBA;
    private anywheresoftware.b4a.objects.ServiceHelper _service;
     /**
      * Used by _jobdone when it stops this service.
      */
     public static Class<?> getObject() {
		return starter.class;
	}
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // Guards one-time process setup, so a recreated service reuses the existing runtime and
        // globals.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "com.prisalix.shootmerge", "com.prisalix.shootmerge.starter");
            if (BA.isShellModeRuntimeCheck(processBA)) {
			    processBA.raiseEvent2(null, true, "SHELL", false);
		    }
            try {
                // Resolves the main class from the package name; any failure is rethrown unchecked
                // and aborts service creation.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Fills htSubs, which handleStart searches for "service_start".
            processBA.loadHtSubs(this.getClass());
            anywheresoftware.b4a.objects.ServiceHelper.init();
        }
        // A new helper is made for each instance, after processBA is known to exist.
        _service = new anywheresoftware.b4a.objects.ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "com.prisalix.shootmerge.starter", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        processBA.setActivityPaused(false);
        BA.LogInfo("*** Service (starter) Create ***");
        processBA.raiseEvent(null, "service_create");
        processBA.runHook("oncreate", this, null);
        anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.runWaitForLayouts();
    }
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		// Delegates to onStartCommand with zero flags and startId.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// If the helper returns false, the start is queued through addWaitForLayout instead.
    	if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
			;
		else {
			// The queued runnable raises service_create again before the start handler, then
			// removes its own wait entry.
			anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (starter) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
        }
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// Android will not recreate the service on its own after killing it.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
	public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Forwards to the service_taskremoved handler.
        processBA.raiseEvent(null, "service_taskremoved");
    }
    /**
     * Raises nothing when no "service_start" handler is registered; a handler with parameters
     * receives the start intent wrapped by the helper.
     */
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (starter) Start **");
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    		    processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
                processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
    
	@Override
	public void onDestroy() {
        super.onDestroy();
        // Only logs; processBA and mostCurrent stay set.
        BA.LogInfo("** Service (starter) Destroy (ignored)**");
    }

	@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}public anywheresoftware.b4a.keywords.Common __c = null;
public com.prisalix.shootmerge.main _main = null;
public com.prisalix.shootmerge.game _game = null;
public com.prisalix.shootmerge.ShootMergeUtils _globals = null;
public com.prisalix.shootmerge.httputils2service _httputilsservice = null;
/**
 * Returns true only when crash-log sending is off.
 */
public static boolean  _application_error(anywheresoftware.b4a.objects.B4AException _error,String _statement) throws Exception{
boolean _result = false;
// _send_crash_log comes from bit 0 of the Init_Variable response. When it is set, the crash log is
// sent and false is returned.
if (mostCurrent._globals.settings._send_crash_log==anywheresoftware.b4a.keywords.Common.True) { 
mostCurrent._globals.sendCrashLog(processBA,_statement);
 }else {
_result = anywheresoftware.b4a.keywords.Common.True;
 };
return _result;
}
/**
 * Maps the job name to cases 0–3; any other name matches no case and falls through to the final
 * Release.
 */
public static String  _jobdone(com.prisalix.shootmerge.httpjob _job) throws Exception{
String _res = "";
// Stopping the service does not end this call; the job is still handled below.
if (mostCurrent._globals._kill_starter_service) { 
anywheresoftware.b4a.keywords.Common.StopService(processBA,starter.getObject());};
anywheresoftware.b4a.keywords.Common.LogImpl("35242882","JobName = "+_job.JobName+", Success = "+anywheresoftware.b4a.BA.ObjectToString(_job.Success),0);
if (_job.Success==anywheresoftware.b4a.keywords.Common.True) { 
switch (anywheresoftware.b4a.BA.switchObjectToInt(_job.JobName,"EventJob","Init_Variable","Get_CountryCode","SendCrash")) {
case 0: {
// A blank response is released here and returns at once, so the Release at the end is not reached
// a second time.
_res = _job.GetResponse();
if (_res.trim().equals("")) { 
if (mostCurrent._globals.verboseLogging) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Error 123"),anywheresoftware.b4a.keywords.Common.True);
 };
_job.Release();
if (true) return "";
 }else {
if (mostCurrent._globals.verboseLogging) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(_res),anywheresoftware.b4a.keywords.Common.True);};
 };
 break; }
case 1: {
// Fields: [0] equal to "1" enables the settings (it is never reset to false here), [1]–[4] are ad
// types, and [5] holds the bit flags. With fewer than six fields the catch block runs, and fields
// applied before the missing one stay applied.
anywheresoftware.b4a.keywords.Common.LogImpl("35242899","Init_Variable: "+_job.GetResponse(),0);
try { 
// Response is a comma separated list of settings
String[] _strarr = anywheresoftware.b4a.keywords.Common.Regex.Split(",",_job.GetResponse());
if ((_strarr[0]).equals("1")) { 
mostCurrent._globals.settings._enabled = anywheresoftware.b4a.keywords.Common.True;};
// A non-numeric field leaves the ad type unchanged. Decimals are truncated, so "3.7" becomes 3.
if (anywheresoftware.b4a.keywords.Common.IsNumber(_strarr[1])) { 
mostCurrent._globals.settings._advtypes[0] = (int) (Double.parseDouble(_strarr[1]));};
if (anywheresoftware.b4a.keywords.Common.IsNumber(_strarr[2])) { 
mostCurrent._globals.settings._advtypes[1] = (int) (Double.parseDouble(_strarr[2]));};
if (anywheresoftware.b4a.keywords.Common.IsNumber(_strarr[3])) { 
mostCurrent._globals.settings._advtypes[2] = (int) (Double.parseDouble(_strarr[3]));};
if (anywheresoftware.b4a.keywords.Common.IsNumber(_strarr[4])) { 
mostCurrent._globals.settings._advtypes[3] = (int) (Double.parseDouble(_strarr[4]));};
int _bitwise = 0;
if (anywheresoftware.b4a.keywords.Common.IsNumber(_strarr[5])) { 
_bitwise = (int) (Double.parseDouble(_strarr[5]));};
// Bit 0 is a flag, bits 1-2 hold the safe-for-kids value
mostCurrent._globals.settings._send_crash_log = anywheresoftware.b4a.keywords.Common.Bit.And(_bitwise,(int) (0x1))>0;
mostCurrent._globals.settings._google_safe4kid = anywheresoftware.b4a.keywords.Common.Bit.And(anywheresoftware.b4a.keywords.Common.Bit.ShiftRight(_bitwise,1),3);
} 
catch (Exception e) {
	processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("35242916",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 };
 break; }
case 2: {
// A country code that is already known is kept
if ((mostCurrent._globals.settings._countrycode.equals("")==false) && (mostCurrent._globals.settings._countrycode.equals("\\\\")==false)) { 
 }else {
_res = _job.GetResponse();
// Keys are tried in order; each offset skips the key plus three characters (four for "country").
// Example: {"countryCode":"de"} gives pos 2, start 16, and the code "DE".
int _pos = 0;
int _start = 0;
_pos = _res.indexOf("countryCode");
_start = _pos+14;
if (_pos==-1) { 
_pos = _res.indexOf("country_code");
_start = _pos+15;};
if (_pos==-1) { 
_pos = _res.indexOf("cc");
_start = _pos+5;};
if (_pos==-1) { 
_pos = _res.indexOf("country");
_start = _pos+11;};
if (_pos==-1) { 
// No known key: returns with the stored code unchanged.
if (true) return "";};
mostCurrent._globals.settings._countrycode = _res.substring(_start,_start+2).toUpperCase();
anywheresoftware.b4a.keywords.Common.LogImpl("35242943","CountryCode: "+mostCurrent._globals.settings._countrycode,0);
if (mostCurrent._globals.verboseLogging) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(mostCurrent._globals.settings._countrycode),anywheresoftware.b4a.keywords.Common.False);};
// Persists the parsed code so a later response keeps it.
mostCurrent._globals.settings._set_setting("CountryCode",mostCurrent._globals.settings._countrycode);
 };
 break; }
case 3: {
anywheresoftware.b4a.keywords.Common.LogImpl("35242948","Crash has been Sent.",0);
// Ends the app once the crash report sent by _application_error succeeds.
anywheresoftware.b4a.keywords.Common.ExitApplication();
 break; }
}
;
 }else {
// Failed jobs are only logged and optionally shown as a toast.
anywheresoftware.b4a.keywords.Common.LogImpl("35242952","Error: "+_job.ErrorMessage,0);
if (mostCurrent._globals.verboseLogging) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Error: "+_job.ErrorMessage),anywheresoftware.b4a.keywords.Common.True);};
 };
// Releases every job that reaches the end of the method.
_job.Release();
return "";
}
public static String  _process_globals() throws Exception{
return "";
}
public static String  _service_create() throws Exception{
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
// Called on each start.
mostCurrent._service.StopAutomaticForeground();
if (mostCurrent._globals._kill_starter_service) { 
 };
return "";
}
public static String  _service_taskremoved() throws Exception{
return "";
}
}
