/*
 * A press-and-hold voice recording button. On press it shows a dialog and starts a MediaRecorder
 * that writes AMR_NB audio to a new file. A polling thread turns the recorder's peak amplitude
 * into a level from 0 to 6, and handler shows that level as one of the voice images. Sliding the
 * finger up past the button toggles giveup, which switches the dialog to its cancel view. On
 * release the file is deleted if the press was cancelled or shorter than 2 s; otherwise its name
 * and length in seconds go to the RecordListener. The UI thread and the polling thread share
 * recorder, and both lock on the button while using it.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrotia.bookv4.R;

import java.io.File;
import java.io.IOException;

import unnamed.AudioFileNames;
import unnamed.VibrateHelper;
import unnamed.RecordListener;

public class RecordButton extends Button {

	private static final int MIN_INTERVAL_TIME = 2000;// 2s
	private boolean giveup = false;
	private long startTime;
	private Dialog recordIndicator;
	/**
	 * Volume images indexed by the level 0 to 6 that RecordingThread posts as message.what.
	 */
	private static int[] res = { R.drawable.voice_1, R.drawable.voice_2,
			R.drawable.voice_3, R.drawable.voice_4, R.drawable.voice_5,
			R.drawable.voice_6, R.drawable.voice_7 };
	private ImageView voiceIv = null;
	private View cancelV;
	private View recordingV;
	private RecordingThread thread;
	private MediaRecorder recorder;
	private float windowHeight;
	private ViewPager viewPager;
	boolean turn = false;
	private Context context;

	public RecordButton(Context context) {
		super(context);
		this.context = context;
		// The context must be an Activity, because getWindowHeight casts it.
		getWindowHeight();
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getWindowHeight();
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		getWindowHeight();
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	private void getWindowHeight() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The usable height is screen height minus the top of the visible frame. For example, 1920
		// minus 72 gives 1848.
		windowHeight = displayMetrics.heightPixels - frame.top;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (viewPager != null) {
				// Stops a surrounding pager from taking over horizontal drags while a recording is
				// being held.
				viewPager.requestDisallowInterceptTouchEvent(true);
			}
			setSelected(true);
			VibrateHelper.vibrate(context, (long) 100);
			setText(context.getString(R.string.record_save));
			initDialogAndStartRecord();
			break;
		case MotionEvent.ACTION_MOVE: { // 滑动手指
			// With windowHeight 1848 and a 120 px button, a raw Y below 1728 enters cancel mode.
			// The giveup checks make the dialog and text change only when the finger crosses that
			// line. A distance exactly equal to the button height changes nothing.
			if ((windowHeight - event.getRawY() > getHeight()) && !giveup) { // 手指滑动的位置超过了按钮上方，向上滑动
				this.giveup = true;
				showRecordDialog(true, true);
				setText(context.getString(R.string.record_cancel));
			} else if ((windowHeight - event.getRawY() < getHeight())
					&& giveup) {
				this.giveup = false;
				showRecordDialog(true, false);
				setText(context.getString(R.string.record_save));
			}
			break;
		}
		case MotionEvent.ACTION_UP: // 离开屏幕
			setSelected(false);
			setText(context.getString(R.string.record_pressed));
			// Dismissing fires onDismiss, which already stops recording. The second stopRecording
			// in finishRecord or cancelRecord then finds thread and recorder null and does
			// nothing.
			showRecordDialog(false, false);
			if (giveup) {
				// 取消
				cancelRecord();
			} else {
				finishRecord();
			}
			this.giveup = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (viewPager != null) {
				viewPager.requestDisallowInterceptTouchEvent(false);
			}
			setSelected(false);
			setText(context.getString(R.string.record_pressed));
			showRecordDialog(false, false);
			cancelRecord();
			this.giveup = false;
			break;
		default:
			break;
		}
		// Consuming every event keeps the whole gesture on this button and bypasses Button's
		// normal click handling.
		return true;
	}

	/**
	 * Needs the views created in initDialogAndStartRecord, so it only works after an ACTION_DOWN.
	 */
	private void showRecordDialog(boolean show, boolean showCancel) {
		if (show) {
			recordIndicator.show();
		} else {
			recordIndicator.dismiss();
		}
		recordingV.setVisibility(showCancel ? View.GONE : View.VISIBLE);
		cancelV.setVisibility(showCancel ? View.VISIBLE : View.GONE);
	}

	private void initDialogAndStartRecord() {
		// Each press builds a new dialog and replaces the previous reference.
		recordIndicator = new Dialog(getContext(), R.style.record_dialog);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout view = (RelativeLayout) inflater.inflate(
				R.layout.dialog_record, null);
		voiceIv = (ImageView) view.findViewById(R.id.iv_record_voice);
		recordingV = view.findViewById(R.id.lo_record);
		cancelV = view.findViewById(R.id.lo_record_cancel);
		recordIndicator.setContentView(view);
		recordIndicator.setOnDismissListener(onDismiss);
		recordIndicator.show();

		try {
			startRecording();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String mFileName = null;

	/**
	 * Stops recording on any dismissal of the indicator, including one not started by this button.
	 */
	private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			stopRecording();
		}
	};

	private void finishRecord() {
		stopRecording();
		recordIndicator.dismiss();
		// startTime is set in startRecording. At 1500 ms the file is deleted with a toast. At 4700
		// ms the cast applies before the division, so the listener receives 4 seconds.
		long intervalTime = System.currentTimeMillis() - startTime;
		if (intervalTime < MIN_INTERVAL_TIME) {
			Toast toast = Toast.makeText(getContext(),
					context.getText(R.string.record_time_less),
					Toast.LENGTH_SHORT);
			toast.show();
			File file = new File(mFileName);
			file.delete();
		} else {
			if (onEventListener != null) {
				onEventListener.onFinishedRecord(mFileName,
						(int) intervalTime / 1000);
			}
		}
	}

	private void cancelRecord() {
		stopRecording();
		File file = new File(mFileName);
		file.delete();
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// Level updates are skipped while in cancel mode.
			if (giveup == false) {
				voiceIv.setImageResource(res[message.what]);
			}
			return false;
		}
	});

	private void startRecording() {
		startTime = System.currentTimeMillis();
		mFileName = AudioFileNames.newFileName(); // 开始的时候处理文件名。
		System.out.println("开始的时候-----》" + mFileName);
		recorder = new MediaRecorder();
		if (onEventListener != null) {
			onEventListener.onStartRecord();
		}
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(mFileName);
			// Recording is capped at 180000 ms, which is 3 minutes.
			recorder.setMaxDuration(180000);
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		thread = new RecordingThread();
		thread.start();
	}

	/**
	 * The thread is told to exit first. The recorder is then stopped and released under the same
	 * lock the thread uses, so the thread cannot read amplitude from a released recorder. release
	 * runs in finally even if stop throws.
	 */
	private void stopRecording() {
		if (thread != null) {
			thread.exit();
			thread = null;
		}
		synchronized (this) {
			if (recorder != null) {
				try {
					recorder.stop();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					recorder.release();
					recorder = null;
				}
			}
		}
	}

	class RecordingThread extends Thread {
		private volatile boolean running = true;

		private RecordingThread() {}

		public void exit() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int sample;
				synchronized (RecordButton.this) {
					// Checked again after the sleep because stopRecording may have run in the
					// meantime.
					if (recorder == null || !running) {
						break;
					}
					sample = recorder.getMaxAmplitude();
				}
				// A zero sample is skipped since its logarithm is negative infinity.
				if (sample != 0) {
					// dbl is 10·log10(sample). For example, sample 1000 gives 30 and level 1, and
					// sample 5000 gives 36 and level 2.
					int dbl = (int) (10 * Math.log((double) sample)
							/ Math.log(10));
					if (dbl < 30) {
						handler.sendEmptyMessage(0);
					} else if (dbl < 35) {
						handler.sendEmptyMessage(1);
					} else if (dbl < 38) {
						handler.sendEmptyMessage(2);
					} else if (dbl < 43) {
						handler.sendEmptyMessage(3);
					} else if (dbl < 48) {
						handler.sendEmptyMessage(4);
					} else if (dbl < 52) {
						handler.sendEmptyMessage(5);
					} else {
						handler.sendEmptyMessage(6);
					}
				}
			}
		}

	}

	/**
	 * Optional; each use is null-checked.
	 */
	private RecordListener onEventListener;

	/**
	 * @return the onEventListener
	 */
	public RecordListener getOnEventListener() {
		return onEventListener;
	}

	/**
	 * @param onEventListener
	 *            the onEventListener to set
	 */
	public void setOnEventListener(RecordListener onEventListener) {
		this.onEventListener = onEventListener;
	}

}
