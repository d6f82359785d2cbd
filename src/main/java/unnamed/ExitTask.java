/*
 * Reports the exit time and the user's ggid to the server in the background, then ends the app's
 * own process. The report blocks until it returns, so it is sent before killProcess and
 * System.exit run. Once the process ends, exitApp's return and the MSG_EXIT message in deliverExit
 * are not reached.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class ExitTask extends BaseAsyncTask<Void, Object, Object> {

	private String time;
	private Context context;
	private Handler handler;
	public static final int MSG_EXIT = 1001;

	@Override
	protected Object doInBackground(Void... params) {
		Void[] strings = (Void[]) params;
		return exitApp(strings);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverExit((Boolean) result);
	}

	public ExitTask(Context context, String time, Handler handler) {
		super();
		this.context = context;
		this.time = time;
		this.handler = handler;
	}

	protected Boolean exitApp(Void... params) {
		Boolean result;
		System.out.println("<<<<<<<<<<<<exit doInBackground");
		result = reportExit();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
		return result;
	}

	private boolean reportExit() {
		Map<String, Object> pairs = ApiUtil.buildCommonParams();
		pairs.put("time", time);
		pairs.put("ggid",
				SharedPrefsHelper.getString2(context, "ggid"));

		ApiResponse response = ApiUtil.getCachedOrFetch(
				ApiPaths.unimplementedUrlB, pairs, false,
				null);
		
		// A null response counts as failure; otherwise the result is the response's Success flag.
		if (response == null) {
			return Boolean.valueOf(false);
		}
		
		if (response.Success) {
			return true;
		}
		
		return false;
	}

	protected void deliverExit(Boolean result) {
		super.onPostExecute(result);
		this.handler.sendEmptyMessage(MSG_EXIT);
	}

}
