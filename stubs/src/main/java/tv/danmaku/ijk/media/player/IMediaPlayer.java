/*
 * Stand-in for the ijk video player's IMediaPlayer (a native player, not rebuilt here).
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
	int getVideoWidth();

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}
}
