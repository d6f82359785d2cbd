/*
 * Loads a book's chapter menu list and chapter text, trying local copies before the network. Menus
 * come from CacheStore under the key "bookmenu_" plus the book id, then from bundled assets when
 * offline, then from a signed request whose JSON reply Gson parses and the method writes back to
 * the cache. Chapter text is kept as files named <menuId>.t under DisplayHelper.cacheRoot plus
 * "bookcon/<bookId>/". Both copyChapterFromAssets and requestOrder fill that folder, and
 * requestOrder treats a chapter whose file exists as already owned. markMenuOrdered reloads the
 * menu list, flags one entry and rewrites the same cache key that loadMenus reads.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookRepository {
	/**
	 * Passes hasNetwork as false, so only the cached JSON or the bundled assets are read and no
	 * request is made.
	 */
	public List<MenuItem> getMenus(Context context,int bookId) {
		return loadMenus(context, bookId, false, "",false);
	}

	public List<MenuItem> loadMenus(Context context, int bookId, boolean forceRefresh, String channel,
			boolean hasNetwork) {
		AppConfig config = AppConfig.getInstance();
		int appVersion = config.getPackageInfo().versionCode;
		String appMid = config.getMid(0);
		int appPid = config.getPid();
		List<MenuItem> menuList = new ArrayList<MenuItem>();
		Gson jsonParser = new GsonBuilder().create();
		String urlSuffix = "bookmenu_" + bookId;
		CacheStore cacheStore = CacheStore.getInstance();
		String jsonCache = null;
		// Age limit passed to isExpired: 60 * 2 gives 120, in whatever unit CacheStore.isExpired
		// expects.
		int cacheTTL = 60 * 2;
		try {
			// Offline, the cache is used whatever its age. Online, it is used only when it is
			// younger than cacheTTL and no refresh was forced.
			if(!hasNetwork){
				jsonCache=cacheStore.get(urlSuffix);
			}else if (!forceRefresh && !cacheStore.isExpired(urlSuffix, cacheTTL)) {
				jsonCache = cacheStore.get(urlSuffix);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (!DateTextUtils.isBlank(jsonCache)) {
			menuList = jsonParser.fromJson(jsonCache, new TypeToken<List<MenuItem>>() {}.getType());
			// A non-blank cache entry that parses to null, such as the JSON literal null, falls
			// through to the assets or network path.
			if (menuList != null)
				return menuList;
		}
		if(!hasNetwork){
			return loadMenuFromAssets(context,bookId);
		}
		SignUtil signer = new SignUtil();
		// Signs book id, mid, pid and the salt joined as text in that order. For example, book 12,
		// mid "a" and pid 3 sign "12a3" followed by the salt.
		String sign = signer.sign(bookId + appMid + Integer.toString(appPid) + ApiPaths.salt3gbook);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put(ApiPaths.bookIdKey, bookId);
		paramMap.put(ApiPaths.pnKey, 1);
		paramMap.put(ApiPaths.psKey, 0);
		paramMap.put(ApiPaths.passKey, sign);
		paramMap.put(ApiPaths.pidKey, appPid);
		paramMap.put(ApiPaths.midKey, appMid);
		paramMap.put(ApiPaths.versionCodeKey, appVersion);
		paramMap.put("producttype", "shuchong");
		ApiResponse response = null;
		try {
			// The ggid lookup sits inside the try, so a failure there leaves response null, just
			// like a failed request, and the method returns null.
			String ggid = SharedPrefsHelper.getString2(context, "ggid");
			paramMap.put(ApiPaths.ggidKey, ggid);
			response = ApiClient.request(ApiPaths.newMenuListPath, paramMap, false,false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (response == null)
			return null;
		if (response.Success && response.Content != null && !response.Content.equals("")) {
			try {
				Type listType = new TypeToken<List<MenuItem>>() {}.getType();
				menuList = jsonParser.fromJson(response.Content, listType);
				// The raw reply is cached only after it parses. If parsing throws, the put is
				// skipped and menuList keeps its earlier value: the empty list created at the
				// start, or null if a cached entry parsed to null.
				cacheStore.put(urlSuffix, response.Content);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return menuList;
		}
		return null;
	}

	/**
	 * Works on the cache-or-assets list that loadMenus returns with hasNetwork false. Sets
	 * HasOrder on every entry whose MenuId matches, and rewrites the cache only when at least one
	 * entry matched. A null or empty list leaves the cache untouched, and a list read from assets
	 * ends up stored in the cache.
	 */
	public void markMenuOrdered(Context context, int bookId, int menuId) {
		List<MenuItem> menuList = loadMenus(context, bookId, false, "",false);
		boolean menuFound = false;
		if (menuList != null && menuList.size() > 0) {
			for (int i = 0; i < menuList.size(); i++) {
				if (menuList.get(i).MenuId == menuId) {
					menuList.get(i).HasOrder = true;
					menuFound = true;
				}
			}
			if (!menuFound)
				return;
		} else {
			return;
		}
		String urlSuffix = "bookmenu_" + bookId;
		try {
			String jsonString = null;
			Type listType = new TypeToken<List<MenuItem>>() {}.getType();
			jsonString = new GsonBuilder().create().toJson(menuList, listType);
			CacheStore.getInstance().put(urlSuffix, jsonString);
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns true at once if the chapter file already exists. Otherwise, for a single_book build,
	 * reads the asset to check it has content, creates the folder and an empty file, then streams
	 * <bookId>/<chapterId>.t from assets into it in 1024-byte blocks. Other build types and a
	 * missing asset return false.
	 */
	public Boolean copyChapterFromAssets(Context context,int bookId,int chapterId){
		String path = DisplayHelper.cacheRoot + "bookcon/" + bookId + "/" + chapterId+".t";
		File file=new File(path);
		if(file.exists())
			return true;
		String content="";
		String version_type= context.getString(R.string.version_type);
		if(version_type.equals("single_book")){
			content=readChapterFromAssets(context, bookId, chapterId);
		}
		if(content==null||content==""){
			return false;
		}
		File dir = new File(DisplayHelper.cacheRoot + "bookcon/" + bookId);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	    File f = new File(path);
	    if (!f.exists()) {
	        try {
	            f.createNewFile();
	        } catch (IOException ex) {
	        	ex.printStackTrace();
	        }
	    }
		InputStream istr=null;
		OutputStream ostr=null;
		try{
			// The asset is opened a second time here, because the earlier read only checked that
			// it has content.
			istr = context.getAssets().open(bookId + "/" + chapterId+".t");
			ostr = new FileOutputStream(path);
		    if (ostr != null) {  
		        byte[] buffer = new byte[1024];  
		        int read;  
		        while((read = istr.read(buffer)) > 0){  
		        	ostr.write(buffer, 0, read);   
		        }  
		        // Returning inside the try still runs the finally block, which flushes and closes
		        // both streams.
		        return true;
		    }  
		}catch(IOException ex){
			ex.printStackTrace();
		}finally{
		    if(ostr!=null){  
		        try {  
		        	ostr.flush();  
		        	ostr.close();  
		        } catch (IOException e) {  
		            e.printStackTrace();  
		        }     
		    }             
		    if (istr != null) {  
		        try {  
		        	istr.close();  
		        } catch (IOException e) {  
		            e.printStackTrace();  
		        }     
		    }  
		}
		return false;
	}
	
	/**
	 * Returns the asset text for single_book builds. Returns the empty string for other builds, or
	 * when the asset cannot be opened.
	 */
	public String readChapterFromAssets(Context context, int bookId, int chapterId) {
		String content = "";
		String version_type = context.getString(R.string.version_type);
		try {
			if ("single_book".equals(version_type)) {
				InputStream buff = context.getAssets().open(bookId + "/" + chapterId+".t");
				if (null != buff) {
					content = FileUtils.readStreamToString(buff);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Calls requestOrder with hasNetwork false, so the server is never contacted. The result is
	 * true only when forceLoad is false and the chapter file already exists; in every other case
	 * the no-network reply makes it false.
	 */
	public boolean checkChapterOrder(boolean forceLoad, int bookId,int menuId,String userId, String ggid){

		String is_auto_buy = "2";
		String is_userdoudou = "0";
		String mid = "";
		int pid = 0;
		ApiResponse response = requestOrder(forceLoad, userId, 0, bookId, menuId, false, mid, pid, ggid, is_auto_buy, is_userdoudou);
		if (response != null) {
			return response.Success;
		}
		return false;
	}

	/**
	 * Returns success without a request when the chapter file is already saved and forceUrl is
	 * false. Offline, it returns a failed reply whose ErrorMsg is "nonet"; otherwise it sends a
	 * signed content request.
	 */
	public ApiResponse requestOrder(boolean forceUrl, String userId, int appVersion, int bookId, int menuId, boolean hasNetwork, String mid, int pid,
			String ggid, String isAutoBuy, String useDoudou) {

		String path = DisplayHelper.cacheRoot + "bookcon/" + bookId + "/";

		if (!forceUrl&&FileUtils.fileExists(path+menuId+".t")) {
			ApiResponse response = new ApiResponse();
			response.Success = true;
			return response;
		}
		if (!hasNetwork) {
			ApiResponse response = new ApiResponse();
			response.Success = false;
			response.ErrorMsg = "nonet";
			return response;
		}

		String content = "";
		// The signed string is book id, menu id, mid and pid joined with the salt. For example,
		// book 12, menu 5, an empty mid and pid 0 give "1250" followed by the salt.
		String sign = new SignUtil().sign(bookId + Integer.toString(menuId) + mid + Integer.toString(pid) + ApiPaths.salt3gbook);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put(ApiPaths.versionCodeKey, AppConfig.getInstance().getPackageInfo().versionCode);
		paramMap.put(ApiPaths.bookIdKey, bookId);
		paramMap.put(ApiPaths.menuIdKey, menuId);
		paramMap.put(ApiPaths.midKey, mid);
		paramMap.put(ApiPaths.pidKey, pid);
		paramMap.put(ApiPaths.passKey, sign);
		paramMap.put("isautobuy", isAutoBuy);
		paramMap.put("isusedoudou", useDoudou);
		paramMap.put(ApiPaths.imeiKey, userId);
		paramMap.put("producttype", "shuchong");
		ApiResponse response = null;
		try {
			paramMap.put(ApiPaths.ggidKey, ggid);
			response = ApiClient.request(ApiPaths.contentPath, paramMap, false,false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (response == null)
			return null;
		// When ErrorMsg is "pass", Content is decrypted with the shared secret before any other
		// check. A decryption failure returns null rather than the reply.
		if (response.ErrorMsg.equals("pass")) {
			try {
				content = CryptoUtil.decrypt(response.Content, ApiPaths.signSecret);
				response.Content = content;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
		if (!response.Success)
			return response;
		// Only a successful reply whose ErrorMsg is blank or "pass" is written to <menuId>.t. That
		// file is what later makes the file-exists shortcut above apply.
		if (!DateTextUtils.isBlank(response.ErrorMsg) && !response.ErrorMsg.equals("pass"))
			return response;
		FileUtils.writeFile(path, menuId+".t", response.Content, false);
		return response;
	}

	/**
	 * Reads <bookId>/menu.t from assets for single_book builds. Returns null for other builds and
	 * on any read or parse error.
	 */
	private List<MenuItem> loadMenuFromAssets(Context context, int bookId) {
		List<MenuItem> menuList = null;
		String version_type = context.getString(R.string.version_type);
		try {
			if ("single_book".equals(version_type)) {
				InputStream buff = context.getAssets().open(bookId + "/menu.t");
				if (null != buff) {
					String json = FileUtils.readStreamToString(buff);
					Type listType = new TypeToken<List<MenuItem>>() {}.getType();
					Gson jsonParser = new Gson();
					menuList = jsonParser.fromJson(json, listType);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return menuList;
	}
	/**
	 * Same parse as loadMenuFromAssets but without the build-type check; returns null on failure.
	 */
	public static List<MenuItem> readBookMenu(Context context, int bookId) {
		List<MenuItem> menuList = null;
		try {
			InputStream buff = context.getAssets().open(bookId + "/menu.t");
			if (null != buff) {
				String json = FileUtils.readStreamToString(buff);
				Type listType = new TypeToken<List<MenuItem>>() {
				}.getType();
				Gson jsonParser = new Gson();
				menuList = jsonParser.fromJson(json, listType);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return menuList;
	}
	/**
	 * Reads <path>/<bookId>/menu.t, so path names a folder inside the assets; returns null on any
	 * failure.
	 */
	public static List<MenuItem> readMenuAtPath(Context context, String path, int bookId) {
		List<MenuItem> menuList = null;
		try {
			InputStream buff = context.getAssets().open(path + "/" + bookId + "/menu.t");
			if (null != buff) {
				String json = FileUtils.readStreamToString(buff);
				Type listType = new TypeToken<List<MenuItem>>() {
				}.getType();
				Gson jsonParser = new Gson();
				menuList = jsonParser.fromJson(json, listType);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return menuList;
	}
	
	/**
	 * Derives each id by stripping the last two characters of a file name, so "37.t" yields "37".
	 * A missing folder gives an empty list.
	 */
	public static List<String> listCachedChapterIds(int bookId) {
		List<String> keyList = new ArrayList<String>();
		String path = DisplayHelper.cacheRoot + "bookcon/" + bookId + "/";
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			File[] xmlFileList = file.listFiles();
			for (File textFile : xmlFileList)
				keyList.add(textFile.getName().substring(0, textFile.getName().length() - 2));
		}
		return keyList;
	}
}
