package unnamed;

import com.evrotia.bookv4.common.AppException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能 ：离线网页上缓存
 */
public class PageCache {

    private String cacheDir = "webviewcache/";

    /**
     * The URL is built whether or not the file exists, so call isCacheValid first.
     */
    public String getFileUrl(String url){
        SignUtil signUtil = new SignUtil();
        String fileName = signUtil.encode(url);
        url = "file://" + DisplayHelper.basePath +cacheDir+ fileName + ".html";
        return url;
    }

    /**
     * With isCheckTime false, any existing file is valid. Otherwise the file must be strictly
     * younger than the limit: with minutes 5, the limit is 300,000 ms.
     */
    public boolean isCacheValid(String url, int minutes, boolean isCheckTime){
        SignUtil signUtil = new SignUtil();
        String fileName = signUtil.encode(url);
        int lifeTime = minutes * 60 * 1000;// 分钟X60秒X1000毫秒
        boolean isValid = false;

        File file = new File(DisplayHelper.basePath +cacheDir + fileName + ".html");
        if (file.exists()) {
            if(!isCheckTime){
                isValid = true;
            }else if ((System.currentTimeMillis() - file.lastModified()) < lifeTime) {
                isValid = true;
            }
        }else{
            file.exists();
        }
        return isValid;
    }

    /**
     * 获接网页内容
     * @param url 网页地址
     * @param params 传参
     */
    public void fetchPage(final String url, Map<String, Object> params){
        final SignUtil signUtil = new SignUtil();
        final String fileName = signUtil.encode(url);
        try {
            // A new thread is started for each call, and fetchPage returns before the download
            // ends. A check with isCacheValid right after may still return false.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Map<String, Object> comParams = new HashMap<String, Object>();
                    comParams.put("webview", 1);
                    ApiResponse apiResponse = null;
                    try {
                        apiResponse = ApiClient.request(url, comParams, true, false);
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                    if(apiResponse != null){
                        // Blank content never overwrites a page that is already cached.
                        if(!DateTextUtils.isBlank(apiResponse.Content)){
                            FileUtils.writeFile(DisplayHelper.basePath +cacheDir,
                                    fileName + ".html", apiResponse.Content, false);
                        }
                    }
                }
            };

            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
