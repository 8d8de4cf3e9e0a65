/*
 * Stand-in for the toolkit runtime's HorizontalScrollView: a scroll view around one inner panel
 * of the given width.
 */
package anywheresoftware.b4a.objects;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public class HorizontalScrollViewWrapper extends ViewWrapper<HorizontalScrollView> {
    public void Initialize(BA ba, int innerWidth, String eventName) {
        HorizontalScrollView scrollView = new HorizontalScrollView(ba.context);
        scrollView.addView(new BALayout(ba.context),
                new FrameLayout.LayoutParams(innerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        setObject(scrollView);
        innerInitialize(ba, eventName);
    }

    public PanelWrapper getPanel() {
        PanelWrapper panel = new PanelWrapper();
        panel.setObject((BALayout) getObject().getChildAt(0));
        return panel;
    }
}
