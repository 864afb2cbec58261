/*
 * A RelativeLayout with no behavior of its own beyond the parent's. It carries a delay constant
 * and two flags, all static, so one value is shared by every instance and by any code that reads
 * or writes them.
 */
package com.obnomex.icon.widgets.pickers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PickerRelativeLayout extends RelativeLayout{
    public static final int delayTime=300;
    /**
     * Being static, a flag set through one layout is seen through all the others.
     */
    public static boolean isTouch = false;
    public static boolean isScrolling = false;

    public PickerRelativeLayout(Context context) {
        super(context);
    }

    public PickerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
