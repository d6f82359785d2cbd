package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片加载：显示网址或本地路径的图片（Glide 缓存），evict 让某个网址下次重新加载
 */
public class RemoteImageLoader {

    private static RemoteImageLoader instance;
    private final Context context;
    private final Map<String, Long> versions = new HashMap<String, Long>();

    private RemoteImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RemoteImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteImageLoader(context);
        }
        return instance;
    }

    public void display(ImageView imageView, String urlOrPath, DataLoader options, boolean cache) {
        if (urlOrPath == null || urlOrPath.length() == 0) {
            return;
        }
        File file = new File(urlOrPath);
        DrawableRequestBuilder<?> request = file.exists()
                ? Glide.with(context).load(file) : Glide.with(context).load(urlOrPath);
        Long version = versions.get(urlOrPath);
        if (version != null) {
            request = request.signature(new StringSignature(String.valueOf(version)));
        }
        if (!cache) {
            request = request.skipMemoryCache(true);
        }
        request.into(imageView);
    }

    public void evict(String url) {
        if (url != null) {
            versions.put(url, System.currentTimeMillis());
        }
    }
}
