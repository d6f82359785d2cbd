/*
 * Draws the outline of an arc inside a square of side size, starting at the top and sweeping
 * clockwise by the angle given to setSweepAngle. The Paint and the arc rectangle are built once,
 * on the first draw, from the constructor values. The Path is reset and rebuilt on every draw, so
 * only the current sweep is drawn.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ArcProgressDrawable extends Drawable {

    private int size;
    private int strokeWidth;
    private int color;
    private float startAngle;

    private float sweepAngle;
    private RectF arcBounds;
    private Paint paint;
    private Path path;

    public ArcProgressDrawable(int size, int strokeWidth, int color) {
        this.size = size;
        this.strokeWidth = strokeWidth;
        this.color = color;
        // Android measures angles clockwise from 3 o'clock, so -90 puts the start of the arc at 12
        // o'clock.
        this.startAngle = -90.0f;
        this.sweepAngle = 0.0f;
    }

    /**
     * Angle in degrees, positive clockwise. Nothing is invalidated here, so the new angle only
     * appears on the next draw.
     */
    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public int getSize() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        // 获取绘制区域的位置
        Rect bounds = getBounds();

        if (path == null) {
            path = new Path();
        }
        path.reset();

        // arcBounds为一个矩形
        path.addArc(arcBounds(), startAngle, sweepAngle);

        // addArc works in coordinates relative to (0,0), so the path is shifted to the bounds'
        // top-left corner. The width and height of the bounds are not used; size alone sets how
        // large the arc is.
        path.offset(bounds.left, bounds.top);

        canvas.drawPath(path, getPaint());
    }

    private RectF arcBounds() {
        if (arcBounds == null) {
            // Insetting by half the stroke keeps the stroke inside the size square. This is
            // integer division, so a stroke width of 5 insets by 2.
            float halfStrokeWidth = strokeWidth / 2;
            arcBounds = new RectF(
                    halfStrokeWidth,
                    halfStrokeWidth,
                    getSize() - halfStrokeWidth,
                    getSize() - halfStrokeWidth);
        }
        return arcBounds;
    }

    private Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(color);
        }
        return paint;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 1;
    }
}
