/*
 * Keeps the user's label selections in a JSON file under BASE_PATH, either label_boy.dat or
 * label_girl.dat. dispatch picks an action from the type code fixed at construction, and
 * sendResult maps that code to a handler message code. Codes 3, 11 and 21 post the list already on
 * disk. When the file is past the freshness limit, they also fetch the list from the server and
 * copy saved selected flags into it. Code 5 writes one selection change, and code 6 gathers
 * selected ids from both files.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LabelRepository {

	/**
	 * The path is built once, from DisplayHelper.rootPath, when the class is loaded.
	 */
	public static final String BASE_PATH = DisplayHelper.rootPath + "user/";

	private Handler handler;

	public static final int MSG_TYPES = 1002;
	public static final int MSG_SELECTED = 1010;
	public static final int MSG_TYPES_PAGE = 1020;

	/**
	 * This code drives both dispatch and sendResult, so the two must change together.
	 */
	private int type;

	public String fileName;

	public static final int TYPE_FETCH_ALL = 3;
	public static final int TYPE_SELECT = 5;
	public static final int TYPE_SELECT_DONE = 6;
	public static final int TYPE_FETCH_SELECTED = 11;
	public static final int TYPE_FETCH_TYPES = 21;
	public static final int TYPE_CLEAR = 7;

	private CacheStore cache = CacheStore.getInstance();
	private Gson json = new GsonBuilder().create();

	/**
	 * This constructor leaves the handler null, so it suits only calls that post nothing, such as
	 * updateSelection or mergeSelections.
	 */
	public LabelRepository(Context paramContext, int paramInt, String paramString) {
		this.type = paramInt;
		// Any string other than "1" selects the girl file; a null string throws
		// NullPointerException.
		if (paramString.equals("1"))
			fileName = "label_boy.dat";
		else
			fileName = "label_girl.dat";
	}

	public LabelRepository(Context paramContext, Handler paramHandler, int paramInt, String paramString) {
		this.handler = paramHandler;
		this.type = paramInt;
		if (paramString.equals("1"))
			fileName = "label_boy.dat";
		else
			fileName = "label_girl.dat";
	}

	/**
	 * For codes 3, 11 and 21 the first argument is the attr string. For code 5 it is the group's
	 * FtypeId, and the second argument is the ClassicalType to apply. Code 5 posts no message.
	 */
	public void dispatch(Object... paramArrayOfObject) {
		if (this.type == 3)
			sendResult(loadRemoteTypes((String) paramArrayOfObject[0]));
		else if (this.type == 5)
			updateSelection((String) paramArrayOfObject[0], (ClassicalType) paramArrayOfObject[1]);
		else if (this.type == 6)
			sendResult(getSelectedIds());
		else if (this.type == 11)
			sendResult(loadRemoteTypes((String) paramArrayOfObject[0]));
		else if (this.type == 21)
			sendResult(loadRemoteTypes((String) paramArrayOfObject[0]));
		else sendResult(null);
	}

	/**
	 * Code 3 posts 1002, code 6 posts 7, code 11 posts 1010 and code 21 posts 1020; any other code
	 * posts nothing.
	 */
	public void sendResult(Object paramObject) {
		switch (this.type) {
		case 3:
			this.handler.obtainMessage(1002, paramObject).sendToTarget();
			break;
		case 6:
			this.handler.obtainMessage(7, paramObject).sendToTarget();
			break;
		case 11:
			this.handler.obtainMessage(1010, paramObject).sendToTarget();
			break;
		case 21:
			this.handler.obtainMessage(1020, paramObject).sendToTarget();
			break;
		default:
			break;
		}
	}

	private List<BigLabel> loadRemoteTypes(String attr) {
		List<BigLabel> typeList = null;
		// readLocalTypes gives null for a missing, blank, "[]" or unreadable file.
		typeList = readLocalTypes();

		String cacheName = BASE_PATH + fileName;
		// Codes 11 and 21 return null after posting the disk list. dispatch then passes that null
		// to sendResult, so the handler gets a second message with the same code and a null
		// object.
		if (typeList != null && !typeList.isEmpty()) {
			if (this.type == TYPE_FETCH_SELECTED) {
				handler.obtainMessage(MSG_SELECTED, typeList).sendToTarget();
				return null;
			} else if (this.type == TYPE_FETCH_TYPES) {
				handler.obtainMessage(MSG_TYPES_PAGE, typeList).sendToTarget();
				return null;
			} else if (this.type == TYPE_FETCH_ALL) {
				// Code 3 goes on to the freshness check, so it can post the disk list first and
				// the merged server list afterwards.
				handler.obtainMessage(MSG_TYPES, typeList).sendToTarget();
			}
		}
		// When the file is still fresh, null is returned and sendResult posts null.
		if (cache.isFileExpired(cacheName, 1440)) {
			Map<String, Object> pairs = ApiUtil.buildCommonParams();
			pairs.put("attr", attr);

			ApiResponse response = ApiUtil.getCachedOrFetch(
					ApiPaths.indexNewStylePath, pairs, false,
					null);
			if (response == null) {
				return null;
			}
			try {
				Type type = new TypeToken<List<BigLabel>>() {
				}.getType();
				// This parse only confirms the response holds a non-empty list; mergeSelections
				// parses the same content again.
				typeList = json.fromJson(response.Content, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (typeList != null && !typeList.isEmpty()) {
				return mergeSelections(response.Content);
			}
		}
		return null;
	}
	
	/**
	 * Обновляет внутреннее хранилище тем активированными, если! 
	 * в локальной версии они есть
	 */
	public List<BigLabel> mergeSelections(String remoteSource) {
		// A selection is copied only when the group FtypeIds match and the subtypes at the same
		// index have equal StypeIds. Subtypes are paired by position up to the shorter list. For
		// example, local [a selected, b] and remote [b, a] compare a with b and then b with a, so
		// nothing is copied.
		try {
			String localSource = FileUtils.readFileLines(BASE_PATH + fileName);
			Type type = new TypeToken<List<BigLabel>>() {}.getType();
			Gson json = new Gson();
			List<BigLabel> remoteLabels = json.fromJson(
					remoteSource, type);
			if (!DateTextUtils.isBlank(localSource)) {
				List<BigLabel> localLabels = json.fromJson(localSource, type);
				if (localLabels != null) {
					for (int i = 0; i < localLabels.size(); i++) {
						for (int j = 0; j < remoteLabels.size(); j++) {
							if (remoteLabels.get(j).FtypeId
									.equals(localLabels.get(i).FtypeId)) {
								for (int k = 0; k < localLabels.get(i).Stype
										.size() && k < remoteLabels.get(j).Stype
										.size(); k++) {
									if (remoteLabels.get(j).Stype.get(k).StypeId
											.equals(localLabels.get(i).Stype
													.get(k).StypeId)) {
										remoteLabels.get(j).Stype.get(k).selected = localLabels
												.get(i).Stype.get(k).selected;
									}
								}
							}
						}
					}
				}
				// The merged list replaces the file's contents rather than being appended, since
				// the last argument is false.
				String mergedLabels = json.toJson(remoteLabels);
				FileUtils.writeFile(BASE_PATH, fileName, mergedLabels, false);
			} else {
				// With no saved selections, the server text is stored unchanged.
				FileUtils.writeFile(BASE_PATH, fileName, remoteSource, false);
			}
			return remoteLabels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception is printed and gives null.
		return null;
	}

	/**
	 * Reads the file, finds every group whose FtypeId equals typeId, sets the selected value on
	 * the subtype with a matching StypeId, and rewrites the file. The returned flag is false on
	 * every path.
	 */
	public boolean updateSelection(String typeId, ClassicalType type) {
		boolean selected = false;
		try {
			String labels = FileUtils
					.readFileLines(BASE_PATH + fileName);
			Type listType = new TypeToken<List<BigLabel>>() {
			}.getType();
			Gson json = new Gson();
			List<BigLabel> bigLabels = json.fromJson(labels,
					listType);
			if (bigLabels != null) {
				for (int i = 0; i < bigLabels.size(); i++) {
					if (typeId.equals(bigLabels.get(i).FtypeId)) {
						for (int j = 0; j < bigLabels.get(i).Stype.size(); j++) {
							if (type.StypeId.equals(bigLabels.get(i).Stype
									.get(j).StypeId)) {
								bigLabels.get(i).Stype.get(j).selected = type.selected;
								// Only the first matching subtype in a group is changed, but later
								// groups with the same FtypeId are still scanned.
								break;
							}
						}
					}
				}
			}
			labels = json.toJson(bigLabels);
			if (!labels.equals(""))
				FileUtils
						.writeFile(BASE_PATH, fileName, labels, false);
			selected = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return selected;
	}

	private List<BigLabel> readLocalTypes() {
		List<BigLabel> typeList = null;
		try {
			typeList = new ArrayList<BigLabel>();
			String fileContent = FileUtils.readFileLines(BASE_PATH
					+ fileName);
			// "[]" is treated like a blank file, so an empty list on disk reads as null.
			if (!DateTextUtils.isBlank(fileContent)
					&& !fileContent.equals("[]")) {
				Type listType = new TypeToken<List<BigLabel>>() {
				}.getType();
				typeList = new Gson().fromJson(fileContent, listType);
			}
			if (typeList != null && !typeList.isEmpty()) {
				return typeList;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
	
	/**
	 * Appends a group's FtypeName, followed by a comma, once for each group that has at least one
	 * subtype with selected == 1. The boy file is read first, then the girl file. For example, boy
	 * groups A (selected) and B (none) plus girl group C (selected) give "A,C,". The trailing
	 * comma is kept.
	 */
	public static String getSelectedNames() {
		String names = "";
		try {
			String boyLabels = FileUtils.readFileLines(BASE_PATH
					+ "label_boy.dat");
			String girlLabels = FileUtils.readFileLines(BASE_PATH
					+ "label_girl.dat");
			
			List<BigLabel> boyLabelsList = null;
			if (!DateTextUtils.isBlank(boyLabels)
					&& !boyLabels.equals("[]")) {
				Type listType = new TypeToken<List<BigLabel>>() {
				}.getType();
				boyLabelsList = new Gson().fromJson(boyLabels, listType);
			}

			List<BigLabel> girlLabelsList = null;
			if (!DateTextUtils.isBlank(girlLabels)
					&& !girlLabels.equals("[]")) {
				Type listType = new TypeToken<List<BigLabel>>() {
				}.getType();
				girlLabelsList = new Gson().fromJson(girlLabels,
						listType);
			}

			if (boyLabelsList != null && !boyLabelsList.isEmpty()) {
				for (BigLabel boyLabel : boyLabelsList) {
					for (ClassicalType type : boyLabel.Stype) {
						if (type.selected == 1) {
							names += (boyLabel.FtypeName + ",");
							break;
						}
					}
				}
			}

			if (girlLabelsList != null && !girlLabelsList.isEmpty()) {
				for (BigLabel girlLabel : girlLabelsList) {
					for (ClassicalType type : girlLabel.Stype) {
						if (type.selected == 1) {
							names += (girlLabel.FtypeName + ",");
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return names;
	}
	
	/**
	 * Unlike getSelectedNames, this appends every selected subtype's StypeId, not one entry per
	 * group. For example, selected subtypes 4 and 9 give "4,9,". If an exception occurs, the ids
	 * gathered so far are returned.
	 */
	private String getSelectedIds() {
		String ids = "";
		try {
			String boyLabels = FileUtils.readFileLines(BASE_PATH + "label_boy.dat");
			String girlLabels = FileUtils.readFileLines(BASE_PATH + "label_girl.dat");
			List<BigLabel> boyLabelsList = null;
			if (!DateTextUtils.isBlank(boyLabels)
					&& !boyLabels.equals("[]")) {
				Type listType = new TypeToken<List<BigLabel>>() {
				}.getType();
				boyLabelsList = new Gson().fromJson(boyLabels, listType);
			}
			List<BigLabel> girlLabelsList = null;
			if (!DateTextUtils.isBlank(girlLabels)
					&& !girlLabels.equals("[]")) {
				Type listType = new TypeToken<List<BigLabel>>() {
				}.getType();
				girlLabelsList = new Gson().fromJson(girlLabels,
						listType);
			}

			if (boyLabelsList != null && !boyLabelsList.isEmpty()) {
				for (BigLabel boyLabel : boyLabelsList) {
					for (ClassicalType type : boyLabel.Stype) {
						if (type.selected == 1) {
							ids += (type.StypeId + ",");
						}
					}
				}
			}
			if (girlLabelsList != null && !girlLabelsList.isEmpty()) {
				for (BigLabel girlLabel : girlLabelsList) {
					for (ClassicalType type : girlLabel.Stype) {
						if (type.selected == 1) {
							ids += (type.StypeId + ",");
						}
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ids;
	}

}
