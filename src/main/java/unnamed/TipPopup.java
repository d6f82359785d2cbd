/*
 * Builds a tip bubble in which this ViewGroup lays out a ScrollView holding a TextView together
 * with an arrow ImageView. The constructor picks the arrow side from the anchor's place on screen.
 * onMeasure fits the bubble within maxWidth and maxHeight, and onLayout slides the arrow under
 * anchorX. show must run to create the PopupWindow, after which onSizeChanged moves the window so
 * the bubble grows away from the nearer screen edge. clickMode is static, so the most recently
 * built popup sets it for all instances.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrotia.bookv4.R;

/**
 * 弹出式提示框
 */
public class TipPopup extends ViewGroup implements View.OnClickListener {
	private Context context;
	private TextView textView;
	private ImageView arrowView;
	private ScrollView scrollView;
	private PopupWindow popupWindow;

	public static final int CLICK_NONE = 0;
	public static final int CLICK_CLOSE = 1;
	private static int clickMode;
	private String outText;

	public static int ARROW_TOP = 2;
	public static int ARROW_BOTTOM = 1;

	private int maxWidth = 0;
	private int maxHeight = 0;
	private int padding;
	private int contentWidth = 0;
	private int contentHeight = 0;
	private int arrowOffset;
	private int screenWidth, screenHeight;
	private int anchorX; // 顶点上下箭头所在的坐标,绝对坐标

	private int arrowDirection = ARROW_TOP;
	private ViewGroup.LayoutParams arrowParams;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public TipPopup(Context context, float ancX, float ancY, float ancBottom,
			String tip, int clickMode) {
		super(context);
		TipPopup.clickMode = clickMode;
		this.context = context;
		textView = new TextView(context);
		scrollView = new ScrollView(context);
		arrowView = new ImageView(context);
		arrowParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// 根据锚点位置，确定箭头在上在下
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		maxWidth = screenWidth;
		maxHeight = screenHeight / 3;

		int anchorY = (int) ancY;
		int anchorBottom = (int) ancBottom;
		// The bubble goes on the side with more room. Example: on a 1920 px screen, an anchor
		// spanning 1200..1260 gives 1200 > 660, so the arrow points down and arrowOffset is 1200.
		// An anchor at 300..360 gives the arrow on top with offset 360.
		if (anchorY > screenHeight - anchorBottom) {
			arrowDirection = ARROW_BOTTOM;
			arrowOffset = anchorY;
			arrowView.setImageResource(R.drawable.tip_popup_bottom);
		} else {
			arrowDirection = ARROW_TOP;
			arrowOffset = anchorBottom;
			arrowView.setImageResource(R.drawable.tip_popup_top);
		}

		anchorX = (int) ancX;
		padding = AppUtils.dpToPxFloat(context, 8);
		arrowView.setLayoutParams(arrowParams);
		scrollView.setBackgroundResource(R.drawable.tip_popup_bg);
		scrollView.setPadding(padding, padding, padding, padding);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setFadingEdgeLength(0);

		textView.setText(tip);
		textView.setTextColor(getResources().getColor(
				R.color.popuptip_textcolor));
		textView.setTextSize(16);

		// 1 is CLICK_CLOSE, so only in that mode does tapping the text close the popup.
		// setTextViewClickListener can replace this listener.
		if (TipPopup.clickMode == 1) {
			textView.setOnClickListener(this);
		}

		scrollView.addView(textView);
		addView(scrollView);
		addView(arrowView);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		arrowView.measure(widthSpec, heightSpec);
		int arrowSize = arrowView.getMeasuredHeight();
		scrollView.measure(widthSpec, heightSpec);
		contentWidth = scrollView.getMeasuredWidth();
		contentHeight = scrollView.getMeasuredHeight() + arrowSize;

		// Children are first measured unconstrained, and the height includes the arrow. Text wider
		// than maxWidth is fixed to maxWidth minus both paddings so that it wraps, and the height
		// is then taken again.
		if (contentWidth > maxWidth) {
			textView.setWidth(maxWidth - padding * 2);
			scrollView.measure(maxWidth, heightSpec);
			contentWidth = maxWidth;
			contentHeight = scrollView.getMeasuredHeight() + arrowSize;
		}

		// Only this view's height is capped, and onLayout then gives the scroll view the capped
		// height.
		if (contentHeight > maxHeight) {
			contentHeight = maxHeight;
		}

		setMeasuredDimension(contentWidth, contentHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int h = arrowView.getMeasuredHeight();
		int w = arrowView.getMeasuredWidth();
		int leftMargin = contentWidth / 2;
		int margin = AppUtils.dpToPxFloat(context, 5);
		int offset;

		// offset is the arrow's left edge inside the bubble, matching where onSizeChanged places
		// the window. Example: screen 1080, anchorX 1000 and content 400 give 80 < 200, so offset
		// = 320 - w/2. The window starts at 680, which puts the arrow's centre at x 1000.
		if (anchorX > screenWidth / 2) {
			if (screenWidth - anchorX < contentWidth / 2) {
				offset = contentWidth - (screenWidth - anchorX) - w / 2;
			} else {
				offset = contentWidth / 2 - w / 2;
			}
		} else if (anchorX < contentWidth / 2) {
			offset = anchorX - w / 2;
		} else {
			offset = contentWidth / 2 - w / 2;
		}

		// In both branches the scroll view overlaps the arrow by margin pixels, so the bubble and
		// the arrow join without a gap.
		if (arrowDirection == ARROW_TOP) {
			arrowView.layout(l + offset, t, w + offset, h);
			scrollView.layout(l, h - margin, contentWidth, contentHeight
					- margin);
		} else {
			scrollView.layout(l, t + margin, contentWidth, contentHeight - h
					+ margin);
			arrowView.layout(l + offset, contentHeight - h, w + offset,
					contentHeight);
		}
	}

	/**
	 * 使用一段新的文字，替换已有的文字
	 */
	public void setText(String newText) {
		if (textView != null) {
			textView.setText(newText);
		}
	}

	// 给文字加一个点击监听
	public void setTextViewClickListener(View.OnClickListener listener) {
		if (textView != null) {
			textView.setOnClickListener(listener);
		}
	}

	/**
	 * 设置这个popup框所占用的屏幕空间，单位为像素
	 */
	public void setMaxSize(int maxWidth, int maxHeight) {
		// onMeasure reads these limits, so they replace the screen-based defaults from the next
		// measure on.
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	/**
	 * 显示提示框
	 */
	public void show() {
		popupWindow = new PopupWindow(TipPopup.this,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popupWindowAnimation);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		View contentView = ((Activity) context).findViewById(android.R.id.content);
		popupWindow.showAsDropDown(contentView, anchorX, arrowOffset);
	}

	// 控制popupWindow的位置，实现向一边长大，用以避免超出屏幕
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Example: screen 1080 and width 400. anchorX 1000 gives x 680, flush with the right edge.
		// anchorX 100 gives x 0. anchorX 500 gives x 300, centred.
		int leftMargin = w / 2;
		int x = anchorX;
		if (anchorX > screenWidth / 2) {
			if (screenWidth - anchorX < leftMargin) {
				x += (screenWidth - anchorX) - w;
			} else {
				x -= leftMargin;
			}
		} else if (anchorX < leftMargin) {
			x = 0;
		} else {
			x -= leftMargin;
		}

		int y = arrowOffset;
		// Above the anchor, the window's top moves up by its full height, so the arrow ends at the
		// anchor's top.
		if (arrowDirection == ARROW_BOTTOM) {
			y -= h;
		}

		if (popupWindow != null) {
			popupWindow.update(x, y, w, h);
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	// clickMode为CLICK_CLOSE时点击关闭弹出框
	@Override
	public void onClick(View v) {
		switch (clickMode) {
		case CLICK_CLOSE: {
			if (outText != null) {
				outText.length();
			}

			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		}
		}
	}

	public void setOutx(String outText) {
		this.outText = outText;
	}
}
