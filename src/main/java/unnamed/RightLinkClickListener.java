/*
 * Click handler for the right link of a LinkTextView: when its linkListener is set, it reads
 * "label" and "href" from rightLink through getLinkField and passes both to the listener's a
 * method.
 */
package unnamed;

import android.view.View;

import com.unionpay.mobile.android.views.order.AbstractMethod;

final class RightLinkClickListener implements View.OnClickListener {
    final LinkTextView linkView;

    RightLinkClickListener(LinkTextView linktextview) {
        this.linkView = linktextview;
    }

    public final void onClick(View view) {
        if (this.linkView.linkListener != null) {
            AbstractMethod.b listener = this.linkView.linkListener;
            LinkTextView linkTextView = this.linkView;
            String label = LinkTextView.getLinkField(this.linkView.rightLink, "label");
            LinkTextView linkTextView2 = this.linkView;
            listener.a(label, LinkTextView.getLinkField(this.linkView.rightLink, "href"));
        }
    }
}
