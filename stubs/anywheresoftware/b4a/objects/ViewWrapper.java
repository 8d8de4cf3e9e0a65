/*
 * Stand-in for the toolkit runtime's view wrapper. A view made with an event name raises
 * <event>_click, <event>_longclick and <event>_touch(action, x, y) where its module has the sub.
 * Position and size live in the view's absolute layout params, so they read back at once.
 */
package anywheresoftware.b4a.objects;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

import java.util.WeakHashMap;

public class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {
    public static int lastId;
    private static final WeakHashMap<View, ValueAnimator> layoutAnimations = new WeakHashMap<View, ValueAnimator>();

    protected void innerInitialize(final BA ba, String eventName) {
        final String event = eventName.toLowerCase(BA.cul);
        View view = getObject();
        view.setId(++lastId);
        if (event.length() == 0)
            return;
        view.setClickable(true);
        if (ba.subExists(event + "_click"))
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ba.raiseEvent(v, event + "_click");
                }
            });
        if (ba.subExists(event + "_longclick"))
            view.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    ba.raiseEvent(v, event + "_longclick");
                    return true;
                }
            });
        if (ba.subExists(event + "_touch"))
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent e) {
                    ba.raiseEvent(v, event + "_touch", e.getAction(), e.getX(), e.getY());
                    return true;
                }
            });
    }

    private BALayout.LayoutParams params() {
        ViewGroup.LayoutParams lp = getObject().getLayoutParams();
        if (lp instanceof BALayout.LayoutParams)
            return (BALayout.LayoutParams) lp;
        BALayout.LayoutParams own = lp == null ? new BALayout.LayoutParams(0, 0, 0, 0)
                : new BALayout.LayoutParams(0, 0, lp.width, lp.height);
        getObject().setLayoutParams(own);
        return own;
    }

    public int getLeft() {
        return params().left;
    }

    public void setLeft(int left) {
        params().left = left;
        getObject().requestLayout();
    }

    public int getTop() {
        return params().top;
    }

    public void setTop(int top) {
        params().top = top;
        getObject().requestLayout();
    }

    public int getWidth() {
        return params().width;
    }

    public int getHeight() {
        return params().height;
    }

    public void SetLayout(int left, int top, int width, int height) {
        BALayout.LayoutParams lp = params();
        lp.left = left;
        lp.top = top;
        lp.width = width;
        lp.height = height;
        getObject().requestLayout();
    }

    /** Moves and sizes the view over the duration; a new call replaces a running one. */
    public void SetLayoutAnimated(int duration, final int left, final int top, final int width, final int height) {
        final View view = getObject();
        ValueAnimator running = layoutAnimations.remove(view);
        if (running != null)
            running.cancel();
        if (duration <= 0) {
            SetLayout(left, top, width, height);
            return;
        }
        final BALayout.LayoutParams lp = params();
        final int l0 = lp.left, t0 = lp.top, w0 = lp.width, h0 = lp.height;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator a) {
                float f = a.getAnimatedFraction();
                SetLayout(Math.round(l0 + (left - l0) * f), Math.round(t0 + (top - t0) * f),
                        Math.round(w0 + (width - w0) * f), Math.round(h0 + (height - h0) * f));
            }
        });
        layoutAnimations.put(view, animator);
        animator.start();
    }

    public boolean getVisible() {
        return getObject().getVisibility() == View.VISIBLE;
    }

    public void setVisible(boolean visible) {
        getObject().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setColor(int color) {
        getObject().setBackgroundColor(color);
    }

    public void setElevation(float elevation) {
        getObject().setElevation(elevation);
    }

    public void SetBackgroundImageNew(Bitmap bitmap) {
        getObject().setBackground(bitmap == null ? null : new BitmapDrawable(getObject().getResources(), bitmap));
    }

    public void BringToFront() {
        getObject().bringToFront();
    }

    public void RemoveView() {
        View view = getObject();
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
    }

    public Object getParent() {
        return getObject().getParent();
    }
}
