package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.ApiPaths;
import unnamed.DateTextUtils;
import unnamed.SharedPrefsHelper;

/**
 * 网页：充值、用户协议、活动、公告等 H5 页面
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        int pageId = getIntent().getIntExtra("pageid", 0);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(DateTextUtils.isBlank(title) ? getString(titleOf(pageId)) : title);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(pageUrl(pageId, url));
    }

    private int titleOf(int pageId) {
        switch (pageId) {
            case 4:
                return R.string.web_recharge;
            case 5:
                return R.string.web_user_agreement;
            case 6:
                return R.string.web_privacy_policy;
            default:
                return R.string.web_page;
        }
    }

    /** 页面地址：url 为完整地址或相对 apkinfo 的页面，否则按 pageid 取固定页面 */
    private String pageUrl(int pageId, String url) {
        if (DateTextUtils.isBlank(url)) {
            switch (pageId) {
                case 4:
                    url = ApiPaths.huaweiPayUrl + SharedPrefsHelper.getStringWithDefault(this, "ggid", "");
                    break;
                case 5:
                    url = ApiPaths.aboutDetail696Url;
                    break;
                case 6:
                    url = ApiPaths.aboutDetail686Url;
                    break;
                default:
                    url = ApiPaths.aboutDetail4016Url;
                    break;
            }
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return ApiPaths.apkInfoUrl + url;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == TitleBar.ID_BTN_TITLE_BAR_LEFT) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
