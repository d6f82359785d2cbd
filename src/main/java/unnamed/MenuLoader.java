/*
 * Builds one book's chapter menu from the cache, the bundled asset or a signed menu request,
 * marking entries whose chapter content is already stored on disk, and reports to a Handler.
 * loadMenu posts a cached menu at once, then returns a fresh list or null; startLoadMenu passes
 * that value to deliverMenu, which uses hasCache to avoid reporting an empty menu after a cached
 * one was shown. Everything runs on the calling thread.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuLoader {

    public static final int MSG_MENU_LIST = 10002;
    public static final int MSG_MENU_EMPTY = 10004;
    
    
    private Handler handler;
    private int bookId;
    private boolean networkAvailable;
    /**
     * Set by loadMenu when a cached menu was posted; deliverMenu reads it to decide whether a null
     * result means empty.
     */
    private boolean hasCache = false;
    private boolean forceNetwork = false;
    private AppConfig appInfo;
    private int versionCode;
    private String channel;
    private int userId;
    private Context context;
    
    public MenuLoader(Context context, int bookId, Handler lbh, boolean isForceNetwork) {
        this.bookId = bookId;
        this.handler = lbh;
        this.context = context;
        appInfo = AppConfig.getInstance();
        versionCode = appInfo.getPackageInfo().versionCode;
        channel = appInfo.getChannel(0);
        userId = appInfo.getUserId();
        networkAvailable = appInfo.isNetworkAvailable();
        forceNetwork = isForceNetwork;
    }

    /**
     * Reset first so a reused loader does not keep the previous call's flag.
     */
    public List<MenuItem> loadMenu() {
        hasCache = false;
        Gson gson = new GsonBuilder().create();
        String strKey = "bookmenu_" + bookId;
        CacheStore cache = CacheStore.getInstance();
        String cacheData = cache.loadCache(strKey);
        List<MenuItem> menuCacheList = null;
        if (!DateTextUtils.isBlank(cacheData)) {
			try {
				Type type = new TypeToken<List<MenuItem>>() {
				}.getType();
				menuCacheList = gson.fromJson(cacheData,
						type);
				if (menuCacheList != null) {
					// Chapter id n marks menu entry n-1; with cached ids "1" and "5" and a
					// three-entry menu, entry 0 is marked and "5" is skipped because 4 is not
					// below 3.
					List<String> cacheChapterIds = getCachedChapterIds(bookId);
					for (int i = 0; i < cacheChapterIds.size(); i++) {
						if ((Integer.valueOf(cacheChapterIds.get(i)).intValue() - 1) < menuCacheList
								.size()) {
							menuCacheList
									.get(Integer
											.valueOf(cacheChapterIds.get(i))
											.intValue() - 1).isCache = true;
						}
					}
					hasCache = true;
					handler.obtainMessage(MSG_MENU_LIST, menuCacheList)
							.sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
        
        // Offline the asset menu is returned even if a cached menu was already posted. Online, a
        // fresh cache without forceNetwork returns null, leaving the cached post as the only
        // message.
        if(!networkAvailable) {
            return readLocalMenu(context, bookId);
        } else {
        	if(!forceNetwork && !cache.isExpired(strKey, 120)){
        		return null;
        	}
        }

        // Signed like the book detail request: book id, channel, user id and ApiPaths.salt3gbook
        // concatenated, then passed to SignUtil.
        String src = bookId + channel + Integer.toString(userId) + ApiPaths.salt3gbook;
        SignUtil signUtil = new SignUtil();
        String pass = signUtil.sign(src);
        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put(ApiPaths.bookIdKey, bookId);
        paras.put(ApiPaths.pnKey, 1);
        paras.put(ApiPaths.psKey, 0);
        paras.put(ApiPaths.passKey, pass);
        paras.put(ApiPaths.pidKey, userId);
        paras.put(ApiPaths.midKey, channel);
        paras.put(ApiPaths.versionCodeKey, versionCode);
        paras.put("producttype", "shuchong");
        if (forceNetwork) {
			paras.put("delcache", 1);
		}
        ApiResponse response = null;
        try {
        	// Reading ggid inside the try means a failure there is caught like a request failure
        	// and ends in a null return.
        	paras.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
            response = ApiClient.request(ApiPaths.newMenuListPath, paras, false, false);
        } catch (Exception ce) {
            ce.printStackTrace();
        }
        if (response == null)
            return null;

        // falls back to the cached list if the response cannot be parsed
        List<MenuItem> menuList = menuCacheList;
        if (response.Success && response.Content != null && !response.Content.equals("")) {
            try {
                Type type = new TypeToken<List<MenuItem>>()
                {
                }.getType();
                menuList = gson.fromJson(response.Content, type);
                // The raw content is saved before marking, so the cache never stores isCache
                // flags; they are recomputed from the chapter files on every load.
                cache.saveCache(strKey, response.Content);
                if (menuList != null) {
                	List<String> cacheChapterIds = getCachedChapterIds(bookId);
                	for(int i = 0; i < cacheChapterIds.size(); i++){
                		if((Integer.valueOf(cacheChapterIds.get(i)).intValue() - 1) < menuList.size())
                		{
                			menuList.get(Integer.valueOf(cacheChapterIds.get(i)).intValue() - 1).isCache = true;  
                		}
                    }
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }

        return menuList;
    }

    public void startLoadMenu(Object... params) {
        List<MenuItem> data = loadMenu();
        deliverMenu(data);
    }

    /**
     * Example: with a fresh cache the cached list is posted inside loadMenu, loadMenu returns
     * null, and since hasCache is true nothing more is sent. With no cache and a failed request,
     * MSG_MENU_EMPTY is sent with a null object.
     */
    private void deliverMenu(Object result) {
        if (result != null) {
        	handler.obtainMessage(MSG_MENU_LIST, result).sendToTarget();
		} else if(!hasCache){
			handler.obtainMessage(MSG_MENU_EMPTY, result).sendToTarget();
		}
    }

    /**
     * Reads bookId/menu.t from assets only in "single_book" builds; other builds get null.
     */
    private List<MenuItem> readLocalMenu(Context context, int bookId) {
        List<MenuItem> menuList = null;

        try {
    		String string = context.getString(R.string.version_type);
    		if("single_book".equals(string)){
    			InputStream bookInfoInput = null;
    			bookInfoInput = context.getAssets().open(
    					bookId + "/menu.t");
    			if (bookInfoInput != null) {
    				String json = FileUtils.readStreamToString(bookInfoInput);
    				menuList = new Gson().fromJson(json,
    						new TypeToken<List<MenuItem>>() {
    						}.getType());
    				if (menuList != null) {
    					List<String> cacheChapterIds = getCachedChapterIds(bookId);
    					for (int i = 0; i < cacheChapterIds.size(); i++) {
    						menuList.get(Integer.valueOf(cacheChapterIds.get(i))
    								.intValue() - 1).isCache = true;
    					}
    				}
    			}
		     }
           
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
        	e.printStackTrace();
		}
        return menuList;
    }
    
    /**
     * 获取缓存到本地的章节id集合
     */
    public static List<String> getCachedChapterIds(int bookId) {
        // Each file in the book's content directory counts as one cached chapter whose id is the
        // file name minus its last two characters, so "7ab" gives "7". A missing directory gives
        // an empty list.
        List<String> ids = new ArrayList<String>();
        
        String cacheDir = DisplayHelper.rootPath
                + "bookcon/" + bookId + "/";
        
        File dir = new File(cacheDir);
        if(dir.exists() && dir.isDirectory()) {
            for (File f : dir.listFiles()) {
                ids.add(f.getName().substring(0, f.getName().length() - 2));
            }
        }
        
        return ids;
    }
}
