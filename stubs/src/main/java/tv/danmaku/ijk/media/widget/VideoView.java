/*
 * Stand-in for the ijk player's VideoView (a native player, not rebuilt here): a SurfaceView that
 * keeps the stream address and its play and sound state, reports prepared as soon as it starts,
 * with blank frames of its own size, and saves such a frame as a snapshot.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoView extends SurfaceView {
	private IMediaPlayer.OnPreparedListener onPreparedListener;
	private IMediaPlayer.OnErrorListener onErrorListener;
	private Uri uri;
	private boolean playing;
	private boolean sound;
	private int starts;
	/** The player behind this view: its frames are as wide as the view. */
	private final IMediaPlayer player = new IMediaPlayer() {
		public int getVideoWidth() {
			return Math.max(getWidth(), 1);
		}
	};

	public VideoView(Context context) {
		super(context);
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	public void setVideoURI(Uri uri) {
		this.uri = uri;
	}

	public Uri getVideoURI() {
		return uri;
	}

	public void playsound(boolean on) {
		sound = on;
	}

	public boolean isSoundOn() {
		return sound;
	}

	public void start() {
		if (uri == null) {
			return;
		}
		playing = true;
		starts++;
		post(new Runnable() {
			public void run() {
				if (playing && onPreparedListener != null) {
					onPreparedListener.onPrepared(player);
				}
			}
		});
	}

	/** How many times the stream was started. */
	public int getStarts() {
		return starts;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void pause() {
		playing = false;
	}

	public void stopPlayback() {
		playing = false;
	}

	/** Writes the current frame, a blank one of the view's size, to path as a 24-bit BMP. */
	public void snapshot(String path) {
		int w = Math.max(getWidth(), 1), h = Math.max(getHeight(), 1);
		int rowBytes = (w * 3 + 3) & ~3;
		int size = 54 + rowBytes * h;
		byte[] bmp = new byte[size];
		bmp[0] = 'B';
		bmp[1] = 'M';
		putInt(bmp, 2, size);
		putInt(bmp, 10, 54);
		putInt(bmp, 14, 40);
		putInt(bmp, 18, w);
		putInt(bmp, 22, h);
		bmp[26] = 1;
		bmp[28] = 24;
		putInt(bmp, 34, rowBytes * h);
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(bmp);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			if (onErrorListener != null) {
				onErrorListener.onError(null, 1, 0);
			}
		}
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}
}
