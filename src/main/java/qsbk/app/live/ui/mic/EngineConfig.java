/*
 * Mutable engine session settings; reset clears only the channel.
 */
package qsbk.app.live.ui.mic;

public class EngineConfig {
	public String mChannel;
	public int mVideoProfile;
	public int mClientRole;

	public int mUid = 0;

	public void reset() {
		mChannel = null;
	}

	EngineConfig() {}
}
