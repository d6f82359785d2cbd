package unnamed;

import org.json.JSONObject;

/**
 * json is null when no body arrived or parsing failed.
 */
public interface JsonResponseListener {
    //  接口 异步请求HTTP JSON result,state
    public void onResult(int statecode, JSONObject json);
}
