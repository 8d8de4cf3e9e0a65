/*
 * Holds one HTTP POST job and its outcome. _initialize records the job's name and the target
 * object. _poststring encodes the text as UTF-8 and hands the job to httputils2service. A worker
 * thread there fills Success, ErrorMessage or _response, and JobDone is then called on the target.
 * GetResponse reads the stored body, and Release empties it.
 */
package com.prisalix.shootmerge;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

import java.nio.charset.StandardCharsets;

/**
 * One HTTP request. Once it has finished, its target module's JobDone sub receives the job on the
 * main thread, with Success, ErrorMessage and the response set.
 */
public class httpjob extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    public String JobName = "";
    public boolean Success = false;
    public String ErrorMessage = "";
    public Object _target = null;
    public String _response = "";

    /**
     * The BA is created only on the first call. The sub table is loaded once per class and shared
     * by every instance through the static htSubs. class_globals is raised on every call, so a
     * repeated _initialize clears all fields before the new name and target are set.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.prisalix.shootmerge.httpjob");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

    public String _class_globals() throws Exception {
        JobName = "";
        Success = false;
        ErrorMessage = "";
        _target = null;
        _response = "";
        return "";
    }

    public String _initialize(BA _ba, String _name, Object _jobtarget) throws Exception {
        innerInitialize(_ba);
        JobName = _name;
        _target = _jobtarget;
        return "";
    }

    public String _poststring(String _link, String _text) throws Exception {
        // Nothing is sent on this thread. The request runs later on the executor, and the result
        // fields are written there before JobDone runs.
        httputils2service._submitjob(this, _link, _text.getBytes(StandardCharsets.UTF_8));
        return "";
    }

    public String GetResponse() {
        return _response;
    }

    public String Release() {
        _response = "";
        return "";
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
