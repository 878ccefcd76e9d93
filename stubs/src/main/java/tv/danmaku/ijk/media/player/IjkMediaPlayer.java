/*
 * Stand-in for the ijk player's IjkMediaPlayer (a native player, not rebuilt here): takes the
 * talk audio stream and counts the bytes it is given to play; nothing is sounded.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer implements IMediaPlayer {
	private boolean streaming;
	private boolean sound;
	private long bytesPlayed;

	public void start_stream(int type) {
		streaming = true;
	}

	public void playsound(boolean on) {
		sound = on;
	}

	public void input_stream(byte[] data, int len) {
		if (streaming) {
			bytesPlayed += len;
		}
	}

	public void stop_stream() {
		streaming = false;
	}

	public long getBytesPlayed() {
		return bytesPlayed;
	}

	/** Talk audio has no picture. */
	public int getVideoWidth() {
		return 0;
	}
}
