/*
 * Shows a window spanning the screen width above or below a selected text span, with an arrow
 * pointing at it. The constructor orders the two corner points by y, sizes the window and inflates
 * the frame; showNotes then adds a NotesMarkView, measures it, picks a side, aligns content and
 * arrow and shows the window. setListener must come before showNotes, since the listener value is
 * handed to the NotesMarkView when it is built.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evrotia.bookv4.R;

import java.util.List;

/**
 * 标记笔记弹框
 */
public class NotesPopup extends PopupWindow {
    /**
     * Mode of the last showNotes call, read back through getMode.
     */
    private int mode;
    private Context context;
    private LinearLayout contentLayout;
    private PopupListener listener;
    private View anchorView;
    private View contentView;
    private PointF topPoint;
    private PointF bottomPoint;
    private int[] arrowPosition = new int[2];
    /**
     * Side gap in pixels, reset to a fiftieth of the screen width; 1080 gives 21 and a window 1038
     * wide.
     */
    private int margin = 10;
    private int screenWidth;
    private int screenHeight;
    private int preferredPosition;
    /**
     * SHOW_ABOVE and SHOW_BELOW are internal placement values, separate from POSITION_ABOVE and
     * POSITION_BELOW, which go to NotesMarkView as its mode.
     */
    private final int SHOW_ABOVE = 1;
    private final int SHOW_BELOW = 2;
    public static final int POSITION_ABOVE = 0;
    public static final int POSITION_BELOW = 1;
    private int position = SHOW_BELOW;
    private ImageView arrowView;

    /**
     * 构造函数</br>
     * 
     * @param context
     * @param topPoint
     *            左上角位置
     * @param bottomPoint
     *            右下角位置
     * @param isTopPrefered
     *            是否优先显示上面
     */
    public NotesPopup(Context context, PointF topPoint, PointF bottomPoint, boolean isTopPrefered) {
        super(context);
        preferredPosition = SHOW_BELOW;
        if (isTopPrefered) {
            preferredPosition = SHOW_ABOVE;
        }
        // A missing point defaults to the screen's top-left or bottom-right corner, covering the
        // whole screen.
        if (topPoint == null) {
            topPoint = new PointF(0, 0);
        }
        if (bottomPoint == null) {
            bottomPoint = new PointF(DisplayHelper.getInstance(context).getScreenWidth(), DisplayHelper.getInstance(context).getScreenHeight());
        }
        // Swapped so topPoint is the higher point; only y is compared and each x stays with its
        // point.
        if (topPoint.y > bottomPoint.y) {
            this.topPoint = bottomPoint;
            this.bottomPoint = topPoint;
        } else {
            this.topPoint = topPoint;
            this.bottomPoint = bottomPoint;
        }
        this.context = context;

        // The context must be an Activity, for the display and for the root content view used as
        // anchor.
        Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        margin = screenWidth / 50;

        anchorView = (((Activity) context).findViewById(android.R.id.content));
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.notes_popup, null);
        setContentView(contentView);
        setWidth(screenWidth - 2 * margin);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popupWindowAnimation);
    }

    public void showNotes(List<BookNote> notes, int mode) {
        this.mode = mode;
        View notesView = new NotesMarkView(context, this, listener, notes, mode);
        notesView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        arrowView = (ImageView) contentView.findViewById(R.id.popuptip_arrows_bottom);
        arrowView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        contentLayout = (LinearLayout) contentView.findViewById(R.id.popuptip_content);
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLayout.addView(notesView);
        // Gap on each side if the bar were centred on screen, used below to choose the content
        // alignment.
        int paddingLeft = (screenWidth - notesView.getMeasuredWidth()) / 2;
        // Height needed: bar plus arrow plus 8dp.
        int desiredHeight = notesView.getMeasuredHeight() + arrowView.getMeasuredHeight() + AppUtils.dpToPxFloat(context, 8);
        // Space above the span's top and below its bottom, in pixels.
        int topBlank = (int) topPoint.y;
        int bottomBlank = (int) bottomPoint.y;
        bottomBlank = screenHeight - bottomBlank;
        // The preferred side wins if it fits; otherwise above is used only when it has more room
        // and fits, and every other case goes below. Preferring above with 300 needed, 200 above
        // and 900 below gives below.
        if (preferredPosition == SHOW_ABOVE && desiredHeight <= topBlank) {
            position = SHOW_ABOVE;
        } else if (preferredPosition == SHOW_BELOW && desiredHeight <= bottomBlank) {
            position = SHOW_BELOW;
        } else {
            if (topBlank > bottomBlank) {
                if (desiredHeight <= topBlank) {
                    position = SHOW_ABOVE;
                } else {
                    position = SHOW_BELOW;
                }
            } else {
                position = SHOW_BELOW;
            }
        }

        switch (position) {
        case SHOW_ABOVE:
            arrowPosition[0] = (int) topPoint.x;
            arrowPosition[1] = (int) topPoint.y;
            contentView.findViewById(R.id.popuptip_arrows_top).setVisibility(View.GONE);
            arrowView = (ImageView) contentView.findViewById(R.id.popuptip_arrows_bottom);
            break;
        case SHOW_BELOW:
            arrowPosition[0] = (int) bottomPoint.x;
            arrowPosition[1] = (int) bottomPoint.y;
            contentView.findViewById(R.id.popuptip_arrows_bottom).setVisibility(View.GONE);
            arrowView = (ImageView) contentView.findViewById(R.id.popuptip_arrows_top);
            // Below: the content moves down 9.5dp, with the top arrow shown instead of the bottom
            // one.
            para.topMargin = AppUtils.dpToPxFloat(context, 9.5F);

            break;
        default:
            break;
        }
        // Fits on neither side: shown below from the screen centre, keeping the arrow chosen by
        // the switch.
        if (desiredHeight > topBlank && desiredHeight > bottomBlank) {

            position = SHOW_BELOW;
            arrowPosition[0] = screenWidth / 2;
            arrowPosition[1] = screenHeight / 2;
        }
        // With a 1080 screen and a 600 bar, paddingLeft is 240; arrow x 900 (not below 840) aligns
        // right, 500 centres, 200 keeps the default left placement.
        if (arrowPosition[0] >= screenWidth - paddingLeft) {
            para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        } else if (arrowPosition[0] > paddingLeft && arrowPosition[0] < screenWidth - paddingLeft) {
            para.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        contentLayout.setLayoutParams(para);

        RelativeLayout.LayoutParams arrowsPara = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        // Converts the arrow's screen x into window coordinates by subtracting the window margin
        // and half of 14dp.
        arrowsPara.leftMargin = arrowPosition[0] - margin - AppUtils.dpToPxFloat(context, 14.0F) / 2;
        arrowView.setLayoutParams(arrowsPara);

        if (position == SHOW_ABOVE) {
            // Anchored at the bottom with y measured from the screen bottom, so the window's
            // bottom edge sits at the span's top.
            showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT, margin, screenHeight - arrowPosition[1]);
        } else if (position == SHOW_BELOW) {
            // Anchored at the top-left, so the window's top edge sits at the span's bottom.
            showAtLocation(anchorView, Gravity.NO_GRAVITY, margin, arrowPosition[1]);

        }
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Action codes NotesMarkView sends when a button finishes.
     */
    public interface PopupListener {
        int ACTION_DONE = 1;
        int ACTION_COPY = 2;
        int ACTION_OTHER = 3;

        void onAction(int type);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
