// Stand-in for support multidex (not served): the JVM needs no secondary dex files.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
