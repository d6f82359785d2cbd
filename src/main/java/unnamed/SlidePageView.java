/*
 * Draws a horizontal page turn between two bitmaps: the still page is drawn at the origin, and the
 * moving page is drawn offset by mScrollDx with a fading shadow along its right edge. A drag sets
 * mScrollDx directly through doTouchEvent. An automatic turn starts a Scroller, and computeScroll
 * turns its position into mScrollDx on each frame.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.evrotia.bookv4.R;

@SuppressLint("ViewConstructor")
public class SlidePageView extends View {
	private String TAG = "PageWidget";
	private int mWidth;
	private int mHeight;
	/**
	 * Scroller start and scroll distance, not end position; for every turn they add up to mWidth.
	 */
	public int mBeginAniX;
	public int mEndAniX;
	private int ANIM_DURATION = 400;

	private int shadowWidth;
	private int mScrollDx = 0;

	private Bitmap mCurPageBitmap = null;
	private Bitmap mNextPageBitmap = null;
	private boolean bAutoScrollAnimal = false;
	private boolean isNextFlag = false;

	private GradientDrawable mBackShadowDrawableRL;
	private Scroller mScroller;

	private OnAnimationEndListener animationEndCallback;

	public SlidePageView(Context context, int width, int height) {
		super(context);
		if (width >= 1080) {
			ANIM_DURATION = 300;
		} else {
			ANIM_DURATION = 400;
		}
		mWidth = width;
		mHeight = height;
		shadowWidth = (int) (context.getResources().getDimension(R.dimen.dp_5));
		mScroller = new Scroller(getContext(), new DecelerateInterpolator());

		int[] mBackShadowColors = new int[] {Color.argb(100, 100, 100, 100), Color.argb(80, 100, 100, 100), Color.argb(40, 100, 100, 100),
				Color.argb(20, 100, 100, 100), Color.argb(0, 100, 100, 100) };
		mBackShadowDrawableRL = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, mBackShadowColors);
		mBackShadowDrawableRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	}

	public interface OnAnimationEndListener {
		/** 动画结束 */
		public void onEnd();
	}

	public void setAnimationEndCallback(OnAnimationEndListener callback) {
		this.animationEndCallback = callback;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.e("PageView", "height:" + h);
	}

	/**
	 * The mScrollDx parameter is the drag distance and shadows the field. On a 1080-wide view, a
	 * next drag of 200 sets -200, shifting the current page 200 left. A previous drag of -200 sets
	 * -1080 + 200 = -880, so 200 of the incoming page shows at the left.
	 */
	public boolean doTouchEvent(boolean next, boolean autoScroll, int mScrollDx) {
		isNextFlag = next;
		bAutoScrollAnimal = autoScroll;
		if (bAutoScrollAnimal) {
			startAnimation(next, mScrollDx);
			invalidate(); // 触发onDraw
		} else {
			if (next) {
				this.mScrollDx = 0 - mScrollDx;
			} else {
				this.mScrollDx = -mWidth - mScrollDx;
			}
			invalidate();
		}
		return true;
	}

	public void setBitmaps(Bitmap bm1, Bitmap bm2) {
		mCurPageBitmap = bm1;
		mNextPageBitmap = bm2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (mNextPageBitmap == null) {
				if (mCurPageBitmap != null) {
					canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
				}
				return;
			}

			// For next, the next page stays still and the current page slides off; for previous,
			// the current page stays and the other bitmap slides in over it.
			if (isNextFlag) { // next page
				canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
			} else {// last page
				canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			}

			// 绘制动画
			if (isNextFlag) {
				canvas.drawBitmap(mCurPageBitmap, mScrollDx, 0, null);
			} else {
				canvas.drawBitmap(mNextPageBitmap, mScrollDx, 0, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Drawn at the moving page's right edge, only while at least shadowWidth of that page is
		// still on screen.
		if (mWidth - Math.abs(mScrollDx) >= shadowWidth) {
			GradientDrawable mBackShadowDrawable = mBackShadowDrawableRL;
			mBackShadowDrawable.setBounds(mScrollDx + mWidth, 0, mScrollDx + mWidth + shadowWidth, mHeight);
			mBackShadowDrawable.draw(canvas);
		}
	}

	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
	}

	public boolean getScrollerIsFinish() {
		return mScroller.isFinished();
	}

	private void startAnimation(boolean next, int scrollDx) {
		int dx, dy;
		mScrollDx = 0;
		if (next) {
			// 动画到左边完全隐藏
			if (scrollDx < 0) {
				scrollDx = 0;
			}

			if (scrollDx == 0) {
				mBeginAniX = 0;
				mEndAniX = mWidth;
			} else {
				mBeginAniX = scrollDx;
				mEndAniX = mWidth - Math.abs(scrollDx);
			}
		} else {
			// 动画到右边完全隐藏
			if (scrollDx > 0) {
				scrollDx = 0;
			}

			if (scrollDx == 0) {
				mBeginAniX = 0;
				mEndAniX = mWidth;
			} else {
				mBeginAniX = Math.abs(scrollDx);
				mEndAniX = mWidth - Math.abs(scrollDx);
			}
		}
		dx = mBeginAniX;
		dy = 0;
		// Duration scales with the remaining distance: width 1080, ANIM_DURATION 300 and a 270
		// drag give round(0.75 * 300) = 225 ms.
		int duration = Math.round((1 - (float) mBeginAniX / (float) mWidth) * ANIM_DURATION);

		Log.d(TAG, "mBeginAniX:" + mBeginAniX + ",mEndAniX:" + mEndAniX);
		// The third argument is a distance, so the scroller runs from mBeginAniX to mWidth.
		mScroller.startScroll(dx, dy, mEndAniX, 0, duration);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// For next, currX 270 to 1080 gives -270 to -1080; for previous it gives -810 to 0.
		// postInvalidate requests further frames until the scroller finishes.
		if (mScroller.computeScrollOffset()) {

			if (isNextFlag) {
				mScrollDx = 0 - mScroller.getCurrX();
			} else {
				mScrollDx = -mWidth + mScroller.getCurrX();
			}
			postInvalidate();
		}

	}

}
