/*
 * Lets the reader change reading preferences: font size, line spacing, background and text colour
 * theme, page-turn effect, preload count, screen brightness, a voice flag and a per-book auto-buy
 * flag. initViews reads each stored value from DisplayHelper or SharedPrefsHelper, sets the
 * widgets from it, and draws a ReadPreviewView sample page. The click, check and seek-bar
 * listeners then write every change straight back to the same keys, so no separate save step is
 * needed when the screen closes. Brightness goes to the window through setScreenBrightness, which
 * takes a 0–255 value; -255 hands control back to the system setting. Pressing back always returns
 * RESULT_SETTING_CHANGED to the caller.
 */
package com.evrotia.bookv4.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.DollGridView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ReadBgAdapter;
import unnamed.ReadBgItem;
import unnamed.DisplayHelper;
import unnamed.SharedPrefsHelper;
import unnamed.StringUtils;
import unnamed.DateTextUtils;
import unnamed.ReadPreviewView;
import unnamed.StatisticsAgent;

public class ReadSettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Result code sent on every back press, whether or not any setting was changed.
     */
    public static final int RESULT_SETTING_CHANGED = 1001;
    private TextView specialTv1, specialTv2, specialTv0;
    private TextView loadingTv0, loadingTv1, loadingTv2;
    private ReadBgAdapter backgroundAdapter;
    private DollGridView backgroundGrid;
    private SeekBar brightnessBar;
    private RelativeLayout textFrame;
    private ReadPreviewView pageView;
    private CheckBox voiceCheck, systemBrightnessCheck, autoTipCheck;
    private Canvas canvas;
    private RelativeLayout autoTipLayout;
    private TextView wordSizeText;
    private ImageView wordSizeReduce, wordSizeAdd, spaceLeft, spaceRight, spaceMiddle;
    private Bitmap bitmap;
    private ImageView coverImage;
    private float maxFontSize, minFontSize;
    /**
     * selectedStyle indexes bgItems and both ReaderApplication theme colour arrays, so it must
     * stay within their length.
     */
    private int screenWidth, selectedStyle = 0;
    private final int maxFontDivisor = 10; // 字体最大值为宽度的1／10x
    private final int minFontDivisor = 30; // 字体最小值为宽度的1／30x
    private int sizeLimit = 60; // 判断宽度阀值
    private int sizeOffset = 20; // 宽度阀值调整
    private int bookId;

    /**
     * A padding of 30 is the middle spacing option; 40 is the left button and 20 the right one.
     */
    int defaultPadding = 30;
    int defaultFontSize;

    private List<ReadBgItem> bgItems = new ArrayList<ReadBgItem>();
    /**
     * Offset between seek-bar progress and the stored brightness: stored = progress + 30, so
     * progress 0 gives 30/255.
     */
    private int brightnessBase = 30;
    private String nativeFlag = null;
    private String autoBuyKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_setting);
        initViews();
    }

    private void initViews() {
        // A bookId of 0 means no book was passed; the auto-tip row is then hidden and autoBuyKey
        // stays null.
        bookId = getIntent().getIntExtra("bookId", 0);
        //top title bar
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.read_setting);
        voiceCheck = (CheckBox) findViewById(R.id.voice_check);
        systemBrightnessCheck = (CheckBox) findViewById(R.id.voice_system);
        autoTipCheck = (CheckBox) findViewById(R.id.auto_tip_check);
        autoTipLayout = (RelativeLayout) findViewById(R.id.lo_setting_auto_tip);
        if (bookId == 0) {
            autoTipLayout.setVisibility(View.GONE);
        } else {
            autoTipLayout.setVisibility(View.VISIBLE);
            // The key is built per book, so bookId 42 reads "IS_AUTO_BUY42"; "1" checks the box,
            // "2" clears it, and a blank or other value leaves the layout default.
            autoBuyKey = "IS_AUTO_BUY" + bookId;
            String autoBuyValue = SharedPrefsHelper.getStringByKey(this, "USER_CONFIG", autoBuyKey);
            if (!DateTextUtils.isBlank(autoBuyValue)) {
                if (autoBuyValue.equals("2")) {
                    autoTipCheck.setChecked(false);
                } else if (autoBuyValue.equals("1")) {
                    autoTipCheck.setChecked(true);
                }
            }
        }
        if (DisplayHelper.getInstance(this).getBoolean("voiceflag", true)) {
            voiceCheck.setChecked(true);
        } else {
            voiceCheck.setChecked(false);
        }
        // Listeners are attached after the stored voice and auto-buy states are applied, so
        // restoring those states does not write them back.
        systemBrightnessCheck.setOnCheckedChangeListener(this);
        voiceCheck.setOnCheckedChangeListener(this);
        autoTipCheck.setOnCheckedChangeListener(this);
        // When isNative is "1", the preload option group and the second page-effect option are
        // hidden.
        nativeFlag = getIntent().getStringExtra("isNative");
        LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.lo_read_loading);
        backgroundGrid = (DollGridView) findViewById(R.id.gr_setting_bg);
        backgroundGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The old item is deselected before selectedStyle moves, and the adapter is
                // notified last so the grid redraws both items.
                bgItems.get(selectedStyle).setSelect(false);
                selectedStyle = position;
                bgItems.get(selectedStyle).setSelect(true);
                // The grid position indexes both colour arrays directly, so each array needs an
                // entry for every grid item.
                pageView.setM_backColor(ReaderApplication.lightThemeColors[position]);
                pageView.setM_textColor(ReaderApplication.darkThemeColors[position]);
                pageView.invalidate();
                DisplayHelper.getInstance(ReadSettingActivity.this).putString("readstyle", String.valueOf(position));
                backgroundAdapter.notifyDataSetChanged();
            }
        });
        wordSizeAdd = (ImageView) findViewById(R.id.iv_word_size_add);
        wordSizeReduce = (ImageView) findViewById(R.id.iv_word_size_reduce);
        wordSizeText = (TextView) findViewById(R.id.tv_word_size);
        spaceLeft = (ImageView) findViewById(R.id.iv_space_size_left);
        spaceRight = (ImageView) findViewById(R.id.iv_space_size_right);
        spaceMiddle = (ImageView) findViewById(R.id.iv_space_size_middle);
        wordSizeAdd.setOnClickListener(this);
        wordSizeReduce.setOnClickListener(this);
        spaceRight.setOnClickListener(this);
        spaceLeft.setOnClickListener(this);
        spaceMiddle.setOnClickListener(this);
        specialTv0 = (TextView) findViewById(R.id.setting_special_tv0);
        specialTv1 = (TextView) findViewById(R.id.setting_special_tv1);
        specialTv2 = (TextView) findViewById(R.id.setting_special_tv2);
        specialTv0.setOnClickListener(this);
        specialTv1.setOnClickListener(this);
        specialTv2.setOnClickListener(this);
        loadingTv0 = (TextView) findViewById(R.id.setting_loading_tv0);
        loadingTv1 = (TextView) findViewById(R.id.setting_loading_tv1);
        loadingTv2 = (TextView) findViewById(R.id.setting_loading_tv2);
        loadingTv0.setOnClickListener(this);
        loadingTv1.setOnClickListener(this);
        loadingTv2.setOnClickListener(this);
        if (!DateTextUtils.isBlank(nativeFlag)) {
            if ("1".equals(nativeFlag)) {
                loadingLayout.setVisibility(View.GONE);
                specialTv1.setVisibility(View.GONE);
            }
        }
        screenWidth = DisplayHelper.getInstance(this).getScreenWidth();
        // Integer division happens before the float conversion: width 720 gives min 24 and max 72.
        minFontSize = screenWidth / minFontDivisor;
        maxFontSize = screenWidth / maxFontDivisor;
        if (screenWidth <= 320) {
            sizeLimit = 30;
            sizeOffset = 0;
        } else if (screenWidth <= 480) {
            sizeLimit = 50;
            sizeOffset = 10;
        }

        // The default sits one third of the way up the range; for width 720 it is (72 - 24) / 3 +
        // 24 = 40.
        defaultFontSize = (int) (maxFontSize - minFontSize) / 3 + (int) minFontSize;
        // Sizes and paddings are stored as strings and parsed back with toIntSafe.
        int fontSize = DateTextUtils.toIntSafe((Object) DisplayHelper.getInstance(this).getString("rdfontsize", String.valueOf(defaultFontSize)));
        int fontPadding = DateTextUtils.toIntSafe((Object) DisplayHelper.getInstance(this).getString("fontpadding", String.valueOf(defaultPadding)));
        // Only the three known paddings select a button; any other stored value leaves all three
        // unselected.
        if (fontPadding == 30)
            spaceMiddle.setSelected(true);
        else if (fontPadding == 40)
            spaceLeft.setSelected(true);
        else if (fontPadding == 20)
            spaceRight.setSelected(true);

        wordSizeText.setText("" + fontSize);
        brightnessBar = (SeekBar) findViewById(R.id.sb_light);
        int brightness = brightnessBase;
        int defaultBrightness = DateTextUtils.toIntSafe((Object) DisplayHelper.getInstance(this).getString("rdbrightness", "" + (brightness)));
        // Progress is the stored value minus the base, so a stored 130 shows as progress 100.
        brightnessBar.setProgress(defaultBrightness - brightnessBase);
        // The system-brightness flag defaults to true; -255 becomes -1.0, which tells the window
        // to follow the system brightness.
        setScreenBrightness(DisplayHelper.getInstance(this).getBoolean("rdbrightnessSystem", true) ? -255 : defaultBrightness);
        brightnessBar.setOnSeekBarChangeListener(seekBarListener);

        String advancedRead = SharedPrefsHelper.getStringByKey(this, "USER_CONFIG", "ADVACNED_READ");
        // With no stored preload setting, the "5" option is shown as selected.
        if (DateTextUtils.isBlank(advancedRead))
            setLoadingSelection("5");
        else
            setLoadingSelection(advancedRead);
        String style = DisplayHelper.getInstance(this).getString("readstyle", "0");
        selectedStyle = DateTextUtils.toIntSafe((Object) style);
        String specialEffects = DisplayHelper.getInstance(this).getString("rdreadspecialeffects", "0");
        setSpecialSelection(DateTextUtils.toIntSafe((Object) specialEffects));
        textFrame = (RelativeLayout) findViewById(R.id.rl_text_frame);
        // The preview is the screen width less a 16dp margin on each side, and 150dp high less
        // 16dp.
        int width = screenWidth - (int) getResources().getDimension(R.dimen.dp_16) * 2;
        int height = (int) getResources().getDimension(R.dimen.dp_150) - (int) getResources().getDimension(R.dimen.dp_16);
        pageView = new ReadPreviewView(this, width, height);
        textFrame.addView(pageView);
        // An off-screen bitmap and canvas receive one initial draw of the preview; the visible
        // copy is the view added to textFrame.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        pageView.setM_fontSize(fontSize);
        pageView.setM_fontpadding(defaultPadding);
        // The stored style is used as an array index, so a stored value outside the colour arrays
        // would throw.
        pageView.setM_backColor(ReaderApplication.lightThemeColors[DateTextUtils.toIntSafe((Object) style)]);
        pageView.setM_textColor(ReaderApplication.darkThemeColors[DateTextUtils.toIntSafe((Object) style)]);
        pageView.draw(canvas);
        // The check listener is already attached here, so checking the box runs onCheckedChanged,
        // which reads the system brightness, applies it and saves the flag again.
        if (DisplayHelper.getInstance(this).getBoolean("rdbrightnessSystem", true)) {
            systemBrightnessCheck.setChecked(true);
        }
        // The grid is built last so it can mark the selectedStyle read from preferences above.
        initBackgroundGrid();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
    }

    /**
     * Builds one item per light theme colour and marks only the item at selectedStyle as selected.
     */
    private void initBackgroundGrid() {
        for (int i = 0; i < ReaderApplication.lightThemeColors.length; i++) {
            ReadBgItem item = new ReadBgItem();
            item.setBg(ReaderApplication.lightThemeColors[i]);
            if (selectedStyle == i) {
                item.setSelect(true);
            } else {
                item.setSelect(false);
            }
            bgItems.add(item);
        }
        backgroundAdapter = new ReadBgAdapter(this, bgItems);
        backgroundGrid.setAdapter(backgroundAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_back:
            onBackPressed();
            break;
        case R.id.iv_word_size_add:
            // The current size is read from preferences, not from the text view; it grows by one
            // only while below maxFontSize, so with max 72 a stored 71 becomes 72 and then stops.
            int originSizeAdd = Integer.valueOf(DisplayHelper.getInstance(ReadSettingActivity.this).getString("rdfontsize", String.valueOf(defaultFontSize)));
            if (originSizeAdd < maxFontSize) {
                wordSizeText.setText("" + (originSizeAdd + 1));
                pageView.setM_fontSize(originSizeAdd + 1);
                pageView.invalidate();
                DisplayHelper.getInstance(ReadSettingActivity.this).putString("rdfontsize", String.valueOf(originSizeAdd + 1));
            }
            break;
        case R.id.iv_word_size_reduce:
            // Mirrors the increase case: the size drops by one only while it is above minFontSize,
            // so with min 24 a stored 25 becomes 24 and then stops.
            int originSizeReduce = Integer.valueOf(DisplayHelper.getInstance(ReadSettingActivity.this).getString("rdfontsize", String.valueOf(defaultFontSize)));
            if (originSizeReduce > minFontSize) {
                wordSizeText.setText("" + (originSizeReduce - 1));
                pageView.setM_fontSize(originSizeReduce - 1);
                pageView.invalidate();
                DisplayHelper.getInstance(ReadSettingActivity.this).putString("rdfontsize", String.valueOf(originSizeReduce - 1));
            }
            break;
        // Spacing buttons map to paddings: left is 40 with index 0, right is 20 with index 2,
        // middle is 30 with index 1.
        case R.id.iv_space_size_left:
            DisplayHelper.getInstance(ReadSettingActivity.this).putString("fontpadding", String.valueOf(40));
            setSpaceSelection(0);
            break;
        case R.id.iv_space_size_right:
            DisplayHelper.getInstance(ReadSettingActivity.this).putString("fontpadding", String.valueOf(20));
            setSpaceSelection(2);
            break;
        case R.id.iv_space_size_middle:
            setSpaceSelection(1);
            DisplayHelper.getInstance(ReadSettingActivity.this).putString("fontpadding", String.valueOf(30));
            break;
        // Page-effect indices 0, 1 and 2 are stored under rdreadspecialeffects; each click also
        // logs a reading_habit event.
        case R.id.setting_special_tv0:
            StatisticsAgent.onEvent(this, "reading_habit", "left_right");
            setSpecialSelection(0);
            DisplayHelper.getInstance(ReadSettingActivity.this).putString("rdreadspecialeffects", String.valueOf(0));
            break;
        case R.id.setting_special_tv1:
            StatisticsAgent.onEvent(this, "reading_habit", "up_down");
            setSpecialSelection(1);
            DisplayHelper.getInstance(ReadSettingActivity.this).putString("rdreadspecialeffects", String.valueOf(1));
            break;
        case R.id.setting_special_tv2:
            StatisticsAgent.onEvent(this, "reading_habit", "emulation");
            setSpecialSelection(2);
            DisplayHelper.getInstance(ReadSettingActivity.this).putString("rdreadspecialeffects", String.valueOf(2));
            break;
        // Preload choices "5", "10" and "0" are stored under ADVACNED_READ in USER_CONFIG, the
        // same key read in initViews.
        case R.id.setting_loading_tv0:
            setLoadingSelection("5");
            SharedPrefsHelper.putString(this, "USER_CONFIG", "ADVACNED_READ", "5");
            break;
        case R.id.setting_loading_tv1:
            setLoadingSelection("10");
            SharedPrefsHelper.putString(this, "USER_CONFIG", "ADVACNED_READ", "10");
            break;
        case R.id.setting_loading_tv2:
            setLoadingSelection("0");
            SharedPrefsHelper.putString(this, "USER_CONFIG", "ADVACNED_READ", "0");
            break;
        default:
            break;
        }
    }

    /**
     * Selects exactly one of the three spacing buttons; a value outside 0–2 deselects all of them.
     */
    private void setSpaceSelection(int value) {
        spaceLeft.setSelected(value == 0 ? true : false);
        spaceMiddle.setSelected(value == 1 ? true : false);
        spaceRight.setSelected(value == 2 ? true : false);
    }

    private void setSpecialSelection(int value) {
        specialTv0.setSelected(value == 0 ? true : false);
        specialTv1.setSelected(value == 1 ? true : false);
        specialTv2.setSelected(value == 2 ? true : false);
    }

    /**
     * value must not be null, because equals is called on it; an unknown string deselects all
     * three options.
     */
    private void setLoadingSelection(String value) {
        loadingTv0.setSelected(value.equals("5") ? true : false);
        loadingTv1.setSelected(value.equals("10") ? true : false);
        loadingTv2.setSelected(value.equals("0") ? true : false);
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The brightness is saved only when the finger lifts, so a drag does not write a value
            // at each step.
            trackingBrightness = false;
            DisplayHelper.getInstance(ReadSettingActivity.this).putString("rdbrightness", Integer.toString(seekBar.getProgress() + brightnessBase));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Touching the bar turns system brightness off; setChecked(false) also fires
            // onCheckedChanged, which applies the stored manual brightness before the drag updates
            // begin.
            trackingBrightness = true;
            systemBrightnessCheck.setChecked(false);
            DisplayHelper.getInstance(ReadSettingActivity.this).putBoolean("rdbrightnessSystem", false);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The window brightness follows only progress changes made during a touch, using the
            // same base offset as the stored value.
            if (trackingBrightness)
                setScreenBrightness(seekBar.getProgress() + brightnessBase);
        }
    };
    private boolean trackingBrightness = false;

    private void setScreenBrightness(int value) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The 0–255 value is scaled to 0.0–1.0; a negative result such as -255 / 255 = -1.0 means
        // the window uses the default brightness.
        lp.screenBrightness = value / 255.0f;
        getWindow().setAttributes(lp);
    }

    /**
     * Adds 0.5 before truncating so the result rounds to nearest: 10dp at density 1.5 gives 15.5,
     * which truncates to 15.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so it is attached when the activity
        // finishes.
        setResult(RESULT_SETTING_CHANGED);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // voice_system is the system-brightness checkbox.
        if (buttonView.getId() == R.id.voice_system) {
            if (isChecked) {
                // Mode 1 is automatic brightness and hands control to the system. If the mode
                // setting is missing, mode stays 0 and the manual system value is used. If
                // screen_brightness is missing, the outer catch skips saving the flag.
                Settings.SettingNotFoundException exception = null;
                try {
                    int mode = 0;
                    try {
                        mode = Settings.System.getInt(getContentResolver(), "screen_brightness_mode");
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                    setScreenBrightness(mode == 1 ? -255 : Settings.System.getInt(
                            getContentResolver(), "screen_brightness"));
                    DisplayHelper.getInstance(ReadSettingActivity.this).putBoolean("rdbrightnessSystem",
                            true);
                } catch (Settings.SettingNotFoundException e) {
                    exception = e;
                }
                if (exception != null)
                    exception.printStackTrace();
            } else {
                DisplayHelper.getInstance(ReadSettingActivity.this).putBoolean("rdbrightnessSystem",
                        false);
                // Unchecking restores the stored manual brightness, or the base of 30 if none was
                // saved.
                setScreenBrightness(DateTextUtils.toIntSafe((Object) DisplayHelper.getInstance(ReadSettingActivity.this).getString("rdbrightness", "" + (brightnessBase))));
            }
        } else if (buttonView.getId() == R.id.voice_check) {
            if (isChecked) {
                DisplayHelper.getInstance(ReadSettingActivity.this).putBoolean("voiceflag",
                        true);
            } else {
                DisplayHelper.getInstance(ReadSettingActivity.this).putBoolean("voiceflag",
                        false);
            }
        } else if (buttonView.getId() == R.id.auto_tip_check) {
            // autoBuyKey is set only when bookId is non-zero, and this row is hidden otherwise;
            // "1" means checked and "2" unchecked.
            SharedPrefsHelper.putString(this, "USER_CONFIG", autoBuyKey, isChecked ? "1" : "2");
        }
    }
}
