/*
 * Registers an account by posting login name, password, mobile code and check code to
 * ApiPaths.registerNewPath, with isMobile fixed to "1". On a successful response the body is
 * parsed as LoginResult, and a non-empty ggid_code is saved in CacheStore under "ggid". The whole
 * ApiResponse, successful or not, is posted to the Handler as MSG_REGISTER, or null when the
 * request yields none.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public class RegisterTask extends BaseAsyncTask<String, Object, Object> {
    private Handler handler;

    public final static int MSG_REGISTER = 22;
    private final String Logtag = "parse_json";

    @Override
    protected Object doInBackground(String... params) {
        return runInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ApiResponse) result);
    }

    public RegisterTask(Context ctx, Handler handler) {
        this.handler = handler;
    }

    /**
     * execute needs four strings in the order login name, password, mobile code, check code; fewer
     * throw ArrayIndexOutOfBoundsException.
     */
    protected ApiResponse runInBackground(String... params) {
        return register(params[0], params[1], params[2],
                params[3]);
    }

    protected void deliverResult(ApiResponse result) {
        super.onPostExecute(result);
        Message message = handler.obtainMessage(MSG_REGISTER, result);
        message.sendToTarget();
    }

    private CacheStore cache = CacheStore.getInstance();


    private ApiResponse register(String loginName, String loginPwd,
                                 String mobileCode, String checkCode) {
        Map<String, Object> postValues = ApiUtil.buildCommonParams();

        postValues.put("login_name", loginName);
        postValues.put("login_pwd", loginPwd);
        postValues.put("mobileCode", mobileCode);
        postValues.put("isMobile", "1");
        postValues.put("checkCode", checkCode);
        ApiResponse result = ApiUtil.getCachedOrFetchRaw(ApiPaths.registerNewPath,
                postValues, false, "ggid");
        if (result == null) {
            return null;
        }
        if (result.Success) {
            try {
                Gson gson = new GsonBuilder().create();

                LoginResult registResult = gson.fromJson(result.Content, LoginResult.class);
                if (registResult != null) {
                    // An empty or missing ggid_code leaves the cached "ggid" unchanged.
                    if (!TextUtils.isEmpty(registResult.ggid_code)) {
                        cache.put("ggid", registResult.ggid_code);
                    }
                }
            } catch (Exception e) {
                // A parse or cache failure is logged under the "parse_json" tag and does not alter
                // the returned response, so the caller still sees its Success flag.
                e.printStackTrace();
                Log.e(Logtag, "regist-->" + e.toString());
            }
        }
        return result;

    }
}
