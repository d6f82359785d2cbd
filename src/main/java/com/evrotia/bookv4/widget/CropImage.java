/*
 * Draws a crop overlay. The crop_bg colour fills the area around a centred square, and the square
 * gets a white 2 px outline. The square's side is the view width minus twice the margin, and it is
 * centred vertically. Masking starts at top0, so the strip above it stays uncovered.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evrotia.bookv4.R;

public class CropImage extends View {

	// 被遮盖颜色
	private Paint mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
	// 方框边线
	private Paint mPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Context context;

	public CropImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left0 = 0;
		float left1 = getWidth();
		float right1 = left1;
		float top0 = (int) getResources().getDimension(R.dimen.dp_44);
		int margin = (int) getResources().getDimension(R.dimen.bookuser_iv_margin_30);
		// 方框的宽与高
		int squareSize = getWidth() - 2 * margin;
		// The halves are int divisions, so odd sizes drop half a pixel. Example: width 720, margin
		// 60 gives a square of 600; a height of 1280 then gives top1 = 340 and down0 = 940.
		float top1 = getHeight() / 2 - squareSize / 2;
		float down0 = getHeight() / 2 + squareSize / 2;
		float down1 = getHeight();
		mPaint1.setColor(context.getResources().getColor(R.color.crop_bg));

		// top
		canvas.drawRect(left0, top0, right1, top1, mPaint1);

		// left
		canvas.drawRect(left0, top1, getWidth() / 2 - squareSize / 2, down0, mPaint1);

		// right
		canvas.drawRect(getWidth() / 2 + squareSize / 2, top1, right1, down0, mPaint1);

		// bottom
		canvas.drawRect(left0, down0, right1, down1, mPaint1);


		mPaint2.setStyle(Paint.Style.STROKE);
		mPaint2.setAntiAlias(true);
		mPaint2.setColor(0xffffffff);
		mPaint2.setStrokeWidth(2);
		canvas.drawRect(getWidth() / 2 - squareSize / 2, getHeight() / 2 - squareSize / 2, getWidth() / 2 + squareSize / 2, getHeight() / 2 + squareSize / 2, mPaint2);
	}
}
