/*
 * Forwards each click to ButtonBarView.handleButtonClick for the stored bar, ignoring which view
 * was clicked.
 */
package unnamed;

import android.view.View;

final class SecondaryClickForwarder implements View.OnClickListener {

    final ButtonBarView buttonBar;

    SecondaryClickForwarder(ButtonBarView buttonbarview) {
        buttonBar = buttonbarview;
    }

    public final void onClick(View view) {
        ButtonBarView.handleButtonClick(buttonBar);
    }
}
