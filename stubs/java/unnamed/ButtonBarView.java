// Stand-in for UnionPay's secondary button bar (not served): its click does nothing outside the SDK.
package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

public class ButtonBarView extends LinearLayout {

    public ButtonBarView(Context context) {
        super(context);
    }

    public static void handleButtonClick(ButtonBarView view) {
    }
}
