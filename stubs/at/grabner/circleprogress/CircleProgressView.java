/*
 * Stand-in for CircleProgressView (at.grabner, not served): a ring filled to value/100 with a
 * centre text, the set text or the value. Values are set at once, without animation.
 */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mValue;
    private String mText = "";
    private TextMode mTextMode = TextMode.VALUE;

    /**
     * This stub ignores the XML attributes beyond passing them to View, unlike the library, which
     * reads its styling attributes (colours, widths, text mode and others) here; rim, bar and text
     * colours here are fixed, and stroke and text size follow the view's size.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setColor(Color.LTGRAY);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setColor(Color.rgb(57, 73, 171));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValue(float value) {
        mValue = value;
        invalidate();
    }

    public void setValueAnimated(float value) {
        setValue(value);
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public void setTextMode(TextMode textMode) {
        mTextMode = textMode;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setTextTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        mRimPaint.setStrokeWidth(stroke);
        mBarPaint.setStrokeWidth(stroke);
        RectF ring = new RectF(stroke, stroke, size - stroke, size - stroke);
        canvas.drawArc(ring, 0, 360, false, mRimPaint);
        canvas.drawArc(ring, -90, 360 * Math.max(0, Math.min(mValue, 100)) / 100, false, mBarPaint);
        mTextPaint.setTextSize(size / 4);
        String text = mTextMode == TextMode.TEXT ? mText : String.valueOf(Math.round(mValue));
        canvas.drawText(text, size / 2, size / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
    }
}
