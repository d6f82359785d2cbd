// Stand-in for UnionPay's link text view (not served): the left and right links ({"label","href"}) and their listener.
package unnamed;

import android.content.Context;

import com.unionpay.mobile.android.views.order.AbstractMethod;

import org.json.JSONObject;

public class LinkTextView extends AbstractMethod {
    public AbstractMethod.b linkListener;
    public JSONObject leftLink;
    public JSONObject rightLink;
    private JSONObject extraData;

    public LinkTextView(Context context) {
        super(context);
    }

    public static String getLinkField(JSONObject link, String name) {
        return link == null ? "" : link.optString(name);
    }

    @Override
    public void a(AbstractMethod.b listener) {
        this.linkListener = listener;
    }

    public void setExtraData(JSONObject extraData) {
        this.extraData = extraData;
    }

    /** The footer holds the two links. */
    public void setFooterData(JSONObject footerData) {
        if (footerData != null) {
            leftLink = footerData.optJSONObject("left");
            rightLink = footerData.optJSONObject("right");
        }
    }

    public String getValue() {
        return extraData == null ? null : extraData.optString("value", null);
    }
}
