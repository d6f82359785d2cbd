package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字中的 "[n]" 表情编码换成表情图片（ExpressionResources，每页 20 个表情加一个删除键）
 */
public class SmileyManager {

    private static final Pattern SMILEY = Pattern.compile("\\[(\\d+)\\]");

    private static SmileyManager instance;

    private Context context;

    private SmileyManager(Context context) {
        this.context = context;
    }

    public static synchronized SmileyManager getInstance() {
        if (instance == null) {
            instance = new SmileyManager(ReaderApplication.getInstance());
        }
        return instance;
    }

    public CharSequence addSmileySpans(CharSequence text) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int size = context.getResources().getDimensionPixelSize(R.dimen.dp_20);
        Matcher matcher = SMILEY.matcher(text);
        while (matcher.find()) {
            int n;
            try {
                n = Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
                // 数字超出 int 范围：保留原文字
                continue;
            }
            int index = (n - 1) / 20 * 21 + (n - 1) % 20;
            if (n < 1 || index < 0 || index >= ExpressionResources.drawables.length) {
                continue;
            }
            Drawable drawable;
            try {
                drawable = context.getResources().getDrawable(ExpressionResources.drawables[index]);
            } catch (Resources.NotFoundException e) {
                // 表情图片不在本次构建的资源中：保留原文字
                continue;
            }
            drawable.setBounds(0, 0, size, size);
            builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                    matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
