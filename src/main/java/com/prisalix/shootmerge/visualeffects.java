/*
 * Runs an overlay on top of a game board in an Android B4A app: a tutorial in which an animated
 * hand points at grid cells the player must tap, and full-screen messages (big score, new record,
 * great job, tap to play). The `mode` field is shared by all of them, and the touch handler on the
 * base panel decides what a tap does by reading it. Call `_initialize` first, then
 * `_after_addview` once the base panel is in a layout, because `cellSize` is only set there and
 * `_show_training` sizes its images from it. Methods that wait are resumable state machines:
 * `Sleep` returns to the caller, and a later `resume` continues at the stored state.
 */
package com.prisalix.shootmerge;

import android.view.MotionEvent;
import android.view.animation.Animation;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;

import flm.b4a.animationplus.AnimationPlusWrapper;
import flm.b4a.animationplus.AnimationSet;

import java.lang.reflect.Method;
import java.util.HashMap;

public class visualeffects extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so it is shared by every instance: the first instance's `innerInitialize` fills this
     * sub lookup table, and later instances reuse it.
     */
    private static HashMap<String, Method> htSubs;
    /**
     * Creates the `BA` context only on the first call, so calling it again keeps the existing
     * context. It still runs `class_globals` every time, which replaces every field with a fresh
     * wrapper. In shell mode `class_globals` is invoked by reflection; otherwise it is raised as
     * an event.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.prisalix.shootmerge.visualeffects");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
             
        }
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", visualeffects.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public Common __c = null;
	public Object callbackModule = null;
	public PanelWrapper basePanel = null;
	public PanelWrapper overlayPanel = null;
	/**
	 * Pixel size of one grid cell, one fifth of the overlay width. It stays 0 until
	 * `_after_addview` runs.
	 */
	public int cellSize = 0;
	// 0: idle  1: training  2: message waiting for a tap  3: self-hiding message
	public int mode = 0;
	public ImageViewWrapper handImage = null;
	public ImageViewWrapper cellImage = null;
	public CanvasWrapper.BitmapWrapper handBitmap1 = null;
	public CanvasWrapper.BitmapWrapper handBitmap2 = null;
	/**
	 * Column and row of the cell the hand points at. `_target_id` is the tutorial step, set to 1
	 * by `_show_training` and advanced by each accepted tap.
	 */
	public int _target_x = 0;
	public int _target_y = 0;
	public int _target_id = 0;
	/**
	 * Keeps the `Animate_Hand` loop running; the loop ends the next time it checks this flag and
	 * finds it false.
	 */
	public boolean handShown = false;
	/**
	 * True for 600 ms after an accepted training tap, so a tap that arrives in that window is
	 * dropped.
	 */
	public boolean inputBlocked = false;
	public LabelWrapper mainLabel = null;
	public LabelWrapper subLabel = null;
	public main mainRef = null;
	public game gameRef = null;
	public starter starterRef = null;
	public ShootMergeUtils gameVars = null;
	public httputils2service httpService = null;
	/**
	 * Places the overlay inside the base panel at the given rectangle, then derives `cellSize`
	 * from the overlay width with integer truncation, for example a width of 1078 gives 215.
	 */
	public String  _after_addview(int _left,int _top,int _width,int _height) throws Exception{
		basePanel.AddView((android.view.View)(overlayPanel.getObject()),_left,_top,_width,_height);
		cellSize = (int) (overlayPanel.getWidth()/(double)5);
		return "";
	}
	public void  _animate_hand() throws Exception{
// Each call starts a new, independent loop instance, and all instances share this object's fields.
// Control returns here at the loop's first `Sleep`.
ResumableSub_Animate_Hand rsub = new ResumableSub_Animate_Hand(this);
rsub.resume(ba, null);
	}
/**
 * State 1 tests `handShown`. State 3 puts the hand one cell right of and one cell above the
 * target, slides it onto the target over 1500 ms, and moves the cell highlight onto the target.
 * State 5 swaps to the second hand bitmap for 500 ms, then control returns to state 1. For
 * example, with target (2,6) and `cellSize` 200, the hand starts at (600,1000) and slides to
 * (400,1200).
 */
public static class ResumableSub_Animate_Hand extends BA.ResumableSub {
public ResumableSub_Animate_Hand(visualeffects parent) {
this.parent = parent;
}
visualeffects parent;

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
// loop while the hand is shown
this.state = 4;
if (parent.handShown) {
this.state = 3;
}if (true) break;

case 3:
this.state = 1;
parent.handImage.SetBackgroundImageNew((android.graphics.Bitmap)(parent.handBitmap1.getObject()));
parent.handImage.setLeft((int) ((parent._target_x+1)*parent.cellSize));
parent.handImage.setTop((int) ((parent._target_y-1)*parent.cellSize));
parent.handImage.SetLayoutAnimated(1500,(int) (parent._target_x*parent.cellSize),(int) (parent._target_y*parent.cellSize),parent.cellSize,parent.cellSize);
parent.cellImage.setLeft((int) (parent._target_x*parent.cellSize));
parent.cellImage.setTop((int) (parent._target_y*parent.cellSize));
Common.Sleep(ba,this,1500);
this.state = 5;
return;
case 5:
this.state = 1;
parent.handImage.SetBackgroundImageNew((android.graphics.Bitmap)(parent.handBitmap2.getObject()));
Common.Sleep(ba,this,500);
this.state = 6;
return;
case 6:
this.state = 1;
 if (true) break;

case 4:
this.state = -1;
 if (true) break;
}
}
}
}
/**
 * Only creates empty wrappers; `_initialize` and `_show_training` must still call `Initialize` on
 * them before they are drawn.
 */
public String  _class_globals() throws Exception{
callbackModule = new Object();
basePanel = new PanelWrapper();
overlayPanel = new PanelWrapper();
cellSize = 0;
mode = 0;
handImage = new ImageViewWrapper();
cellImage = new ImageViewWrapper();
handBitmap1 = new CanvasWrapper.BitmapWrapper();
handBitmap2 = new CanvasWrapper.BitmapWrapper();
_target_x = 0;
_target_y = 0;
_target_id = 0;
handShown = false;
inputBlocked = false;
mainLabel = new LabelWrapper();
subLabel = new LabelWrapper();
return "";
}
public PanelWrapper  _getbasepanel() throws Exception{
return basePanel;
}
/**
 * The "pnlBase" event prefix routes the base panel's touches to `_pnlbase_touch`. The callback
 * module later receives `ClickCell`. The base stays hidden until a show method runs. Both labels
 * get a placeholder 100x100 size here, and each show method lays them out again.
 */
public String  _initialize(BA _ba,Object _callback) throws Exception{
innerInitialize(_ba);
callbackModule = _callback;
basePanel.Initialize(ba,"pnlBase");
basePanel.setVisible(__c.False);
basePanel.setElevation(10);
overlayPanel.Initialize(ba,"");
mainLabel.Initialize(ba,"");
mainLabel.setGravity(Gravity.CENTER);
mainLabel.setTypeface(gameVars.settings._font.getObject());
overlayPanel.AddView((android.view.View)(mainLabel.getObject()),0,0,100,100);
subLabel.Initialize(ba,"");
subLabel.setGravity(Gravity.CENTER);
subLabel.setTypeface(gameVars.settings._font.getObject());
overlayPanel.AddView((android.view.View)(subLabel.getObject()),0,0,100,100);
return "";
}
public void  _pnlbase_touch(int _action,float _x,float _y) throws Exception{
ResumableSub_pnlBase_Touch rsub = new ResumableSub_pnlBase_Touch(this,_action,_x,_y);
rsub.resume(ba, null);
}
/**
 * Handles only `ACTION_UP`. In mode 1 a tap counts only if it lands on the target cell while input
 * is not blocked; it is then reported through `ClickCell` and advances the tutorial. In mode 2 the
 * main label zooms and fades out, then the base is hidden. Modes 0 and 3 do nothing.
 */
public static class ResumableSub_pnlBase_Touch extends BA.ResumableSub {
public ResumableSub_pnlBase_Touch(visualeffects parent,int _action,float _x,float _y) {
this.parent = parent;
this._action = _action;
this._x = _x;
this._y = _y;
}
visualeffects parent;
int _action;
float _x;
float _y;
AnimationPlusWrapper _ap1 = null;
AnimationPlusWrapper _ap2 = null;
AnimationSet _ans = null;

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
this.state = 6;
if (_action!=MotionEvent.ACTION_UP) {
this.state = 3;
}if (true) break;

case 3:
// only the release of a touch (action 1) is handled
this.state = 6;
return;

case 6:
this.state = 7;
if (true) break;

case 7:
this.state = 32;
if (parent.mode==1) {
this.state = 9;
}
else if (parent.mode==2) {
this.state = 31;
}if (true) break;

case 9:
this.state = 10;
// Touch coordinates are relative to the base panel, so the overlay offset is subtracted to match
// the grid the hand is drawn on.
_x = (float) (_x-parent.overlayPanel.getLeft());
_y = (float) (_y-parent.overlayPanel.getTop());
if (true) break;

case 10:
this.state = 29;
// For example, with `cellSize` 200 and target (2,6), a tap at (450,1250) gives floor(2.25)=2 and
// floor(6.25)=6, so it is accepted. A tap at (399,1250) gives column 1 and is ignored.
if (parent.__c.Floor(_x/(double)parent.cellSize)==parent._target_x && parent.__c.Floor(_y/(double)parent.cellSize)==parent._target_y) {
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
if (true) break;

case 13:
this.state = 18;
if (parent.inputBlocked) {
this.state = 15;
}if (true) break;

case 15:
// a previous tap is still being handled
this.state = 18;
return;

case 18:
this.state = 19;
// The callback receives overlay-relative coordinates as floats. `_target_id` is incremented after
// the call, so the switch below sees the number of the next step.
parent.__c.CallSubNew3(ba,parent.callbackModule,"ClickCell",(Object)(_x),(Object)(_y));
parent._target_id = (int) (parent._target_id+1);
if (true) break;

// Step table: the first accepted tap gives id 2 and keeps target (2,6); the second gives id 3 and
// target (0,6); the third gives id 4 and target (1,6); the fourth gives id 5 and ends the
// tutorial.
case 19:
this.state = 28;
if (parent._target_id==2) {
this.state = 21;
}
else if (parent._target_id==3) {
this.state = 23;
}
else if (parent._target_id==4) {
this.state = 25;
}
else if (parent._target_id==5) {
this.state = 27;
}if (true) break;

case 21:
this.state = 28;
parent._target_x = 2;
parent._target_y = 6;
if (true) break;

case 23:
this.state = 28;
parent._target_x = 0;
parent._target_y = 6;
if (true) break;

case 25:
this.state = 28;
parent._target_x = 1;
parent._target_y = 6;
if (true) break;

// Hides the hand and the highlight and clears `handShown`, so the hand loop exits. Setting mode 0
// makes further taps do nothing until, 1700 ms later, the great-job message switches to mode 2 so
// the next tap can dismiss it.
case 27:
this.state = 28;
parent.handShown = parent.__c.False;
parent.handImage.setVisible(parent.__c.False);
parent.cellImage.setVisible(parent.__c.False);
parent.mode = 0;
parent.__c.Sleep(ba,this,1700);
this.state = 33;
return;
case 33:
this.state = 28;
parent._show_greatjob();
if (true) break;

// Reached after every accepted tap, the last one included. For 600 ms any new tap stops at state
// 15 without calling `ClickCell`.
case 28:
this.state = 29;
parent.inputBlocked = parent.__c.True;
parent.__c.Sleep(ba,this,600);
this.state = 34;
return;
case 34:
this.state = 29;
parent.inputBlocked = parent.__c.False;
if (true) break;

case 29:
this.state = 32;
if (true) break;

case 31:
this.state = 32;
// The main label grows from 1x to 5x about its centre while its alpha drops from 1 to 0.2, both
// over 400 ms. The base is hidden only after that same 400 ms wait.
_ap1 = new AnimationPlusWrapper();
_ap2 = new AnimationPlusWrapper();
_ans = new AnimationSet();
_ap1.InitializeScaleCenter(ba,"",1,1,5,5,(android.view.View)(parent.mainLabel.getObject()));
_ap2.InitializeAlpha(ba,"",1,0.2f);
_ans.Initialize(parent.__c.True);
_ans.AddAnimation(_ap1);
_ans.AddAnimation(_ap2);
_ans.setDuration(400);
_ans.Start((android.view.View)(parent.mainLabel.getObject()));
parent.__c.Sleep(ba,this,400);
this.state = 35;
return;
case 35:
this.state = 32;
parent.basePanel.setVisible(parent.__c.False);
if (true) break;

case 32:
this.state = -1;
if (true) break;
}
}
}
}
public String  _refreshhand() throws Exception{
// Restarts the hand loop only in training mode; in any other mode this does nothing.
if (mode==1) { 
_animate_hand();};
return "";
}
public void  _show_bigscore(int _total_fact) throws Exception{
ResumableSub_Show_BigScore rsub = new ResumableSub_Show_BigScore(this,_total_fact);
rsub.resume(ba, null);
}
/**
 * Mode 3 makes the touch handler ignore taps. If the base spans the full screen width, the ratio
 * `basePanel` width / `PerXToCurrent(100)` is 1, so the text size is calibrator × 5.6. The label
 * is 20%x tall with its top 10%x above the vertical centre, which centres it. The label pulses
 * 1x→3x and back on a 1000 ms step, but the base is hidden after 1100 ms, so about one growth is
 * seen.
 */
public static class ResumableSub_Show_BigScore extends BA.ResumableSub {
public ResumableSub_Show_BigScore(visualeffects parent,int _total_fact) {
this.parent = parent;
this._total_fact = _total_fact;
}
visualeffects parent;
int _total_fact;
AnimationPlusWrapper _ap = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                return;

            case 0:
this.state = 1;
parent.mode = 3;
parent.overlayPanel.setColor(Colors.Transparent);
parent.basePanel.setVisible(parent.__c.True);
parent.mainLabel.setText(BA.ObjectToCharSequence(parent.gameVars.settings._texts[11]));
// The label text size scales with the base panel's width compared with the full screen width.
parent.mainLabel.setTextSize((float) (parent.gameVars.settings._textsize_calibrator*5.6*parent.basePanel.getWidth()/(double)parent.__c.PerXToCurrent(100,ba)));
parent.mainLabel.SetLayout(parent.__c.PerXToCurrent(10,ba),(int) (parent.overlayPanel.getHeight()/(double)2-parent.__c.PerXToCurrent(10,ba)),(int) (parent.overlayPanel.getWidth()-parent.__c.PerXToCurrent(20,ba)),parent.__c.PerXToCurrent(20,ba));
_ap = new AnimationPlusWrapper();
_ap.InitializeScaleCenter(ba,"",1,1,3,3,(android.view.View)(parent.mainLabel.getObject()));
_ap.setDuration(1000);
_ap.setRepeatCount(Animation.INFINITE);
// reverse
_ap.setRepeatMode(Animation.REVERSE);
_ap.Start((android.view.View)(parent.mainLabel.getObject()));
parent.__c.Sleep(ba,this,1100);
this.state = 2;
return;
case 2:
this.state = -1;
parent.basePanel.setVisible(parent.__c.False);
_ap.Stop((android.view.View)(parent.mainLabel.getObject()));

}
}
}
}
public void  _show_newrecord() throws Exception{
ResumableSub_Show_NewRecord rsub = new ResumableSub_Show_NewRecord(this);
rsub.resume(ba, null);
}
/**
 * Works like the big-score message with smaller text. The text stays still for 800 ms, then pulses
 * on a 1200 ms step, and the base is hidden 1300 ms after the pulse starts, about 2100 ms in
 * total.
 */
public static class ResumableSub_Show_NewRecord extends BA.ResumableSub {
public ResumableSub_Show_NewRecord(visualeffects parent) {
this.parent = parent;
}
visualeffects parent;
AnimationPlusWrapper _ap = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
                return;

            case 0:
this.state = 1;
parent.mode = 3;
parent.overlayPanel.setColor(Colors.Transparent);
parent.basePanel.setVisible(parent.__c.True);
parent.mainLabel.setText(BA.ObjectToCharSequence(parent.gameVars.settings._texts[10]));
parent.mainLabel.setTextSize((float) (parent.gameVars.settings._textsize_calibrator*3.8*parent.basePanel.getWidth()/(double)parent.__c.PerXToCurrent(100,ba)));
parent.mainLabel.SetLayout(parent.__c.PerXToCurrent(10,ba),(int) (parent.overlayPanel.getHeight()/(double)2-parent.__c.PerXToCurrent(10,ba)),(int) (parent.overlayPanel.getWidth()-parent.__c.PerXToCurrent(20,ba)),parent.__c.PerXToCurrent(20,ba));
parent.__c.Sleep(ba,this,800);
this.state = 2;
return;
case 2:
this.state = 3;
_ap = new AnimationPlusWrapper();
_ap.InitializeScaleCenter(ba,"",1,1,3,3,(android.view.View)(parent.mainLabel.getObject()));
_ap.setDuration(1200);
_ap.setRepeatCount(Animation.INFINITE);
// reverse
_ap.setRepeatMode(Animation.REVERSE);
_ap.Start((android.view.View)(parent.mainLabel.getObject()));
parent.__c.Sleep(ba,this,1300);
this.state = 4;
return;
case 4:
this.state = 3;
parent.basePanel.setVisible(parent.__c.False);
_ap.Stop((android.view.View)(parent.mainLabel.getObject()));
if (true) break;

case 3:
this.state = -1;
if (true) break;
}
}
}
}
/**
 * Mode 2 means the next tap dismisses this message. The backdrop is a translucent dark colour. The
 * main label's top sits 20%x above the centre, and the sub label starts 10%x below the main
 * label's top.
 */
public String  _show_greatjob() throws Exception{
mode = 2;
overlayPanel.setColor(Colors.ARGB(180,30,40,50));
basePanel.setVisible(__c.True);
mainLabel.setText(BA.ObjectToCharSequence(gameVars.settings._texts[8]));
mainLabel.setTextSize((float) (gameVars.settings._textsize_calibrator*6.6*basePanel.getWidth()/(double)__c.PerXToCurrent(100,ba)));
mainLabel.SetLayout(__c.PerXToCurrent(10,ba),(int) (overlayPanel.getHeight()/(double)2-__c.PerXToCurrent(20,ba)),(int) (overlayPanel.getWidth()-__c.PerXToCurrent(20,ba)),__c.PerXToCurrent(20,ba));
subLabel.setText(BA.ObjectToCharSequence(gameVars.settings._texts[9]));
subLabel.setTextSize((float) (gameVars.settings._textsize_calibrator*3.0*basePanel.getWidth()/(double)__c.PerXToCurrent(100,ba)));
subLabel.SetLayout(__c.PerXToCurrent(10,ba),(int) (mainLabel.getTop()+__c.PerXToCurrent(10,ba)),(int) (overlayPanel.getWidth()-__c.PerXToCurrent(20,ba)),__c.PerXToCurrent(20,ba));
return "";
}
/**
 * Mode 2, so a tap runs the dismiss animation in the touch handler. The label pulses between 0.9x
 * and 1.2x every 800 ms with an infinite repeat, and nothing in this method stops it.
 */
public String  _show_tap2play() throws Exception{
AnimationPlusWrapper _ap = null;
mode = 2;
overlayPanel.setColor(Colors.ARGB(180,30,40,50));
basePanel.setVisible(__c.True);
mainLabel.setText(BA.ObjectToCharSequence(gameVars.settings._texts[7]));
mainLabel.setTextSize((float) (gameVars.settings._textsize_calibrator*5.0f*basePanel.getWidth()/(double)__c.PerXToCurrent(100,ba)));
mainLabel.SetLayout(__c.PerXToCurrent(10,ba),(int) (overlayPanel.getHeight()/(double)2-__c.PerXToCurrent(10,ba)),(int) (overlayPanel.getWidth()-__c.PerXToCurrent(20,ba)),__c.PerXToCurrent(20,ba));
_ap = new AnimationPlusWrapper();
_ap.InitializeScaleCenter(ba,"",0.9f,0.9f,1.2f,1.2f,(android.view.View)(mainLabel.getObject()));
_ap.setDuration(800);
_ap.setRepeatCount(Animation.INFINITE);
// reverse
_ap.setRepeatMode(Animation.REVERSE);
_ap.Start((android.view.View)(mainLabel.getObject()));
return "";
}
/**
 * Depends on `cellSize` from `_after_addview`, since both images are created `cellSize` square.
 * The cell highlight is added before the hand, so the hand is drawn on top of it. The tutorial
 * starts at step 1 on cell (2,6) and starts one hand loop.
 */
public String  _show_training() throws Exception{
mode = 1;
basePanel.setVisible(__c.True);
handBitmap1 = __c.LoadBitmap(File.getDirAssets(),"img_Hand1.webp");
handBitmap2 = __c.LoadBitmap(File.getDirAssets(),"img_Hand2.webp");
cellImage.Initialize(ba,"");
cellImage.setGravity(Gravity.FILL);
cellImage.SetBackgroundImageNew((android.graphics.Bitmap)(__c.LoadBitmap(File.getDirAssets(),"img_HashCell.webp").getObject()));
overlayPanel.AddView((android.view.View)(cellImage.getObject()),0,0,cellSize,cellSize);
handImage.Initialize(ba,"");
handImage.setGravity(Gravity.FILL);
overlayPanel.AddView((android.view.View)(handImage.getObject()),0,0,cellSize,cellSize);
_target_id = 1;
_target_x = 2;
_target_y = 6;
handShown = __c.True;
_animate_hand();
return "";
}
/**
 * Stores the sender, then returns `SubNotFound` for every name, so this method itself dispatches
 * no sub.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
