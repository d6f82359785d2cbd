/*
 * Reads a JSON object of string pairs from a numbered block of the given file and copies it into a
 * map. It then splits the "channel" entry out into a ChannelInfo.
 */
package unnamed;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelReader {

	public static final String CHANNEL_KEY = "channel";

	private ChannelReader() {

	}


	public static ChannelInfo readChannelInfo(File file) {
		Map<String, String> params = readParams(file);
		// Null means the block had no text or its JSON could not be parsed.
		if (params == null) {
			return null;
		}
		String channel = params.get(CHANNEL_KEY);
		// The channel entry is removed so that params holds only the other keys; channel is null
		// if the key was absent.
		params.remove(CHANNEL_KEY);
		return new ChannelInfo(channel, params);
	}
	
	public static Map<String, String> readParams(File file) {
		try {
			String textData = readFileText(file);
			if (textData == null) {
				return null;
			}
			JSONObject jsonObj = new JSONObject(textData);
			Iterator<String> iter = jsonObj.keys();
			Map<String, String> params = new HashMap<String, String>();
			while (iter.hasNext()) {
				String key = iter.next().toString();
				String value = jsonObj.getString(key);
				params.put(key, value);
			}
			return params;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	

	// Reads the text stored in the file's block with this id
	public static String readFileText(File file) {
		return ApkBlockReader.readString(file, 1903654775);
	}
}
