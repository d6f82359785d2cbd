// Stand-in for Walle's WalleChannelReader (not served): the channel written into the installed APK, or null.
package unnamed;

import android.content.Context;

import java.io.File;

public final class ChannelUtils {
    public static String getChannel(Context context) {
        ChannelInfo info = ChannelReader.readChannelInfo(new File(context.getApplicationInfo().sourceDir));
        return info == null ? null : info.getChannel();
    }
}
