/*
 * Holds a channel name together with the remaining string parameters that ChannelReader read
 * alongside it.
 */
package unnamed;

import java.util.Map;

public class ChannelInfo {

	private final String channel;

	private final Map<String, String> params;

	public ChannelInfo(String channel, Map<String, String> params) {
		this.channel = channel;
		this.params = params;
	}

	public String getChannel() {
		return channel;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
