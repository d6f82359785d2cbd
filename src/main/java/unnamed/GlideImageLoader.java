package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrotia.bookv4.view.GlideCircleTransform;

/**
 * 用 Glide 把网址或本地路径的图显示到 ImageView，circle 为 true 时裁成圆形
 */
public class GlideImageLoader {
    private static GlideImageLoader instance;

    public static synchronized GlideImageLoader getInstance() {
        if (instance == null) {
            instance = new GlideImageLoader();
        }
        return instance;
    }

    public void display(Context context, String path, ImageView imageView, int placeholder, boolean circle) {
        loadImage(context, path, imageView, placeholder, circle);
    }

    public void loadImage(Context context, String path, ImageView imageView, int placeholder, boolean circle) {
        DrawableRequestBuilder<String> builder = Glide.with(context).load(path)
                .placeholder(placeholder).error(placeholder).diskCacheStrategy(DiskCacheStrategy.ALL);
        if (circle) {
            builder = builder.transform(new GlideCircleTransform(context));
        }
        builder.into(imageView);
    }
}
