/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView, a library that no package registry
 * here serves. DesiredTempActivity uses it only as the ListView it is (header, footer, adapter,
 * item clicks, selection), so this is a plain ListView that layouts can inflate under the
 * library's class name. No swipe menu.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    /**
     * Only the inflation constructor exists here, unlike the library class, which also takes just
     * a Context.
     */
    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
