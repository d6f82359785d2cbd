package com.evrotia.bookv4.ui;

import android.app.Activity;

/**
 * 左右翻页阅读（阅读特效 0/2），与 BookReadVerticalActivity 同样的 extras：
 * bookInfo, from, menuid, continueread, buf_begin。阅读页本身随第 6 批（大循环）写入
 */
public class BookReadActivity extends Activity {
}
