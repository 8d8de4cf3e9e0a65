/*
 * Builds and runs a pause menu overlay: a dimmed full-screen base panel that holds a centred form
 * panel of icon and caption buttons, a title label and a more-games banner along the bottom.
 * _initialize must run first; it calls innerInitialize, which creates the view wrappers, then lays
 * out the views and paints every button bitmap with the two helper painters. _updatetitlelabel
 * shows the overlay. The close, share and leaderboard handlers hide it through _hidepanel, and the
 * new game, leaderboard and share handlers forward to the owner by sub name through CallSubNew.
 * Sound and store state is read from and written to ShootMergeUtils.settings, and the about button
 * runs a resumable state machine that waits on an async message box.
 */
package com.prisalix.shootmerge;

import android.graphics.Bitmap;
import android.graphics.Paint;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;

public class pauseform extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so the sub lookup table is loaded by reflection once and then shared by every
     * instance.
     */
    private static HashMap<String, Method> htSubs;
public Common __c = null;
/**
 * Object whose subs the button handlers call by name; it is replaced by the caller's target in
 * _initialize.
 */
public Object _eventtarget = null;
public PanelWrapper _basepanel = null;
public PanelWrapper _formpanel = null;
public ButtonWrapper _closebutton = null;
public ButtonWrapper _aboutbutton = null;
public ButtonWrapper _fivestarbutton = null;
public ButtonWrapper _soundbutton = null;
public ButtonWrapper _newgamebutton = null;
public ButtonWrapper _leaderboardbutton = null;
public ButtonWrapper _sharebutton = null;
public ButtonWrapper _moregamesbutton = null;
public LabelWrapper _titlelabel = null;
public CanvasWrapper.BitmapWrapper _blockshade = null;
public CanvasWrapper.BitmapWrapper _blockshade2 = null;
/**
 * Two prebuilt sound button faces, indexed by settings._sound, so that value must stay 0 or 1.
 */
public CanvasWrapper.BitmapWrapper[] _soundicons = null;
/**
 * Caption size shared by all long buttons; 0 means not yet measured, and the first
 * _rounded_button_long call computes it.
 */
public float _textsize = 0f;
public moregamesbanner _moregamesbanner = null;
public main _main = null;
public game _game = null;
public starter _starter = null;
public ShootMergeUtils _g = null;
public httputils2service _httputils2service = null;
	/**
	 * Creates the BA only once per instance, then runs class_globals so every wrapper field is a
	 * fresh object before _initialize uses it.
	 */
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.prisalix.shootmerge.pauseform");
if (htSubs == null) {
			ba.loadHtSubs(this.getClass());
            htSubs = ba.htSubs;
		}
            
        }
        // In shell mode class_globals is invoked by reflection; otherwise it is raised as a normal
        // event.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", pauseform.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }


/**
 * Records an event with the current total run count, then opens the store page for this package.
 */
public String  _btn5star_click() throws Exception{
ShootMergeUtils._add_event_server(ba,-6,ShootMergeUtils.settings._totalrun);
ShootMergeUtils.openStorePage(ba,ShootMergeUtils.settings._market,__c.Application.getPackageName(),1);
return "";
}
/**
 * Starts the about flow as a resumable sub, so this handler returns at once while the dialog is
 * open.
 */
public void  _btnabout_click() throws Exception{
ResumableSub_btnAbout_Click rsub = new ResumableSub_btnAbout_Click(this);
rsub.resume(ba, null);
}
public void  _msgbox_result(int _result) throws Exception{
}
public static class ResumableSub_btnAbout_Click extends BA.ResumableSub {
public ResumableSub_btnAbout_Click(pauseform parent) {
this.parent = parent;
}
pauseform parent;
String _smsg = "";
String _spositive = "";
String _snegative = "";
String _scancel = "";
int _result = 0;
/**
 * Offset added to the reported event values: 0 for players with fewer than 6 runs, 10 otherwise.
 */
int _fivestar = 0;

// State machine that shows the about dialog and waits for its answer
@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
state = 1;
_smsg = "";
_spositive = "";
_snegative = "";
_scancel = "";
// The message starts as texts 17 and 18 joined by a newline.
_smsg = ShootMergeUtils.settings._texts[17]+BA.ObjectToString(parent.__c.Chr(10))+ShootMergeUtils.settings._texts[18];
_fivestar = 0;
break;

case 1:
state = 4;
// Players with 6 or more runs go through state 3, which adds a negative button text and an extra
// line; everyone else skips straight to state 4.
if (ShootMergeUtils.settings._totalrun>=6) { 
state = 3;
}
break;

case 3:
state = 4;
_snegative = ShootMergeUtils.settings._texts[20];
_smsg = _smsg+BA.ObjectToString(parent.__c.Chr(10))+ShootMergeUtils.settings._texts[19];
_fivestar = 10;
break;

case 4:
state = 5;
// Appends a blank line and fixed contact lines, then sets the positive and cancel texts before the
// dialog opens.
_smsg = _smsg+BA.ObjectToString(parent.__c.Chr(10))+BA.ObjectToString(parent.__c.Chr(10))+"Alex Sample (2019)"+BA.ObjectToString(parent.__c.Chr(10))+"info@studio.example";
_spositive = ShootMergeUtils.settings._texts[21];
_scancel = ShootMergeUtils.settings._texts[22];
parent.__c.Msgbox2Async(BA.ObjectToCharSequence(_smsg),BA.ObjectToCharSequence(parent.__c.Application.getLabelName()),_spositive,_scancel,_snegative,(CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), (Bitmap)(parent.__c.Null)),ba,false);
// Suspends the state machine until the msgbox_result event arrives; resume is then called again
// with state 13 and the chosen button in result[0].
parent.__c.WaitFor("msgbox_result", ba, this, null);
this.state = 13;
return;
case 13:
this.state = 5;
_result = (Integer) result[0];
break;

case 5:
this.state = 12;
// Any answer other than positive or negative, cancel included, goes to state 11.
if (_result == parent.__c.DialogResponse.POSITIVE) {
this.state = 7;
} else if (_result == parent.__c.DialogResponse.NEGATIVE) {
this.state = 9;
} else {
this.state = 11;
}
continue;
case 7:
this.state = 12;
// Positive records fivestar+1, so 1 for fewer than 6 runs and 11 otherwise, then sends a
// suggestion.
ShootMergeUtils._add_event_server(ba,-8,_fivestar+1);
ShootMergeUtils.sendSuggestion(ba);
break;
case 9:
this.state = 12;
// Negative always records 2 and opens the store page.
ShootMergeUtils._add_event_server(ba,-8,2);
ShootMergeUtils.openStorePage(ba,ShootMergeUtils.settings._market,parent.__c.Application.getPackageName(),1);
break;
case 11:
this.state = 12;
// Any other answer records fivestar+3, so 3 or 13.
ShootMergeUtils._add_event_server(ba,-8,_fivestar+3);
break;

case 12:
this.state = -1;
break;

            }
        }
    }
}
/**
 * Close hides the overlay and stops the banner timer without notifying the event target.
 */
public String  _btnclose_click() throws Exception{
_hidepanel();
return "";
}
/**
 * Hides the overlay before forwarding the click, so the owner's handler runs with the menu already
 * gone.
 */
public String  _btnleaderboard_click() throws Exception{
_hidepanel();
__c.CallSubNew(ba,_eventtarget,"btnLeaderBoard_Click");
return "";
}
public String  _btnmoregames_click() throws Exception{
ShootMergeUtils.openStorePage(ba,ShootMergeUtils.settings._market,__c.Application.getPackageName(),2);
ShootMergeUtils._add_event_server(ba,-2,0);
return "";
}
/**
 * Unlike the close, share and leaderboard handlers, this hides the base panel directly instead of
 * calling _hidepanel, so the banner timer is not stopped here.
 */
public String  _btnnewgame_click() throws Exception{
_basepanel.setVisible(__c.False);
__c.CallSubNew(ba,_eventtarget,"PauseForm_NewGame");
return "";
}
public String  _btnshare_click() throws Exception{
_hidepanel();
__c.CallSubNew(ba,_eventtarget,"btnShare_Click");
return "";
}
public String  _btnsound_click() throws Exception{
// Flips the stored flag, 0 to 1 and 1 to 0, saves it, then swaps the button face to the matching
// prebuilt icon.
ShootMergeUtils.settings._sound = (int) (1-ShootMergeUtils.settings._sound);
__c.LogImpl("33997698",BA.NumberToString(ShootMergeUtils.settings._sound),0);
ShootMergeUtils.settings._set_setting("Sound",ShootMergeUtils.settings._sound);
_soundbutton.SetBackgroundImageNew((android.graphics.Bitmap)(_soundicons[ShootMergeUtils.settings._sound].getObject()));
return "";
}
/**
 * Runs from innerInitialize; it only creates empty wrappers, and _initialize gives them their real
 * state afterwards.
 */
public String  _class_globals() throws Exception{
_eventtarget = new Object();
_basepanel = new anywheresoftware.b4a.objects.PanelWrapper();
_formpanel = new anywheresoftware.b4a.objects.PanelWrapper();
_closebutton = new anywheresoftware.b4a.objects.ButtonWrapper();
_aboutbutton = new anywheresoftware.b4a.objects.ButtonWrapper();
_fivestarbutton = new anywheresoftware.b4a.objects.ButtonWrapper();
_soundbutton = new anywheresoftware.b4a.objects.ButtonWrapper();
_newgamebutton = new anywheresoftware.b4a.objects.ButtonWrapper();
_leaderboardbutton = new anywheresoftware.b4a.objects.ButtonWrapper();
_sharebutton = new anywheresoftware.b4a.objects.ButtonWrapper();
_moregamesbutton = new anywheresoftware.b4a.objects.ButtonWrapper();
_titlelabel = new anywheresoftware.b4a.objects.LabelWrapper();
_blockshade = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_blockshade2 = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
// Each of the two slots gets its own empty bitmap wrapper until _initialize paints the real icons.
_soundicons = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper[2];
{
int d0 = _soundicons.length;
for (int i0 = 0;i0 < d0;i0++) {
_soundicons[i0] = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
}
}
_textsize = 0f;
_moregamesbanner = new moregamesbanner();
return "";
}
/**
 * The single hide path used by close, backdrop, share and leaderboard; it also stops the banner
 * timer, which _updatetitlelabel restarts.
 */
public String  _hidepanel() throws Exception{
_basepanel.setVisible(__c.False);
_moregamesbanner._stoptimer();
return "";
}
public anywheresoftware.b4a.objects.PanelWrapper  _getbasepanel() throws Exception{
return _basepanel;
}
/**
 * Order matters: the shade bitmaps must be loaded before any button is painted, because both
 * painters draw them over the coloured background.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba,Object _teventtarget,boolean _isbasemode) throws Exception{
innerInitialize(_ba);
_eventtarget = _teventtarget;
_basepanel.Initialize(ba,"pnlBase");
_basepanel.setVisible(__c.False);
_basepanel.setColor(__c.Colors.ARGB(180,30,40,50));
_basepanel.setElevation((float) (__c.DipToCurrent(10)));
_formpanel.Initialize(ba,"pnlForm");
_formpanel.setColor(__c.Colors.ARGB(130,230,240,250));
// Form panel: 74% of width wide and 105% of width tall, centred vertically; for example, on a
// 1000x2000 px screen it sits at left 130, top (2000-1050)/2 = 475, size 740x1050.
_basepanel.AddView((android.view.View)(_formpanel.getObject()),__c.PerXToCurrent(13,ba),(int) ((__c.PerYToCurrent(100,ba)-__c.PerXToCurrent(105,ba))/(double)2),__c.PerXToCurrent(74,ba),__c.PerXToCurrent(105,ba));
_blockshade = __c.LoadBitmap(__c.File.getDirAssets(),"img_BlockShade.webp");
_blockshade2 = __c.LoadBitmap(__c.File.getDirAssets(),"img_blockshade2.webp");
// Sheet cut into icons with the 256 argument; indices 0 to 8 are used below.
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper[] _icons = ShootMergeUtils.splitBitmap(ba,"img_MenuButtonIcons.webp",256);
_closebutton.Initialize(ba,"btnClose");
_closebutton.SetBackgroundImageNew((android.graphics.Bitmap)(_rounded_button_small(-5046272,_icons[0]).getObject()));
// Close button hangs over the form's top-right corner; on the 1000x2000 example it is placed at x
// 130+740-60 = 810, y 475-40 = 435, size 100x100.
_basepanel.AddView((android.view.View)(_closebutton.getObject()),(int) (_formpanel.getLeft()+_formpanel.getWidth()-__c.PerXToCurrent(6,ba)),_formpanel.getTop()-__c.PerXToCurrent(4,ba),__c.PerXToCurrent(10,ba),__c.PerXToCurrent(10,ba));
_aboutbutton.Initialize(ba,"btnAbout");
_aboutbutton.SetBackgroundImageNew((android.graphics.Bitmap)(_rounded_button_small(-11234304,_icons[1]).getObject()));
_formpanel.AddView((android.view.View)(_aboutbutton.getObject()),__c.PerXToCurrent(10,ba),__c.PerXToCurrent(7,ba),__c.PerXToCurrent(13,ba),__c.PerXToCurrent(13,ba));
_fivestarbutton.Initialize(ba,"btn5Star");
_fivestarbutton.SetBackgroundImageNew((android.graphics.Bitmap)(_rounded_button_small(-16742511,_icons[2]).getObject()));
// The five-star button is shown only in base mode and while dontask5star is 0.
_fivestarbutton.setVisible(_isbasemode && ShootMergeUtils.settings._dontask5star==0);
_formpanel.AddView((android.view.View)(_fivestarbutton.getObject()),__c.PerXToCurrent(30,ba),__c.PerXToCurrent(7,ba),__c.PerXToCurrent(13,ba),__c.PerXToCurrent(13,ba));
_soundbutton.Initialize(ba,"btnSound");
// Both sound faces are painted up front so that toggling only swaps bitmaps.
_soundicons[0] = _rounded_button_small(-16056164,_icons[3]);
_soundicons[1] = _rounded_button_small(-16056164,_icons[4]);
_soundbutton.SetBackgroundImageNew((android.graphics.Bitmap)(_soundicons[ShootMergeUtils.settings._sound].getObject()));
_formpanel.AddView((android.view.View)(_soundbutton.getObject()),__c.PerXToCurrent(50,ba),__c.PerXToCurrent(7,ba),__c.PerXToCurrent(13,ba),__c.PerXToCurrent(13,ba));
_newgamebutton.Initialize(ba,"btnNewGame");
_newgamebutton.SetBackgroundImageNew((android.graphics.Bitmap)(_rounded_button_long(-8971106,_icons[5],ShootMergeUtils.settings._texts[1]).getObject()));
_formpanel.AddView((android.view.View)(_newgamebutton.getObject()),__c.PerXToCurrent(9,ba),__c.PerXToCurrent(26,ba),__c.PerXToCurrent(56,ba),__c.PerXToCurrent(14,ba));
_leaderboardbutton.Initialize(ba,"btnLeaderBoard");
_leaderboardbutton.SetBackgroundImageNew((android.graphics.Bitmap)(_rounded_button_long(-15429236,_icons[6],ShootMergeUtils.settings._texts[12]).getObject()));
_formpanel.AddView((android.view.View)(_leaderboardbutton.getObject()),__c.PerXToCurrent(9,ba),__c.PerXToCurrent(45,ba),__c.PerXToCurrent(56,ba),__c.PerXToCurrent(14,ba));
_sharebutton.Initialize(ba,"btnShare");
_sharebutton.SetBackgroundImageNew((android.graphics.Bitmap)(_rounded_button_long(-12413416,_icons[7],ShootMergeUtils.settings._texts[3]).getObject()));
_formpanel.AddView((android.view.View)(_sharebutton.getObject()),__c.PerXToCurrent(9,ba),__c.PerXToCurrent(64,ba),__c.PerXToCurrent(56,ba),__c.PerXToCurrent(14,ba));
_moregamesbutton.Initialize(ba,"btnMoreGames");
_moregamesbutton.SetBackgroundImageNew((android.graphics.Bitmap)(_rounded_button_long(-3140300,_icons[8],ShootMergeUtils.settings._texts[2]).getObject()));
_formpanel.AddView((android.view.View)(_moregamesbutton.getObject()),__c.PerXToCurrent(9,ba),__c.PerXToCurrent(83,ba),__c.PerXToCurrent(56,ba),__c.PerXToCurrent(14,ba));
_titlelabel.Initialize(ba,"");
_titlelabel.setText(BA.ObjectToCharSequence(ShootMergeUtils.settings._texts[4]));
_titlelabel.setTextColor(__c.Colors.White);
_titlelabel.setGravity(__c.Gravity.CENTER);
_titlelabel.setTypeface((android.graphics.Typeface)(ShootMergeUtils.settings._fontbold.getObject()));
_titlelabel.setTextSize((float) (7*ShootMergeUtils.settings._textsize_calibrator));
int _labelheight = __c.PerXToCurrent(20,ba);
// Shrink the title so it never reaches above the screen
if (_formpanel.getTop()-_labelheight<0) { 
_labelheight = _formpanel.getTop();}
// Title spans the full width directly above the form; on a 1000x1100 screen the form top is 25, so
// the 200 px label is cut to 25 px at y 0.
_basepanel.AddView((android.view.View)(_titlelabel.getObject()),0,_formpanel.getTop()-_labelheight,__c.PerXToCurrent(100,ba),_labelheight);
_moregamesbanner._initialize(ba);
// Banner is docked to the bottom edge with a height of 24% of the screen width, and its timer
// starts here.
_basepanel.AddView((android.view.View)(_moregamesbanner._getpanel().getObject()),0,(int) (__c.PerYToCurrent(100,ba)-__c.PerXToCurrent(24,ba)),__c.PerXToCurrent(100,ba),__c.PerXToCurrent(24,ba));
_moregamesbanner._starttimer();
// The banner stays hidden for device code 3, and for device code 11 while market checking is on
if (ShootMergeUtils.settings._market==3 || (ShootMergeUtils.settings._market==11 && ShootMergeUtils.settings._before_market_checking)) { 
_moregamesbanner._getpanel().setVisible(__c.False);
 }
return "";
}
public String  _pnlbase_click() throws Exception{
_hidepanel();
return "";
}
/**
 * Paints a 4u by u bitmap, where u is 14% of the screen width: a rounded colour fill with radius
 * u/4, the second shade stretched over it, the icon in the right quarter and the caption centred
 * in the left three quarters. For example, u=140 gives 560x140 px, an icon box of 434..546 by
 * 14..126, and a caption centre at x 210.
 */
public anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper  _rounded_button_long(int _color,anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp,String _caption) throws Exception{
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _padbmp = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper _cv = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _rc = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _iconrect = null;
anywheresoftware.b4a.objects.drawable.ColorDrawable _dr = null;
_padbmp = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_cv = new anywheresoftware.b4a.objects.drawable.CanvasWrapper();
_rc = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
_iconrect = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
_rc.Initialize(0,0,(int) (__c.PerXToCurrent(14,ba)*4),(int) (__c.PerXToCurrent(14,ba)));
_padbmp.InitializeMutable(_rc.getWidth(),_rc.getHeight());
_cv.Initialize2(_padbmp.getObject());
_dr = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
_dr.Initialize(_color,(int) (__c.PerXToCurrent(14,ba)/(double)4));
_cv.DrawDrawable((android.graphics.drawable.Drawable)(_dr.getObject()),(android.graphics.Rect)(_rc.getObject()));
_cv.DrawBitmap((android.graphics.Bitmap)(_blockshade2.getObject()),(android.graphics.Rect) (__c.Null),(android.graphics.Rect)(_rc.getObject()));
// Icon sits in the right quarter of the button
_iconrect.Initialize((int) (3.1*__c.PerXToCurrent(14,ba)),(int) (__c.PerXToCurrent(14,ba)*0.1),(int) (3.9*__c.PerXToCurrent(14,ba)),(int) (__c.PerXToCurrent(14,ba)*0.9));
_cv.DrawBitmap((android.graphics.Bitmap)(_bmp.getObject()),(android.graphics.Rect) (__c.Null),(android.graphics.Rect)(_iconrect.getObject()));
if (_textsize==0) { 
// Size is chosen so that one "A" spans 2.5u; if "A" measures 20 px at size 10 and u is 140, the
// size is 350/20 = 17.5. It is computed once and then reused for all captions.
_textsize = (float) (((__c.PerXToCurrent(14,ba)*2.5)/(double)_cv.MeasureStringWidth("A",ShootMergeUtils.settings._font.getObject(),10)));}
// Shadow text first, then the white caption on top
_cv.DrawText(ba,_caption,(float) ((_rc.getWidth()*0.75)/(double)2+0.02*__c.PerXToCurrent(14,ba)),(float) (_rc.getHeight()/(double)2+0.1*__c.PerXToCurrent(14,ba)),(android.graphics.Typeface)(ShootMergeUtils.settings._font.getObject()),_textsize,__c.Colors.Black,BA.getEnumFromString(Paint.Align.class,"CENTER"));
// The black pass is offset 0.02u right and 0.02u down from this white pass, which produces a drop
// shadow.
_cv.DrawText(ba,_caption,(float) ((_rc.getWidth()*0.75)/(double)2),(float) (_rc.getHeight()/(double)2+0.08*__c.PerXToCurrent(14,ba)),(android.graphics.Typeface)(ShootMergeUtils.settings._font.getObject()),_textsize,__c.Colors.White,BA.getEnumFromString(Paint.Align.class,"CENTER"));
return _padbmp;
}
/**
 * Paints a u by u square bitmap with the same rounded fill and the first shade, with the icon
 * inset 15% on each side; u=140 gives an icon box of 21..119.
 */
public anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper  _rounded_button_small(int _color,anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp) throws Exception{
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _padbmp = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper _cv = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _rc = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _iconrect = null;
anywheresoftware.b4a.objects.drawable.ColorDrawable _dr = null;
_padbmp = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_cv = new anywheresoftware.b4a.objects.drawable.CanvasWrapper();
_rc = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
_iconrect = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
_rc.Initialize(0,0,(int) (__c.PerXToCurrent(14,ba)),(int) (__c.PerXToCurrent(14,ba)));
_padbmp.InitializeMutable(_rc.getWidth(),_rc.getHeight());
_cv.Initialize2(_padbmp.getObject());
_dr = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
_dr.Initialize(_color,(int) (__c.PerXToCurrent(14,ba)/(double)4));
_cv.DrawDrawable((android.graphics.drawable.Drawable)(_dr.getObject()),(android.graphics.Rect)(_rc.getObject()));
_cv.DrawBitmap((android.graphics.Bitmap)(_blockshade.getObject()),(android.graphics.Rect) (__c.Null),(android.graphics.Rect)(_rc.getObject()));
_iconrect.Initialize((int) (__c.PerXToCurrent(14,ba)*0.15),(int) (__c.PerXToCurrent(14,ba)*0.15),(int) (__c.PerXToCurrent(14,ba)*0.85),(int) (__c.PerXToCurrent(14,ba)*0.85));
_cv.DrawBitmap((android.graphics.Bitmap)(_bmp.getObject()),(android.graphics.Rect) (__c.Null),(android.graphics.Rect)(_iconrect.getObject()));
return _padbmp;
}
/**
 * Shows the overlay; menu mode 1 hides the title and any other mode shows it. The banner timer is
 * restarted because hiding stopped it.
 */
public String  _updatetitlelabel(int _menumode) throws Exception{
if (_menumode==1) { 
_titlelabel.setVisible(__c.False);}
else {
_titlelabel.setVisible(__c.True);}
_basepanel.setVisible(__c.True);
_moregamesbanner._starttimer();
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Stores the sender first so that the called handler can read it.
BA.senderHolder.set(sender);
if (BA.fastSubCompare(sub, "BTNLEADERBOARD_CLICK"))
	return _btnleaderboard_click();
if (BA.fastSubCompare(sub, "BTNSHARE_CLICK"))
	return _btnshare_click();
// Names other than these two return the SubNotFound marker.
return BA.SubDelegator.SubNotFound;
}
}
