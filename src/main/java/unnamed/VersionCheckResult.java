package unnamed;

import com.google.gson.Gson;

import java.util.Map;

/** 服务器返回的最新版本信息（BookInf/updateVersion），在调用线程中获取 */
public class VersionCheckResult {

    private int versionCode;
    private String versionName;
    private String downloadUrl;
    private String updateLog;

    public static VersionCheckResult get(int appId, String sourceTag, int sourceId, String versionName, int versionCode,
            String specialEffect) throws Exception {
        Map<String, Object> map = ApiUtil.createParams();
        map.put("appid", appId);
        map.put(ApiPaths.channelKey, sourceTag);
        map.put("sourceid", sourceId);
        map.put(ApiPaths.versionNameKey, versionName);
        map.put(ApiPaths.versionCodeKey, versionCode);
        map.put("effect", specialEffect);
        ApiResponse response = ApiClient.request(ApiPaths.updateVersionPath, map, true, true);
        if (response == null || !response.Success || DateTextUtils.isBlank(response.Content)) {
            throw new Exception("no version info");
        }
        return new Gson().fromJson(response.Content, VersionCheckResult.class);
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }
}
