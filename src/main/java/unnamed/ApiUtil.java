/*
 * Wraps network requests with an offline fallback and builds the signed parameter maps sent with
 * them. The four request methods share one pattern: when AppConfig reports no network, they return
 * text cached under cacheKey, but only if usePass is true and the key is not blank; with network
 * they call ApiClient and turn any AppException into a printed stack trace and a null result.
 * buildCommonParams and createParams both gather device and version values from AppConfig and add
 * a pass value signed by SignUtil, but they differ in which keys they add and in whether the
 * signature input is URL-encoded first. reportCountStat fires an asynchronous statistics GET
 * through OkGo.
 */
package unnamed;

import android.util.Log;

import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.ReaderApplication;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ApiUtil {

    /**
     * Returns a cached copy while offline or a successful, non-empty fetched response otherwise,
     * and null in every other case. Example: offline, usePass true, nothing cached for the key, so
     * the first block falls through, the second network check still fails and null comes back. The
     * cache is only read here, never written.
     */
    public static ApiResponse getCachedOrFetch(String baseUrl, 
            Map<String, Object> params, boolean usePass, String cacheKey) {
        
        if(!AppConfig.isNetworkAvailable(ReaderApplication.getInstance())){
            if(!usePass || DateTextUtils.isBlank(cacheKey))
                return null;
            String cacheContent = CacheStore.getInstance().loadCache(cacheKey);
            if(!DateTextUtils.isBlank(cacheContent)){
                // Only Content is set on this cached response; Success and the other fields keep
                // whatever the ApiResponse constructor gives them, so callers cannot tell a cached
                // result apart by Success.
                ApiResponse response = new ApiResponse();
                response.Content = cacheContent;
                return response;
            }
        }
        // Handles the offline case whose cache lookup found blank content; without it an offline
        // call would go on to try the network.
        if(!AppConfig.isNetworkAvailable(ReaderApplication.getInstance())){
            return null;
        }
        ApiResponse response = null;
        try {
            // The two booleans go to ApiClient unchanged; usePass and cacheKey are not forwarded.
            response = ApiClient.fetch(baseUrl, params,true,false);
        } catch (AppException e) {
            e.printStackTrace();
        }
        if(response == null)
            return null;
        // Success alone is not enough: a null or empty Content string also gives null.
        if(response.Success && response.Content != null && !response.Content.equals("")){
            return response;
        }
        return null;
    }
    
    /**
     * Same flow as getCachedOrFetch, but the fetch goes through ApiClient.fetchWithFlag with the
     * second boolean set to true and the caller's flag passed as a third.
     */
    public static ApiResponse getCachedOrFetchWithFlag(String baseUrl, 
            Map<String, Object> params, boolean usePass, String cacheKey, boolean flag) {
        
        if(!AppConfig.isNetworkAvailable(ReaderApplication.getInstance())){
            if(!usePass || DateTextUtils.isBlank(cacheKey))
                return null;
            String cacheContent = CacheStore.getInstance().loadCache(cacheKey);
            if(!DateTextUtils.isBlank(cacheContent)){
                ApiResponse response = new ApiResponse();
                response.Content = cacheContent;
                return response;
            }
        }
        if(!AppConfig.isNetworkAvailable(ReaderApplication.getInstance())){
            return null;
        }
        ApiResponse response = null;
        try {
            response = ApiClient.fetchWithFlag(baseUrl, params,true,true,flag);
        } catch (AppException e) {
            e.printStackTrace();
        }
        if(response == null)
            return null;
        if(response.Success && response.Content != null && !response.Content.equals("")){
            return response;
        }
        return null;
    }
    
    /**
     * Same offline handling as getCachedOrFetch, but any non-null fetched response is returned as
     * is, even when Success is false or Content is empty, so callers can inspect a failed reply.
     */
    public static ApiResponse getCachedOrFetchRaw(String baseUrl, 
            Map<String, Object> params, boolean usePass, String cacheKey) {
        
        if(!AppConfig.isNetworkAvailable(ReaderApplication.getInstance())){
            if(!usePass || DateTextUtils.isBlank(cacheKey))
                return null;
            String cacheContent = CacheStore.getInstance().loadCache(cacheKey);
            if(!DateTextUtils.isBlank(cacheContent)){
                ApiResponse response = new ApiResponse();
                response.Content = cacheContent;
                return response;
            }
        }
        if(!AppConfig.isNetworkAvailable(ReaderApplication.getInstance())){
            return null;
        }
        ApiResponse response = null;
        try {
            response = ApiClient.fetch(baseUrl, params,true,false);
        } catch (AppException e) {
            e.printStackTrace();
        }
        if(response == null)
            return null;
        return response;
    }

    /**
     * Sends params together with a map of files; usePass and cacheKey only govern the offline
     * cache read and are not passed on to ApiClient.fetchWithFiles.
     */
    public static ApiResponse fetchWithFiles(String url, Map<String, Object> params,
            Map<String, File> files, boolean usePass, String cacheKey) {
        
        if(!AppConfig.isNetworkAvailable(ReaderApplication.getInstance())){
            if(!usePass || DateTextUtils.isBlank(cacheKey))
                return null;
            String cacheContent = CacheStore.getInstance().loadCache(cacheKey);
            if(!DateTextUtils.isBlank(cacheContent)){
                ApiResponse response = new ApiResponse();
                response.Content = cacheContent;
                return response;
            }
        }
        if(!AppConfig.isNetworkAvailable(ReaderApplication.getInstance())){
            return null;
        }
        ApiResponse response = null;
        try {
            response = ApiClient.fetchWithFiles(url, params,files,false);
        } catch (AppException e) {
            e.printStackTrace();
        }
        if(response == null)
            return null;
        if(response.Success && response.Content != null && !response.Content.equals("")){
            return response;
        }
        return null;
    }

    /**
     * Builds the fuller parameter set: pass, pid, mid, imei, version code and name, channel,
     * URL-encoded m_ver and s_ver, package name and a fixed producttype. Each call reads AppConfig
     * afresh and returns a new HashMap.
     */
    public static Map<String, Object> buildCommonParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        AppConfig appConfig = AppConfig.getInstance();
        int versionCode = appConfig.getPackageInfo().versionCode;
        String midString = appConfig.getMid(0);
        String imeiString = appConfig.getImei();
        String mVerString = appConfig.getMVer();
        int pID = appConfig.getPid();
        String sVerString = appConfig.getSVer();
        String versionNameString = appConfig.getPackageInfo().versionName;
        String packageName = appConfig.getPackageName(ReaderApplication.getInstance());
        try {
            
            // The signature input is the plain concatenation mid + pid + imei + m_ver + a fixed
            // suffix, signed without URL-encoding; for example mid "12", pid 3, imei "ab" and
            // m_ver "1.0" give "123ab1.0" followed by the suffix. Changing these values or their
            // order changes the pass value.
            String passEn = midString+pID+imeiString+mVerString+"SALT_PLACEHOLDER";
            String pass = new SignUtil().sign(passEn);
            params.put(ApiPaths.passKey, pass);
            params.put(ApiPaths.pidKey, pID);
            params.put(ApiPaths.midKey, midString);
            params.put(ApiPaths.imeiKey, imeiString);
            params.put(ApiPaths.versionCodeKey, versionCode);
            params.put(ApiPaths.versionNameKey, versionNameString);
            params.put(ApiPaths.channelKey, ReaderApplication.getInstance().channelId);
            // Only m_ver and s_ver are URL-encoded before storing; every other value goes in raw.
            // UTF-8 is a charset every Java platform must support, so the catch branch is not
            // expected to run, but if it did, the map would be returned only partly filled.
            params.put(ApiPaths.mVerKey, URLEncoder.encode(mVerString,"utf-8"));
            params.put(ApiPaths.sVerKey, URLEncoder.encode(sVerString,"utf-8"));
            params.put(ApiPaths.packageNameKey, packageName);
            params.put("producttype", "shuchong");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }
    
    /**
     * Leaner variant of buildCommonParams without channel, package name or producttype. Its pass
     * differs too: the concatenated string is URL-encoded before signing, so an m_ver of "1.0
     * beta" reaches the signer as "1.0+beta" here but as "1.0 beta" in buildCommonParams, and the
     * two pass values differ whenever encoding alters the text.
     */
    public static Map<String, Object> createParams() {
        Map<String, Object> signedParams = new HashMap<String, Object>();
        AppConfig appConfig = AppConfig.getInstance();
        int versionCode = appConfig.getPackageInfo().versionCode;
        String midString = appConfig.getMid(0);
        String imeiString = appConfig.getImei();
        String mVerString = appConfig.getMVer();
        int pID = appConfig.getPid();
        String sVerString = appConfig.getSVer();
        String versionNameString = appConfig.getPackageInfo().versionName;
        signedParams.put(ApiPaths.pidKey, pID);
        signedParams.put(ApiPaths.midKey, midString);
        signedParams.put(ApiPaths.imeiKey, imeiString);
        signedParams.put(ApiPaths.versionCodeKey, versionCode);
        signedParams.put(ApiPaths.versionNameKey, versionNameString);
        try {
            String temp = midString+pID+imeiString+mVerString+"SALT_PLACEHOLDER";
            String pass = URLEncoder.encode(temp, "utf-8");
            pass = new SignUtil().sign(pass);
            signedParams.put(ApiPaths.passKey, pass);
            signedParams.put(ApiPaths.mVerKey, URLEncoder.encode(mVerString,"utf-8"));
            signedParams.put(ApiPaths.sVerKey, URLEncoder.encode(sVerString,"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return signedParams;
    }
    /**
     * Fires a GET to one of two statistics URLs and returns at once; the reply is only logged.
     * type 0 picks countBookUrlI and any other value picks countBookUrlC. Example: type 0, bookid
     * 42 at time T gives countBookUrlI + "42/t/" + T, and the millisecond timestamp makes
     * successive URLs differ.
     */
    public static void reportCountStat(int type,int bookid){
    	String url;
    	long time=System.currentTimeMillis();
    	if(type==0)
    		url=ApiPaths.countBookUrlI+bookid+"/t/"+time;
    	else
    		url=ApiPaths.countBookUrlC+bookid+"/t/"+time;
    	Log.e("ApiUtil", "url:"+url);
		// The "upload" tag groups this request with any others carrying that tag, so OkGo can
		// cancel them together; only onSuccess is overridden, so failures are left to
		// StringCallback's default behaviour.
		OkGo.<String>get(url).tag("upload")
		.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				Log.e("ApiUtil", "onSuccess:"+type);
			}
		});
    }
    
}
