/*
 * Click handler for the left link of a LinkTextView: when its linkListener is set, it reads
 * "label" and "href" from leftLink through getLinkField and passes both to the listener's a
 * method.
 */
package unnamed;

import android.view.View;

import com.unionpay.mobile.android.views.order.AbstractMethod;

final class LeftLinkClickListener implements View.OnClickListener {
    final LinkTextView linkView;

    LeftLinkClickListener(LinkTextView linktextview) {
        this.linkView = linktextview;
    }

    public final void onClick(View view) {
        if (this.linkView.linkListener != null) {
            AbstractMethod.b listener = this.linkView.linkListener;
            LinkTextView linkTextView = this.linkView;
            String label = LinkTextView.getLinkField(this.linkView.leftLink, "label");
            LinkTextView linkTextView2 = this.linkView;
            listener.a(label, LinkTextView.getLinkField(this.linkView.leftLink, "href"));
        }
    }
}
