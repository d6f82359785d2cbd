/*
 * Draws a static reading-preview box: two lines of sample text from string resources on a
 * background colour, framed by a border rectangle of the size given to the constructor. Callers
 * set font size, line padding and colours through the setters before the view draws.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.evrotia.bookv4.R;

import java.util.Vector;

public class ReadPreviewView extends View {

    /**
     * Text size and line step for onDraw; starts at 0, so text has no size until setM_fontSize is
     * called.
     */
    public float m_fontSize = 0;

    private float m_fontpadding = 0;

    public  int m_backColor = Color.rgb(242, 242, 218);

    public int m_textColor = Color.rgb(22, 22, 22);

    /**
     * Copied into the border paint only by the constructors; changing this field afterwards does
     * not recolour the border.
     */
    public int m_rectColor = Color.rgb(191, 191, 191);

    private float marginWidth = 10; // 左右与边缘的距离

    private float marginHeight = 10; // 上下与边缘的距离

    private int width;
    private int height;
    Paint paint;//画笔
    private Vector<String> m_lines = new Vector<String>();

    private int paintw;//边线的宽度


    /**
     * Loads the two sample lines and reads border width and margins from dimension resources,
     * truncated to whole pixels.
     */
    public ReadPreviewView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        m_lines.add(0, context.getString(R.string.book_read_pre1));
        m_lines.add(1, context.getString(R.string.book_read_pre3));
        paintw = (int) context.getResources().getDimension(R.dimen.dp_2);
        marginWidth = (int) context.getResources().getDimension(R.dimen.dp_16);
        marginHeight = (int) context.getResources().getDimension(R.dimen.dp_16);

        paint = new Paint();
        paint.setColor(m_rectColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paintw);
    }

    /**
     * Leaves width, height and border width at 0 and the line list empty, so onDraw fills no
     * background and draws no text.
     */
    public ReadPreviewView(Context context) {
        super(context);
        paint = new Paint();
        paint.setColor(m_rectColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paintw);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        // 文字大小
        paint.setTextSize(getM_fontSize());
        // 文字颜色
        paint.setColor(getM_textColor());
        // Baselines: the first is marginHeight + fontSize, each later one adds fontSize + padding;
        // with margin 16, size 20 and padding 10 the two lines sit at y = 36 and 66.
        float y = 0;
        if (m_lines.size() > 0) {
            // The background is filled only when there are lines to draw.
            canvas.drawColor(getM_backColor());
            // 从上边距开始
            y = marginHeight;
            for (int i = 0; i < m_lines.size(); i++) {
                y += getM_fontSize();
                if (i > 0) {
                    y += getM_fontpadding();
                }
                canvas.drawText(m_lines.get(i), marginWidth, y, paint);
                System.out.println("view y:" + y);
            }
        }

        // The border is drawn after the text so it sits on top, spanning the width and height
        // passed to the constructor.
        canvas.save();

        // 用边线画笔描边
        canvas.drawRect(0, 0, width, height, this.paint);
        canvas.restore();
    }

    public float getM_fontSize() {
        return m_fontSize;
    }

    public void setM_fontSize(int m_fontSize) {
        this.m_fontSize = m_fontSize;
    }

    public float getM_fontpadding() {
        return m_fontpadding;
    }

    public void setM_fontpadding(int m_fontpadding) {
        this.m_fontpadding = m_fontpadding;
    }

    public int getM_backColor() {
        return m_backColor;
    }

    public void setM_backColor(int m_backColor) {
        this.m_backColor = m_backColor;
    }

    public int getM_textColor() {
        return m_textColor;
    }

    public void setM_textColor(int m_textColor) {
        this.m_textColor = m_textColor;
    }

}
