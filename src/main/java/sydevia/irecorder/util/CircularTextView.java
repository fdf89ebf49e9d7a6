/*
 * Text view that paints a filled disc with a colored ring behind its text. draw first paints a
 * circle in the stroke color, then a smaller circle in the solid color inset by the stroke width,
 * and then lets the superclass draw the text on top. Until the three setters are called, the ring
 * has zero width and both colors are 0, which is fully transparent.
 */
package sydevia.irecorder.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CircularTextView extends AppCompatTextView {
    private float strokeWidth;
    int strokeColor;
    int solidColor;

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas c) {

        Paint fillPaint = new Paint();
        fillPaint.setColor(solidColor);
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        int h = this.getHeight();
        int w = this.getWidth();

        // The longer side sets the circle. For example, a view 40 wide and 30 high gives diameter
        // 40 and radius 20, centred at (20,20).
        int diameter = ((h > w) ? h : w);
        int radius = diameter/2;

        // The view is squared once; setting the size on every draw would ask for a new layout
        // each frame.
        if (h != w) {
            this.setHeight(diameter);
            this.setWidth(diameter);
        }

        // The fill circle is painted over this one, so only an outer band strokeWidth pixels wide
        // keeps the stroke color.
        c.drawCircle(radius, radius, radius, strokePaint);
        c.drawCircle(radius, radius, radius - strokeWidth, fillPaint);

        super.draw(c);
    }

    /**
     * Converts dp to pixels with the screen density; for example, 2 dp at density 3.0 gives a 6 px
     * ring. No redraw is requested, so the new width appears on the next draw.
     */
    public void setStrokeWidth(int dp){
        float scale = getContext().getResources().getDisplayMetrics().density;
        strokeWidth = dp*scale;
    }

    /**
     * Accepts any string Color.parseColor understands, such as "#RRGGBB"; an unknown string throws
     * IllegalArgumentException.
     */
    public void setStrokeColor(String color){
        strokeColor = Color.parseColor(color);
    }

    public void setSolidColor(String color){
        this.solidColor = Color.parseColor(color);
    }
}
