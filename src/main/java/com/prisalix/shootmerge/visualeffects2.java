/*
 * Pops up a floating score label at a screen point: a panel holds four reusable labels, and each
 * label has its own animation set that drifts it up, enlarges it and fades it over one second.
 * _initialize must run first, since it builds the panel, labels and animations and caches half the
 * label size. _show_deltascore then starts a resumable routine that claims the first hidden label,
 * shows it and hides it again after a one-second sleep. All four labels are hidden at once only
 * while four pops are running, and a fifth request in that case is dropped.
 */
package com.prisalix.shootmerge;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class visualeffects2  extends  B4AClass.ImplB4AClass implements BA.SubDelegator {

    /**
     * Static, so the method table loaded by the first instance is reused by every later instance.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(final BA ba) throws Exception {
        // The BA context is built only once per object, so a repeated initialize does not replace
        // it.
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "com.prisalix.shootmerge.visualeffects2");
            if (htSubs == null) {
                this.ba.loadHtSubs(this.getClass());
                htSubs = this.ba.htSubs;
            }
        
        }
        if (BA.isShellModeRuntimeCheck(this.ba))
            this.getClass().getMethod("_class_globals", visualeffects2.class).invoke(this, new Object[] {null});
        else
            this.ba.raiseEvent2(null, true, "class_globals", false);
    }
    /**
     * Stores the sender, then always reports that no sub was found.
     */
    public java.lang.Object callSub(java.lang.String sub, java.lang.Object sender, java.lang.Object[] args) throws java.lang.Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
    public anywheresoftware.b4a.keywords.Common __c = null;
    /**
     * Parallel to _labels: the animation set at a given index drives the label at the same index.
     */
    public flm.b4a.animationplus.AnimationSet[] _animations = null;
    public int _halflabelheight = 0;
    public int _halflabelwidth = 0;
    public anywheresoftware.b4a.objects.LabelWrapper[] _labels = null;
    public anywheresoftware.b4a.objects.PanelWrapper _panel = null;
    public com.prisalix.shootmerge.main _mainmodule = null;
    public com.prisalix.shootmerge.game _gamemodule = null;
    public com.prisalix.shootmerge.starter _starter = null;
    public com.prisalix.shootmerge.ShootMergeUtils _shootmergeutils = null;
    public com.prisalix.shootmerge.httputils2service _httputils2service = null;
    /**
     * Allocates four labels and four animation sets as objects, which _initialize then sets up in
     * place.
     */
    public String  _class_globals() throws Exception{
_panel = new anywheresoftware.b4a.objects.PanelWrapper();
_labels = new anywheresoftware.b4a.objects.LabelWrapper[4];
{
int d0 = _labels.length;
for (int i0 = 0;i0 < d0;i0++) {
_labels[i0] = new anywheresoftware.b4a.objects.LabelWrapper();
}
}
;
_animations = new flm.b4a.animationplus.AnimationSet[4];
{
int d0 = _animations.length;
for (int i0 = 0;i0 < d0;i0++) {
_animations[i0] = new flm.b4a.animationplus.AnimationSet();
}
}
;
_halflabelwidth = 0;
_halflabelheight = 0;
return "";
}
public anywheresoftware.b4a.objects.PanelWrapper  _getpanel() throws Exception{
return _panel;
}
public String  _initialize(final anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
int _i = 0;
flm.b4a.animationplus.AnimationPlusWrapper _alphaanim = null;
flm.b4a.animationplus.AnimationPlusWrapper _scaleanim = null;
flm.b4a.animationplus.AnimationPlusWrapper _translateanim = null;
_panel.Initialize(ba,"");
_panel.setElevation(9);
{
final int step10 = 1;
final int limit10 = 3;
// Runs _i from 0 to 3 inclusive, once for each of the four labels.
for (_i = 0; (step10 > 0 && _i <= limit10) || (step10 < 0 && _i >= limit10); _i = ((int)(0 + _i + step10))) {
_labels[_i].Initialize(ba,"");
_labels[_i].setTextColor(__c.Colors.White);
_labels[_i].setGravity(__c.Gravity.CENTER);
_labels[_i].setTypeface((android.graphics.Typeface)(__c.Typeface.LoadFromAssets("mikado_black.otf")));
_labels[_i].setVisible(__c.False);
// Each label is sized 18 percent by 8 percent of the screen width, so all four share one size.
_panel.AddView((android.view.View)(_labels[_i].getObject()),0,0,__c.PerXToCurrent(18,ba),__c.PerXToCurrent(8,ba));
_translateanim = new flm.b4a.animationplus.AnimationPlusWrapper();
_scaleanim = new flm.b4a.animationplus.AnimationPlusWrapper();
_alphaanim = new flm.b4a.animationplus.AnimationPlusWrapper();
// Moves the label up by 10 percent of the screen width over the full second.
_translateanim.InitializeTranslate(ba,"",0,0,0,(float) (-__c.PerXToCurrent(10,ba)));
_translateanim.setDuration(1000);
// Grows the label from 1.2 to 2.5 times around its centre, during the same second as the rise.
_scaleanim.InitializeScaleCenter(ba,"",1.2f,1.2f,2.5f,2.5f,(android.view.View)(_labels[_i].getObject()));
_scaleanim.setDuration(1000);
// The fade from alpha 1.0 to 0.2 starts at 750 ms and lasts 250 ms, so it ends at 1000 ms along
// with the rise and the growth.
_alphaanim.InitializeAlpha(ba,"",1.0f,0.2f);
_alphaanim.setStartOffset(750);
// Fade out duration
_alphaanim.setDuration(250);
_animations[_i].Initialize(__c.False);
_animations[_i].AddAnimation(_translateanim);
_animations[_i].AddAnimation(_scaleanim);
_animations[_i].AddAnimation(_alphaanim);
 }
};
// Taken from label 0, which stands for all four because they share one size; with a width of 180
// px this gives 90, used to centre a label on x.
_halflabelwidth = (int) (_labels[0].getWidth()/(double)2);
_halflabelheight = (int) (_labels[0].getHeight()/(double)2);
return "";
}
public void  _show_deltascore(int _boxvalue,int _x,int _y) throws Exception{
ResumableSub_Show_DeltaScore rsub = new ResumableSub_Show_DeltaScore(this,_boxvalue,_x,_y);
rsub.resume(ba, null);
}
public static class ResumableSub_Show_DeltaScore extends BA.ResumableSub {
public ResumableSub_Show_DeltaScore(com.prisalix.shootmerge.visualeffects2 parent,int _boxvalue,int _x,int _y) {
this.parent = parent;
this._boxvalue = _boxvalue;
this._x = _x;
this._y = _y;
}
com.prisalix.shootmerge.visualeffects2 parent;
int _boxvalue;
int _x;
int _y;
/**
 * Loop step and upper bound of the search, 1 and 3.
 */
int step5;
int limit5;
/**
 * Index of the label being checked, and then the one that gets used.
 */
int index = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

        // Finds the first hidden label, shows the score on it for a second, then hides it again
        while (true) {
            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 10;
this.step5 = 1;
this.limit5 = 3;
this.index = 0 ;
this.state = 16;
if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
this.state = 9;
// A hidden label is free, and taking it ends the search with index left in place.
if (!parent._labels[index].getVisible()) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 9;
this.state = 10;
if (true) continue;

case 9:
this.state = 17;
;
if (true) break;

case 10:
this.state = 15;
// Index only reaches 4 after labels 0 to 3 were all found visible.
if (index==4) { 
this.state = 12;
;}if (true) break;

case 12:
// all labels are busy
this.state = 15;
return;

case 15:
this.state = -1;
;
// _boxvalue is an index into _block_labels, so it must lie within that array.
parent._labels[index].setText(BA.ObjectToCharSequence("+"+parent._shootmergeutils.settings._block_labels[_boxvalue]));
// With x = 500 and a half width of 90, the label's left edge is 410, which centres it on x.
parent._labels[index].setLeft((int) (_x-parent._halflabelwidth));
parent._labels[index].setTop((int) (_y-parent._halflabelheight));
parent._labels[index].setVisible(parent.__c.True);
parent._animations[index].Start((android.view.View)(parent._labels[index].getObject()));
// Waits 1000 ms, the same length as the animations, and resumes at state 18.
parent.__c.Sleep(ba,this,1000);
this.state = 18;
return;
case 18:
this.state = -1;
;
// Hiding the label makes it free again for the next search.
parent._labels[index].setVisible(parent.__c.False);
parent._animations[index].Stop((android.view.View)(parent._labels[index].getObject()));
 if (true) break;

case 16:
this.state = 10;
// With index 0 to 3 the loop checks a label; beyond that it goes to state 10, which gives up.
if ((step5 > 0 && index <= limit5) || (step5 < 0 && index >= limit5)) this.state = 3;
if (true) break;

case 17:
this.state = 16;
index = ((int)(0 + index + step5)) ;
if (true) break;
            }
        }
    }
}
}
