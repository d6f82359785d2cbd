package com.evrotia.bookv4.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.widget.ImageZoomView;

import java.io.File;

import unnamed.Logger;
import unnamed.SharedPrefsHelper;
import unnamed.DisplayHelper;
import unnamed.StatHelper;
import unnamed.ZoomState;
import unnamed.ZoomTouchListener;

/**
 * <p>图片预览，跟改头像</p>
 *
 */ 
public class ImageViewZoomActivity extends BaseActivity {
    private static final String TAG = "ImageViewZoomActivity"; 
    private ImageZoomView zoomView;
    private ZoomState zoomState;
    private ZoomTouchListener touchListener;
    private String imagePath = "";
    private ImageView backButton;
    private Button saveButton;
    private Bitmap bitmap;
    String gid = "";
    int screenWidth;
    int screenHeight;
    Bitmap cropBitmap;
    int cropSize;
    public static final int RESULT_CODE_AVATAR = 11000;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.imageview_zoom);
        Logger.log(TAG, " onCreate");
        try {
            gid = SharedPrefsHelper.getString2(ImageViewZoomActivity.this, "ggid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        screenWidth = DisplayHelper.getInstance(ImageViewZoomActivity.this).getScreenWidth();
        screenHeight = DisplayHelper.getInstance(ImageViewZoomActivity.this).getScreenHeight();
        imagePath = getIntent().getExtras().getString("imagePath");
        zoomView = (ImageZoomView) findViewById(R.id.photoView);
        cropSize = screenWidth - (int) getResources().getDimension(R.dimen.bookuser_iv_margin_30) * 2;
        backButton = (ImageView) findViewById(R.id.iv_back);
        saveButton = (Button) findViewById(R.id.save_btn);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String saveImagePath = Environment.getExternalStorageDirectory().getPath() + "/3GBOOK/user/images/" + System.currentTimeMillis()
                                + ".jpg";
                        Bitmap bitmap = captureView(zoomView);
                        if (bitmap != null) {
                            cropBitmap = Bitmap.createBitmap(bitmap, screenWidth / 2 - cropSize / 2, screenHeight / 2 - cropSize / 2, cropSize, cropSize, null, true);
                            if (cropBitmap != null) {
                                PhotoUtil.writeToFile(saveImagePath, cropBitmap, 100);
                                if (bitmap != null) {
                                    bitmap.recycle();
                                }

                                if (cropBitmap != null) {
                                    cropBitmap.recycle();
                                }
                            }
                            DisplayHelper.getInstance(ImageViewZoomActivity.this).putString(gid + "avtar", saveImagePath);
                            setResult(RESULT_CODE_AVATAR);
                            finish();
                        }
                    }
                }).start();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        new Thread(new Runnable() {

            @Override
            public void run() {
                Logger.log(TAG, "imagePath:" + imagePath);
                bitmap = BitmapFactory.decodeFile(imagePath);
                handler.sendEmptyMessage(0);
            }
        }).start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatHelper.onPause(this);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.log(TAG, "mBitmap:" + bitmap);
            zoomView.setImage(bitmap);
            zoomState = new ZoomState();
            zoomView.setZoomState(zoomState);
            touchListener = new ZoomTouchListener();
            touchListener.setZoomState(zoomState);
            zoomView.setOnTouchListener(touchListener);
            applyZoomState();
        }
    };

    /**
     * 屏幕截图
     * 
     */
    private Bitmap captureView(View v) {
        Bitmap bitmap = null;
        try {
            int wid = v.getWidth();
            int hig = v.getHeight();
            if (wid != 0 && hig != 0) {
                bitmap = Bitmap.createBitmap(wid, hig, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                v.layout(0, 0, wid, hig);
                v.draw(canvas);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
        }
        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
        }
    }

    private void applyZoomState() {
        zoomState.setPanX(.5f);
        zoomState.setPanY(.5f);
        zoomState.setZoom(1f);
        zoomState.notifyObservers();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
}
