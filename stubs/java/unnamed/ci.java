// Stand-in for android.support.multidex.MultiDex (minified as ci; not served): the JVM needs no secondary dex files.
package unnamed;

import android.content.Context;

public class ci {
    public static void a(Context context) {
    }
}
