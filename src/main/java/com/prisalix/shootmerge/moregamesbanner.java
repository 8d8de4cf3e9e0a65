/*
 * Shows a rotating strip of eight game banners, with an optional "More Games" label, and opens or
 * installs the game whose banner is tapped. Initialize sizes every view as a percentage of screen
 * width, lays the banners out in a scroll view and starts a 5000 ms timer. Each tick starts one
 * left-slide animation per banner with staggered offsets. As each animation ends, the handler
 * moves that banner's real position one slot left and wraps the leftmost banner to the end. The
 * tick and the animation-end handler share _currentindex and rely on it not changing between them.
 */
package com.prisalix.shootmerge;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class moregamesbanner extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Sub lookup table, built by reflection for the first instance and then reused by every later
     * instance.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.prisalix.shootmerge.moregamesbanner");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // Either path runs _class_globals, which recreates all views and resets the counters, so
        // it must run before _initialize sets them.
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", moregamesbanner.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.PanelWrapper _panel = null;
public anywheresoftware.b4a.objects.HorizontalScrollViewWrapper _scrollview = null;
/**
 * Fixed at eight entries; the loops use _bannercount as the length, so _bannercount must not
 * exceed this array's size.
 */
public anywheresoftware.b4a.objects.ImageViewWrapper[] _banners = null;
public anywheresoftware.b4a.objects.LabelWrapper _morelabel = null;
public anywheresoftware.b4a.objects.Timer _advtimer = null;
/**
 * Index of the banner now in the leftmost slot. It starts at 0 and each tick advances it by one,
 * modulo _bannercount.
 */
public int _currentindex = 0;
public int _bannercount = 0;
public int _margintop = 0;
/**
 * Set in pixels from percentages of screen width: 18% for a banner's side and 20% for the slot
 * pitch, which leaves 1% on each side of a banner.
 */
public int _bannersize = 0;
public int _bannerspace = 0;
public com.prisalix.shootmerge.main _main = null;
public com.prisalix.shootmerge.game _game = null;
public com.prisalix.shootmerge.starter _starter = null;
public com.prisalix.shootmerge.ShootMergeUtils _shootmergeutils = null;
public com.prisalix.shootmerge.httputils2service _httputils2service = null;
/**
 * Handles the end of each animation raised under the "AP" event name, using the animation that
 * raised the event as the sender.
 */
public String  _ap_animationend() throws Exception{
flm.b4a.animationplus.AnimationPlusWrapper _anim = null;
int _bannerindex = 0;
_anim = new flm.b4a.animationplus.AnimationPlusWrapper();
_anim.setObject((android.view.animation.Animation)(anywheresoftware.b4a.keywords.Common.Sender(ba)));
// each animation's duration is 1200 + its slot, which identifies the banner that finished
_bannerindex = (int) (_anim.getDuration()-1200)+_currentindex-1;
// The tick has already advanced _currentindex, hence the -1. For example, a tick at index 7 aims
// slot 2 at banner 1; at the end _currentindex is 0 and 2+0-1 gives 1. Slot 0 from that tick gives
// -1, which wraps to 7.
if (_bannerindex>=_bannercount) { 
_bannerindex = _bannerindex-_bannercount;};
if (_bannerindex<0) { 
_bannerindex = _bannerindex+_bannercount;};
// The animation persists after it ends, so it is stopped before setLeft; otherwise the leftover
// translation would add to the new left and shift the banner twice.
flm.b4a.animationplus.AnimationPlusWrapper.Stop((android.view.View)(_banners[_bannerindex].getObject()));
// move the banner one slot left, wrapping it to the end of the strip
_banners[_bannerindex].setLeft(_banners[_bannerindex].getLeft()-_bannerspace);
// Only the banner that was in slot 0 goes negative. Its left of about 1% becomes about -19%, and
// adding eight slots of 20% puts it in slot 7.
if (_banners[_bannerindex].getLeft()<0) { 
_banners[_bannerindex].setLeft(_banners[_bannerindex].getLeft()+_bannercount*_bannerspace);};
return "";
}
/**
 * A missing package gives an uninitialized intent, which selects the store branch.
 */
public String  _banner_click(int _sid,String _packagename,int _gid) throws Exception{
anywheresoftware.b4a.phone.PackageManagerWrapper _pm = null;
anywheresoftware.b4a.objects.IntentWrapper _intent = null;
_pm = new anywheresoftware.b4a.phone.PackageManagerWrapper();
_intent = new anywheresoftware.b4a.objects.IntentWrapper();
_intent = _pm.GetApplicationIntent(_packagename);
if (_intent.IsInitialized()) { 
anywheresoftware.b4a.keywords.Common.StartActivity(ba,(android.content.Intent)(_intent.getObject()));
// The game id is sent negated when the game is launched and positive when the store page is
// opened.
_shootmergeutils._add_event_server(ba,-1,(int) (-_gid));
 }else {
// app is not installed: open it in the store
_shootmergeutils.openStorePage(ba,_sid,_packagename,0);
_shootmergeutils._add_event_server(ba,-1,_gid);
 };
return "";
}
public String  _class_globals() throws Exception{
_panel = new anywheresoftware.b4a.objects.PanelWrapper();
_scrollview = new anywheresoftware.b4a.objects.HorizontalScrollViewWrapper();
_banners = new anywheresoftware.b4a.objects.ImageViewWrapper[8];
{
int d0 = _banners.length;
for (int i0 = 0;i0 < d0;i0++) {
_banners[i0] = new anywheresoftware.b4a.objects.ImageViewWrapper();
}
}
;
_morelabel = new anywheresoftware.b4a.objects.LabelWrapper();
_advtimer = new anywheresoftware.b4a.objects.Timer();
_currentindex = 0;
_bannercount = 0;
_margintop = 0;
_bannersize = 0;
_bannerspace = 0;
return "";
}
public anywheresoftware.b4a.objects.PanelWrapper  _getpanel() throws Exception{
return _panel;
}
public String  _imgbanner_click() throws Exception{
int _sid = 0;
// The selected store id decides which package-name variant is used in each case below.
_sid = _shootmergeutils.settings._market;
// fall back to store 1 when the selected store app is not installed
if (_sid!=11 && _sid!=1) { 
if (_shootmergeutils._appstore_installed(ba,_sid)==anywheresoftware.b4a.keywords.Common.False) { 
_sid = 1;
 };
 };
// Matches the tapped view against the eight banners. The result, 0 to 7, selects a package name
// and game id (1 to 9, skipping 5).
switch (BA.switchObjectToInt(anywheresoftware.b4a.keywords.Common.Sender(ba),(Object)(_banners[0].getObject()),(Object)(_banners[1].getObject()),(Object)(_banners[2].getObject()),(Object)(_banners[3].getObject()),(Object)(_banners[4].getObject()),(Object)(_banners[5].getObject()),(Object)(_banners[6].getObject()),(Object)(_banners[7].getObject()))) {
case 0: {
_banner_click(_sid,((_sid==11) || (_sid==5)) ? ("ir.prisalix.mench") : ("Prisalix.Mench"),1);
 break; }
case 1: {
_banner_click(_sid,(_sid==11) ? ("ir.Prisalix.Bulldozer") : ("Prisalix.Bulldozer"),2);
 break; }
case 2: {
_banner_click(_sid,(_sid==11) ? ("ir.Prisalix.Snake_Ladder") : ("Prisalix.Snake_Ladder"),3);
 break; }
case 3: {
_banner_click(_sid,(_sid==11) ? ("ir.Prisalix.Dots_Boxes") : ("Prisalix.Dots_Boxes"),4);
 break; }
case 4: {
_banner_click(_sid,"ir.prisalix.connect",6);
 break; }
case 5: {
_banner_click(_sid,"ir.prisalix.fourinarow",7);
 break; }
case 6: {
_banner_click(_sid,"ir.prisalix.backgammon",8);
 break; }
case 7: {
_banner_click(_sid,(_sid==11) ? ("ir.prisalix.bricksbreaker2") : ("ir.prisalix.bricksbreaker"),9);
 break; }
}
;
return "";
}
/**
 * Must be called before _getpanel is used. It creates the views, loads the images and starts the
 * rotation.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
int _i = 0;
_bannercount = 8;
// With a 6% top margin, the strip sits below the label when the label is shown.
_margintop = anywheresoftware.b4a.keywords.Common.PerXToCurrent(6,ba);
_bannersize = anywheresoftware.b4a.keywords.Common.PerXToCurrent(18,ba);
_bannerspace = anywheresoftware.b4a.keywords.Common.PerXToCurrent(20,ba);
_panel.Initialize(ba,"");
if (_shootmergeutils._istitlehidden(ba)==anywheresoftware.b4a.keywords.Common.False) { 
_morelabel.Initialize(ba,"");
_morelabel.setText(BA.ObjectToCharSequence("More Games"));
_morelabel.setTypeface((android.graphics.Typeface)(_shootmergeutils.settings._font.getObject()));
_morelabel.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Gray);
_morelabel.setTextSize((float) (2.2*_shootmergeutils.settings._textsize_calibrator));
_panel.AddView((android.view.View)(_morelabel.getObject()),anywheresoftware.b4a.keywords.Common.PerXToCurrent(1,ba),0,anywheresoftware.b4a.keywords.Common.PerXToCurrent(98,ba),anywheresoftware.b4a.keywords.Common.PerXToCurrent(7,ba));
 };
// The inner width is eight slots of 20%, so 160% of screen width.
_scrollview.Initialize(ba,anywheresoftware.b4a.keywords.Common.PerXToCurrent(20,ba)*_bannercount,"");
_panel.AddView((android.view.View)(_scrollview.getObject()),0,_margintop,anywheresoftware.b4a.keywords.Common.PerXToCurrent(100,ba),_bannersize);
{
final int step12 = 1;
final int limit12 = (int) ((_bannercount-1));
for (_i = 0; (step12 > 0 && _i <= limit12) || (step12 < 0 && _i >= limit12); _i = ((int)(0 + _i + step12))) {
// The "imgBanner" event name routes taps to _imgbanner_click.
_banners[_i].Initialize(ba,"imgBanner");
_banners[_i].setGravity(anywheresoftware.b4a.keywords.Common.Gravity.FILL);
// Loads the images img_Banner1.png to img_Banner8.png from the assets folder.
_banners[_i].setBitmap((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"img_Banner"+BA.NumberToString((_i+1))+".png").getObject()));
// center each banner inside its slot
_scrollview.getPanel().AddView((android.view.View)(_banners[_i].getObject()),(int) (_bannerspace*_i+(_bannerspace-_bannersize)/(double)2),0,_bannersize,_bannersize);
 }
};
_currentindex = 0;
// "timAdv" routes each 5000 ms tick to _timadv_tick. The last animation ends by about 700 + 1207
// ms, well before the next tick changes _currentindex.
_advtimer.Initialize(ba,"timAdv",5000);
_starttimer();
return "";
}
/**
 * Stopping and restarting keeps _currentindex, so the rotation resumes where it paused.
 */
public String  _starttimer() throws Exception{
_advtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
public String  _stoptimer() throws Exception{
_advtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
public String  _timadv_tick() throws Exception{
flm.b4a.animationplus.AnimationPlusWrapper[] _aps = null;
int _i = 0;
int _bannerindex = 0;
_aps = new flm.b4a.animationplus.AnimationPlusWrapper[_bannercount];
{
int d0 = _aps.length;
for (int i0 = 0;i0 < d0;i0++) {
_aps[i0] = new flm.b4a.animationplus.AnimationPlusWrapper();
}
}
;
{
final int step2 = 1;
final int limit2 = (int) ((_bannercount-1));
for (_i = 0; (step2 > 0 && _i <= limit2) || (step2 < 0 && _i >= limit2); _i = ((int)(0 + _i + step2))) {
// Slides a banner left by one slot width.
_aps[_i].InitializeTranslate(ba,"AP",0,0,(float) (-_bannerspace),0);
_aps[_i].SetInterpolator(2);
// Keeps the slid position on screen until _ap_animationend stops the animation and sets the real
// left.
_aps[_i].setPersistAfter(anywheresoftware.b4a.keywords.Common.True);
// Starts the slot i animation i*100 ms after the tick, so the leftmost banner moves first.
_aps[_i].setStartOffset((int) (0+_i*100));
// the extra milliseconds mark the slot for AP_AnimationEnd
_aps[_i].setDuration((long) (1200+_i));
// Slot i holds banner (_currentindex+i) modulo the count; with index 3, slot 6 animates banner
// 9-8=1.
_bannerindex = _currentindex+_i;
if (_bannerindex>=_bannercount) { 
_bannerindex = _bannerindex-_bannercount;};
_aps[_i].Start((android.view.View)(_banners[_bannerindex].getObject()));
 }
};
_currentindex = (int) (_currentindex+1);
if (_currentindex>=_bannercount) { 
_currentindex = (int) (_currentindex-_bannercount);};
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Only records the sender and reports not found, so calls fall back to the reflection table.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
