package com.evrotia.bookv4.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * 书架活动图：加载成功显示在图片上，加载失败时收起整个活动层
 */
public class MyBitmapImageViewTarget extends BitmapImageViewTarget {
    private RelativeLayout bgLayout;

    public MyBitmapImageViewTarget(ImageView view, RelativeLayout bgLayout) {
        super(view);
        this.bgLayout = bgLayout;
    }

    @Override
    protected void setResource(Bitmap resource) {
        super.setResource(resource);
        if (resource != null && bgLayout != null) {
            bgLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        if (bgLayout != null) {
            bgLayout.setVisibility(View.GONE);
        }
    }
}
