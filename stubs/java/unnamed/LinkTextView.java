// Stand-in for UnionPay's link text view (not served): the left and right links ({"label","href"}) and their listener.
package unnamed;

import android.content.Context;

import com.unionpay.mobile.android.views.order.AbstractMethod;

import org.json.JSONObject;

public class LinkTextView extends AbstractMethod {
    public AbstractMethod.b linkListener;
    public JSONObject leftLink;
    public JSONObject rightLink;

    public LinkTextView(Context context) {
        super(context);
    }

    public static String getLinkField(JSONObject link, String name) {
        return link == null ? "" : link.optString(name);
    }
}
