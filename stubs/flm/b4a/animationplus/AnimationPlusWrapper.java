/*
 * Stand-in for the AnimationPlus library: Android view animations. With an event name the
 * animation raises <event>_animationend, the animation being the sender.
 */
package flm.b4a.animationplus;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class AnimationPlusWrapper extends AbsObjectWrapper<Animation> {
    private static final Interpolator[] interpolators = {new LinearInterpolator(), new AccelerateInterpolator(),
            new DecelerateInterpolator(), new AccelerateDecelerateInterpolator(), new BounceInterpolator(),
            new OvershootInterpolator(), new AnticipateInterpolator()};

    private void init(final BA ba, String eventName, final Animation animation) {
        setObject(animation);
        final String event = eventName.toLowerCase(BA.cul);
        if (event.length() == 0)
            return;
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationEnd(Animation a) {
                ba.raiseEventFromUI(animation, event + "_animationend");
            }
        });
    }

    public void InitializeAlpha(BA ba, String eventName, float fromAlpha, float toAlpha) {
        init(ba, eventName, new AlphaAnimation(fromAlpha, toAlpha));
    }

    /** Scales around the view's centre. */
    public void InitializeScaleCenter(BA ba, String eventName, float fromX, float fromY, float toX, float toY, View view) {
        // The view argument goes unused here: the pivot is half the width and height of whichever
        // view Start is given, worked out when the animation starts, whereas the library takes the
        // centre from the view passed in.
        init(ba, eventName, new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f));
    }

    /** Rotates around the view's centre, in degrees. */
    public void InitializeRotateCenter(BA ba, String eventName, float fromDegrees, float toDegrees, View view) {
        // As with scaling, the view argument is ignored here, so the pivot is the centre of the
        // view Start animates rather than of the view passed in as the library uses it.
        init(ba, eventName, new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f));
    }

    public void InitializeTranslate(BA ba, String eventName, float fromDX, float fromDY, float toDX, float toDY) {
        init(ba, eventName, new TranslateAnimation(fromDX, toDX, fromDY, toDY));
    }

    public long getDuration() {
        return getObject().getDuration();
    }

    public void setDuration(long duration) {
        getObject().setDuration(duration);
    }

    public void setRepeatCount(int count) {
        getObject().setRepeatCount(count);
    }

    public void setRepeatMode(int mode) {
        getObject().setRepeatMode(mode);
    }

    public void setStartOffset(long offset) {
        getObject().setStartOffset(offset);
    }

    public void setPersistAfter(boolean persist) {
        getObject().setFillAfter(persist);
    }

    /** 0 linear, 1 accelerate, 2 decelerate, 3 accelerate-decelerate, 4 bounce, 5 overshoot, 6 anticipate. */
    public void SetInterpolator(int interpolator) {
        getObject().setInterpolator(interpolators[interpolator]);
    }

    public void Start(View view) {
        view.startAnimation(getObject());
    }

    public static void Stop(View view) {
        view.clearAnimation();
    }
}
