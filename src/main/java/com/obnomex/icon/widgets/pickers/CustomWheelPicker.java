/*
 * A NumberPicker that, from each constructor, swaps its selection divider for an app drawable and
 * blocks focus on its child views, so its inner text field does not take focus.
 */
package com.obnomex.icon.widgets.pickers;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.obnomex.icon.R;

import java.lang.reflect.Field;

public class CustomWheelPicker extends NumberPicker {
    private Context mContext;

    public CustomWheelPicker(Context context) {
        super(context);
        // mContext must be set before init runs, because setDividerColor resolves the drawable
        // through it.
        this.mContext = context;
        init();
    }

    public CustomWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public CustomWheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        // The argument is a drawable resource id, not a color.
        setDividerColor(R.drawable.number_picker_shape);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    // Replaces the private selection divider drawable via reflection
    private void setDividerColor(int resource) {
        // The divider is replaced only if the private field lookup and write succeed; on any
        // exception the picker keeps its default divider.
        try {
            Field fDividerDrawable = android.widget.NumberPicker.class.getDeclaredField("mSelectionDivider");
            fDividerDrawable.setAccessible(true);
            fDividerDrawable.set(this, ContextCompat.getDrawable(mContext,resource));
            // Redraw is scheduled so the new divider shows without waiting for another change.
            postInvalidate();
        } catch (Exception e) {

        }
    }



    @Override
    protected void onWindowVisibilityChanged( int visibility ){
        super.onWindowVisibilityChanged( visibility );
    }


}
