/*
 * Returns the active network's info from ConnectivityManager, or null when the service is missing,
 * nothing is active, or the lookup throws. Exceptions are logged, not rethrown.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static NetworkInfo getActiveNetworkInfo(Context context) {
    	try{
    		ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		if (cm == null) {
    			return null;
    		}
    		return cm.getActiveNetworkInfo();
    	}catch(Exception e){
    		Logger.error("FrameworkUtil","Exception",e);
    	}
        return null;
    }
}
