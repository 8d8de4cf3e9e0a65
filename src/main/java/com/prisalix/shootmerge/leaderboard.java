/*
 * Wraps an external Java leaderboard object, created by reflection, that handles sign-in, score
 * submission and leaderboard display. The object's listener events come back through
 * _callback_event. A failed show records _failurestate and starts a silent sign-in, and
 * _resumeparent later submits scores and repeats the failed show, or shows a connection error.
 * _initialize must run first because every other call uses _leaderboardobject and _hostmodule. The
 * sign-in flags are shared between _signin, _callback_event and _resumeparent.
 */
package com.prisalix.shootmerge;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class leaderboard extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Sub lookup table, static so it is loaded from the class only once and then reused by every
     * instance.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // The BA is built only on the first call, so calling initialize again keeps the existing
        // runtime link.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.prisalix.shootmerge.leaderboard");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
          
        }
        // Both branches run _class_globals, which puts every field back to its default before
        // _initialize sets the host module.
        if (BA.isShellModeRuntimeCheck(ba)) 
              this.getClass().getMethod("_class_globals", leaderboard.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.JavaObject _leaderboardobject = null;
public Object _hostmodule = null;
// 0: no error, 1: showing a single leaderboard failed, 2: showing all leaderboards failed
public int _failurestate = 0;
public String _lastleaderboardname = "";
public boolean _signinpending = false;
public boolean _signinretryneeded = false;
/**
 * Set when _signin is called with a visible sign-in UI and cleared after the first
 * onSilentSignInFailed, so that failure is retried only once.
 */
public boolean _first_silentsigninfailed = false;
public com.prisalix.shootmerge.main _main = null;
public com.prisalix.shootmerge.game _game = null;
public com.prisalix.shootmerge.starter _starter = null;
public com.prisalix.shootmerge.ShootMergeUtils _globals = null;
public com.prisalix.shootmerge.httputils2service _httpservice = null;
/**
 * Receives the listener methods through the proxy made in _initialize with the "Callback" prefix.
 * For the failure events the first argument is a numeric code and the second a message.
 */
public Object  _callback_event(String _methodname,Object[] _methodarg) throws Exception{
int _code = 0;
String _message = "";
boolean _signedout = false;
// Gives the index of the matching name, or falls to default when no name matches.
switch (BA.switchObjectToInt(_methodname,"onSilentSignInFailed","onSilentSignInDone","onSignOutDone","onLBSubmitFailed","onLBSubmitDone","onLBShowFailed","onLBAllFailed")) {
case 0: {
_code = (int)(BA.ObjectToNumber(_methodarg[0]));
_message = BA.ObjectToString(_methodarg[1]);
__c.LogImpl("37340036","onSilentSignInFailed - "+BA.NumberToString(_code)+" - "+_message,0);
if (_first_silentsigninfailed) { 
_signin(__c.False,_signinpending);
 };
_first_silentsigninfailed = __c.False;
break; }
case 1: {
_message = BA.ObjectToString(_methodarg[0]);
__c.LogImpl("37340043","onSilentSignInDone - "+_message,0);
break; }
case 2: {
_signedout = BA.ObjectToBoolean(_methodarg[0]);
__c.LogImpl("37340047","onSignOutDone - "+BA.ObjectToString(_signedout),0);
break; }
case 3: {
_code = (int)(BA.ObjectToNumber(_methodarg[0]));
_message = BA.ObjectToString(_methodarg[1]);
__c.LogImpl("37340052","onLBSubmitFailed - "+BA.NumberToString(_code)+" - "+_message,0);
break; }
case 4: {
_message = BA.ObjectToString(_methodarg[0]);
__c.LogImpl("37340056","onLBSubmitDone - "+_message,0);
break; }
case 5: {
_code = (int)(BA.ObjectToNumber(_methodarg[0]));
_message = BA.ObjectToString(_methodarg[1]);
__c.LogImpl("37340061","onLBShowFailed - "+BA.NumberToString(_code)+" - "+_message,0);
// Retries sign-in silently with no pending error. State 1 tells _resumeparent to show
// _lastleaderboardname again.
_signin(__c.False,__c.False);
_failurestate = 1;
break; }
case 6: {
_code = (int)(BA.ObjectToNumber(_methodarg[0]));
_message = BA.ObjectToString(_methodarg[1]);
__c.LogImpl("37340068","onLBAllFailed - "+BA.NumberToString(_code)+" - "+_message,0);
_signin(__c.False,__c.False);
_failurestate = 2;
break; }
// An unknown listener method is logged and shown in a message box, which needs the activity BA.
default: {
__c.LogImpl("37340073",_methodname,0);
__c.Msgbox(BA.ObjectToCharSequence(_methodname),BA.ObjectToCharSequence(""),getActivityBA());
break; }
}
;
return __c.Null;
}
public String  _class_globals() throws Exception{
_leaderboardobject = new anywheresoftware.b4j.object.JavaObject();
// Placeholder until _initialize stores the real host module.
_hostmodule = new Object();
_failurestate = 0;
_lastleaderboardname = "";
_signinpending = __c.False;
_signinretryneeded = __c.False;
_first_silentsigninfailed = __c.False;
return "";
}
public Object  _getactivity() throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _ref = null;
_ref = new anywheresoftware.b4a.agraham.reflection.Reflection();
return _ref.GetActivity(ba);
}
/**
 * Resolves the host module's class by name and reads its static processBA field. For a class whose
 * string form is "class a.b.main", the name becomes "a.b.main".
 */
public anywheresoftware.b4j.object.JavaObject  _getprocessba() throws Exception{
anywheresoftware.b4j.object.JavaObject _c = null;
_c = new anywheresoftware.b4j.object.JavaObject();
// the host module's string form is "class <name>"
_c.InitializeStatic(BA.ObjectToString(_hostmodule).substring("class ".length()));
return (anywheresoftware.b4j.object.JavaObject) (_c.GetFieldJO("processBA"));
}
public anywheresoftware.b4j.object.JavaObject  _getcontext() throws Exception{
anywheresoftware.b4j.object.JavaObject _c = null;
// Wraps the process context for the leaderboard constructor.
_c = (anywheresoftware.b4j.object.JavaObject) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _getprocessba().GetField("context"));
return _c;
}
public String  _initialize(anywheresoftware.b4a.BA _ba,Object _mymodule) throws Exception{
innerInitialize(_ba);
Object _mylistener = null;
_hostmodule = _mymodule;
// The constructor takes the context, the current activity and False, in that order.
_leaderboardobject.InitializeNewInstance("ir.prisalix.gameservices.LeaderBoard",new Object[]{(Object)(_getcontext().getObject()),(Object)(_getactivity()),(Object)(__c.False)});
_mylistener = (Object)(_leaderboardobject.CreateEvent(ba,"ir.prisalix.gameservices.LeaderBoard.MyListener","Callback",__c.Null));
// The listener must be attached before any sign-in or show call, or their results would never
// reach _callback_event.
_leaderboardobject.RunMethod("setMyListener",new Object[]{_mylistener});
return "";
}
public boolean  _issignedin() throws Exception{
return BA.ObjectToBoolean(_leaderboardobject.RunMethod("isSignedIn2",new Object[0]));
}
/**
 * Only "Score" and "1M" map to IDs. Any other name shows an error box and returns "", which the
 * caller still passes on to the leaderboard object.
 */
public String  _lb_id(String _leaderboardname) throws Exception{
String _id = "";
_id = "";
switch (BA.switchObjectToInt(_leaderboardname,"Score","1M")) {
case 0: {
_id = "CgkIiMmBpvgKEAIQAA";
break; }
case 1: {
_id = "CgkIiMmBpvgKEAIQAQ";
break; }
default: {
__c.Msgbox(BA.ObjectToCharSequence("Internal Error: Invalid Leaderboard Name"),BA.ObjectToCharSequence(""),getActivityBA());
break; }
}
;
return _id;
}
public String  _showallleaderboards() throws Exception{
_leaderboardobject.RunMethod("ShowAllLeaderBoards",new Object[0]);
return "";
}
public String  _showconnectionerror() throws Exception{
String _txt = "";
_txt = "";
// Language 1 selects the non-English text. Every other value gets English.
if (_globals.settings._language==1) { 
_txt = "\u0627\u062a\u0635\u0627\u0644 \u0646\u0627\u0645\u0648\u0641\u0642 \u0628\u0647 \u062c\u062f\u0648\u0644 \u0627\u0645\u062a\u06cc\u0627\u0632\u0627\u062a\u060c \u0644\u0637\u0641\u0627 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u0631\u0627 \u0686\u06a9 \u06a9\u0646\u06cc\u062f.";
 }else {
_txt = "Connection to Leaderboard service Failed, Check your internet connection.";
 };
// The message box is asynchronous, so the caller keeps running.
__c.MsgboxAsync(BA.ObjectToCharSequence(_txt),BA.ObjectToCharSequence(""),ba);
return "";
}
// Repeats the failed leaderboard action once signed in, then clears the pending sign-in state.
public void  _resumeparent() throws Exception{
// Runs right away up to the first Sleep, then continues about a second later.
new ResumableSub_ResumeParent(this).resume(ba, null);
}

/**
 * A state machine: each case is a step. Break loops to the state just set, and return either
 * suspends or ends the sub.
 */
public static class ResumableSub_ResumeParent extends BA.ResumableSub {
public ResumableSub_ResumeParent(com.prisalix.shootmerge.leaderboard parent) {
this.parent = parent;
}
com.prisalix.shootmerge.leaderboard parent;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                return;

            case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 22;
// With no recorded failure it skips straight to the sign-in bookkeeping in state 22.
if (parent._failurestate>0) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
this.state = 21;
// Signed in: submit scores, wait, then redo the failed action. Not signed in with no network: show
// the connection error. Not signed in but online: nothing is shown.
if (parent._issignedin()) { 
this.state = 6;
}else if (ShootMergeUtils.hasRealNetwork(parent.getActivityBA())==parent.__c.False) {
this.state = 20;
}if (true) break;

case 6:
this.state = 7;
// The host module must provide a SubmitScores sub.
parent.__c.CallSubNew(ba,parent._hostmodule,"SubmitScores");
// Suspends here, and resumption enters state 33.
parent.__c.Sleep(parent.getActivityBA(),this,1000);
this.state = 33;
return;
case 33:
this.state = 7;
if (true) break;

case 7:
this.state = 12;
if (parent._failurestate==1) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 12;
parent._showleaderboard(parent._lastleaderboardname);
if (true) break;

case 12:
this.state = 13;
if (true) break;

case 13:
this.state = 18;
if (parent._failurestate==2) { 
this.state = 15;
}if (true) break;

case 15:
this.state = 18;
parent._showallleaderboards();
if (true) break;

case 18:
this.state = 21;
if (true) break;

case 20:
this.state = 21;
parent._showconnectionerror();
if (true) break;

case 21:
this.state = 22;
if (true) break;

case 22:
this.state = 32;
// _signinpending is true only if the last _signin call had its error flag set.
if (parent._signinpending) { 
this.state = 24;
}if (true) break;

case 24:
this.state = 25;
if (true) break;

case 25:
this.state = 28;
if (parent._signinretryneeded) { 
this.state = 27;
}if (true) break;

// Clears the retry flag and ends before state 32, so _failurestate and _signinpending stay set for
// a later call.
case 27:
this.state = 28;
parent._signinretryneeded = parent.__c.False;
return;

case 28:
this.state = 31;
// Still signed out while online is counted as a refusal. A stored SignInRefuseNo of 2 becomes 3.0,
// and a missing value counts as 0.
if (parent._issignedin()==parent.__c.False && ShootMergeUtils.hasRealNetwork(parent.getActivityBA())) { 
this.state = 30;
}if (true) break;

case 30:
this.state = 31;
Common.LogImpl("37864336","User Refuse",0);
parent._globals.settings._set_setting("SignInRefuseNo",BA.ObjectToNumber(parent._globals.settings._get_setting("SignInRefuseNo",(Object)(0)))+1.0);
if (true) break;

case 31:
this.state = 32;
if (true) break;

case 32:
this.state = -1;
// Resets the failure and pending flags so the next call starts clean.
parent._failurestate = 0;
parent._signinpending = parent.__c.False;
if (true) break;
    }
}
}
}
public String  _showleaderboard(String _leaderboardname) throws Exception{
_leaderboardobject.RunMethod("ShowLeaderBoard",new Object[]{(Object)(_lb_id(_leaderboardname))});
// Stored after the call so that _resumeparent can show the same leaderboard again.
_lastleaderboardname = _leaderboardname;
return "";
}
/**
 * Example: (True, True) sets all three flags. (False, False) only clears _signinpending, while any
 * earlier retry or first-failure flag stays as it was.
 */
public String  _signin(boolean _showsigninuifailed,boolean _showerror) throws Exception{
_leaderboardobject.RunMethod("SignIn",new Object[]{(Object)(_showsigninuifailed)});
_signinpending = _showerror;
if (_signinpending && _showsigninuifailed) {
_signinretryneeded = __c.True;}
;
if (_showsigninuifailed) { 
_first_silentsigninfailed = __c.True;
 };
return "";
}
public String  _signout() throws Exception{
// SignOut is invoked with a null argument array.
_leaderboardobject.RunMethod("SignOut",(Object[])(__c.Null));
return "";
}
public String  _submitscore(String _leaderboardname,long _score) throws Exception{
// The score is passed as a long together with the mapped ID.
_leaderboardobject.RunMethod("SubmitScore",new Object[]{(Object)(_lb_id(_leaderboardname)),(Object)(_score)});
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Records the sender for the runtime and reports every sub as not found here.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
