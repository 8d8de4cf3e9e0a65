package com.prisalix.shootmerge;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.PanelWrapper;

/**
 * One block of the board. Its value is a block level (1 to 20) and its panel shows that level's
 * bitmap. column and row place it on the board; hidden marks a box moved to the reuse pool.
 */
public class box extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    public int column = 0;
    public int row = 0;
    public boolean hidden = false;
    private long _value = 0L;
    private PanelWrapper _panel = null;

    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.prisalix.shootmerge.box");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

    public String _class_globals() throws Exception {
        column = 0;
        row = 0;
        hidden = false;
        _value = 0L;
        _panel = new PanelWrapper();
        return "";
    }

    /**
     * The panel is sized where it is added, one cell square.
     */
    public String _initialize(BA _ba, long _v, int _cellsize) throws Exception {
        innerInitialize(_ba);
        _panel.Initialize(ba, "");
        setValue(_v);
        return "";
    }

    public long getValue() {
        return _value;
    }

    public void setValue(long _v) {
        _value = _v;
        _panel.SetBackgroundImageNew(ShootMergeUtils.blockBitmaps[(int) _v].getObject());
    }

    public PanelWrapper getPanel() {
        return _panel;
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
