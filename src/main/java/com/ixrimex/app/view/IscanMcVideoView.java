/*
 * Shows one video stream in a RelativeLayout, stacking a black cover, a loading spinner and a
 * centered play icon over a vertical container that holds an optional channel title and the
 * player. play posts rePlay onto the UI thread. rePlay starts the stream and creates one retry
 * thread, and onPrepared later hides the spinner and cover. The stop flag is shared by rePlay, the
 * pause and stop methods and the retry thread, and that thread only restarts playback while stop
 * is false. A second thread started from init sets isplayed once playback is first seen, and
 * retries use it to decide whether to show the spinner. Call releaseRetryPlayThread when
 * discarding the view.
 */
package com.ixrimex.app.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrimex.app.sdk.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.VideoView;

/**
 * 多通道视频自定义控件
 *
 */
public class IscanMcVideoView extends RelativeLayout {
	/**
	 * 用于显示视频的容器
	 */
	private VideoView surfaceView;
	/**
	 * 进度条
	 */
	private ProgressBar progressBar;
	/**
	 * 通道信息，等待窗等
	 */
	public LinearLayout ll;
	/**
	 * 用于显示视频播放结束时，中央显示播放图标
	 */
	public ImageView play_icon;
	/**
	 * 通道信息
	 */
	public TextView tv;
	public TextView tv2;
	/**
	 * 视频地址
	 */
	public String path = "";
	/**
	 * 视频名称
	 */
	public String title = "";
	/**
	 * 视频索引
	 */
	public int index = 0;
	/**
	 * 是否正在播放视频
	 */
	public boolean isPlaying = false;
	/**
	 * 视频容器宽度
	 */
	public int width;
	/**
	 * 视频容器高度
	 */
	public int height;
	/**
	 * 视频宽度
	 */
	private int videoWidth = 0;
	/**
	 * 外层容器
	 */
	private LinearLayout ll2;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 声音是否打开
	 */
	private boolean isAudioOpen = false;
	/**
	 * Becomes true once and stays true. After that, retries call play(false), which restarts
	 * without showing the spinner.
	 */
	public boolean isplayed = false;
	/**
	 * The padding is static and shared by every instance. It pads this layout, and twice its value
	 * is taken off the child widths.
	 */
	public static int padding = 2;
	/**
	 * 视频播放状态
	 */
	public boolean stop = true;
	int playstate = 4;

	public IscanMcVideoView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public IscanMcVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public IscanMcVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Only this constructor sets width and height before init sizes the children. The other
	 * constructors leave height 0, so no title row is built.
	 */
	public IscanMcVideoView(Context context, int width, int height, String t) {
		super(context);
		this.context = context;
		this.height = height;
		this.width = width;
		this.title = t;
		init();
	}

	public void init() {
		surfaceView = new VideoView(context);
		surfaceView.setLayoutParams(new LayoutParams(width - padding, height
				- padding));
		SurfaceHolder sh = surfaceView.getHolder();
		sh.setFormat(PixelFormat.RGBX_8888);
		sh.setKeepScreenOn(true);

		// Hides the spinner and the cover, and records the width that the retry thread tests. It
		// also reapplies the audio choice, because rePlay muted the player.
		surfaceView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				progressBar.setVisibility(View.GONE);
				ll.setVisibility(View.GONE);
				isPlaying = true;
				videoWidth = mp.getVideoWidth();
				surfaceView.playsound(isAudioOpen);
			}
		});

		surfaceView
				.setOnErrorListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(IMediaPlayer mp, int what,
							int extra) {
						// Returns false, so the error is not reported as handled.
						System.out.println("OnErrorListener what======" + what);
						return false;
					}
				});
		progressBar = new ProgressBar(context);
		progressBar.setVisibility(View.GONE);
		LayoutParams l = new LayoutParams(64, 64);
		progressBar.setLayoutParams(l);
		progressBar.setIndeterminate(true);
		progressBar.setIndeterminateDrawable((getResources().getDrawable(
				R.drawable.common_loading4)));

		ll = new LinearLayout(context);
		ll.setBackgroundResource(R.color.black_black);
		ll2 = new LinearLayout(context);
		ll2.setBackgroundResource(R.color.black_black);
		ll2.setOrientation(LinearLayout.VERTICAL);
		addView(ll2, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// With a height, the measured title takes the top and the player and cover share the rest.
		// For example, height 300 with a 40 px title gives 260, at width minus 4.
		if (height != 0) {
			tv = new TextView(context);
			tv.setTextSize(16f);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setText(context.getResources().getString(R.string.tongdao)
					+ "：" + title);
			tv.setTextColor(getResources().getColor(R.color.white));
			tv.setBackgroundResource(R.color.transparent);
			tv.setPadding(5, 0, 2, 0);
			// Measuring with unspecified specs gives the title a height before layout, which the
			// sizes below need.
			tv.measure(0, 0);
			ll2.addView(tv);
			ll2.addView(surfaceView, new LayoutParams(width - padding * 2,
					height - tv.getMeasuredHeight()));
			addView(ll, new LayoutParams(width - padding * 2, height
					- tv.getMeasuredHeight()));
		} else {
			ll2.addView(surfaceView, new LayoutParams(width - padding * 2,
					LayoutParams.FILL_PARENT));
			addView(ll, new LayoutParams(width - padding * 2,
					LayoutParams.FILL_PARENT));
		}
		// Later children draw on top, so the spinner and play icon sit above the cover, which sits
		// above the player.
		addView(progressBar);
		play_icon = new ImageView(context);
		play_icon.setImageResource(R.drawable.play_icon);
		addView(play_icon);
		((LayoutParams) ll2.getLayoutParams()).addRule(CENTER_IN_PARENT);
		((LayoutParams) progressBar.getLayoutParams()).addRule(CENTER_IN_PARENT);
		((LayoutParams) play_icon.getLayoutParams()).addRule(CENTER_IN_PARENT);
		setPadding(padding, padding, padding, padding);
		((LayoutParams) ll.getLayoutParams()).topMargin = tv != null ? tv.getMeasuredHeight() : 0;
		((LayoutParams) ll.getLayoutParams()).leftMargin = 0;
		((LayoutParams) ll.getLayoutParams()).rightMargin = padding;
		((LayoutParams) ll2.getLayoutParams()).leftMargin = 0;
		((LayoutParams) ll2.getLayoutParams()).rightMargin = padding;
		newCheckThread();
	}

	public void displayProgress() {
		if (progressBar != null && play_icon != null) {
			progressBar.setVisibility(View.VISIBLE);
			play_icon.setVisibility(View.GONE);
		}
	}

	public void hideProgress() {
		if (progressBar != null && play_icon != null) {
			progressBar.setVisibility(View.GONE);
			play_icon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With v true, the spinner is shown and playback always restarts. With v false, a stopped view
	 * is left alone. The restart runs through the player's message queue, on the UI thread.
	 */
	public void play(boolean v) {
		if (surfaceView != null) {
			if (v) {
				progressBar.setVisibility(View.VISIBLE);
				play_icon.setVisibility(View.GONE);
			} else {
				if (stop) {
					return;
				}
			}
			surfaceView.post(new Runnable() {

				@Override
				public void run() {
					rePlay(path);
				}
			});
		}
	}

	/**
	 * Clears stop so the retry thread watches again. isPlaying stays false until onPrepared runs.
	 * rpt is created on the first call only, and once interrupted it is not recreated because the
	 * field stays set.
	 */
	public void rePlay(String path1) {
		surfaceView.playsound(false);
		surfaceView.requestFocus();
		surfaceView.setVisibility(View.INVISIBLE);
		surfaceView.setVisibility(View.VISIBLE);
		surfaceView.setVideoURI(Uri.parse(path1));
		surfaceView.start();
		isPlaying = false;
		stop = false;
		if (rpt == null) {
			rpt = new RetryPlayThread();
			rpt.setDaemon(true);
			rpt.start();
		}
	}

	private Thread nct;

	/**
	 * This checks every second on the UI thread whether the view is playing. The thread ends after
	 * the first time playback is seen, or when it is interrupted; the flag is never reset.
	 */
	public void newCheckThread() {
		nct = new Thread() {
			@Override
			public void run() {
				while (surfaceView != null && !isplayed && !isInterrupted()) {
					try {
						sleep(1000);
						IscanMcVideoView.this.post(new Runnable() {
							@Override
							public void run() {
								boolean flg = surfaceView.isPlaying();
								if (flg) {
									isplayed = true;
								}
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
						// sleep clears the interrupt flag when it throws, so this sets it again
						// for the loop test to end the thread.
						interrupt();
					}
				}
			}
		};
		nct.start();
	}

	/**
	 * Unlike stopVideo, this keeps the black cover hidden. Setting stop prevents the retry thread
	 * from restarting the stream.
	 */
	public void pauseVideo() {
		if (surfaceView != null) {
			stop = true;
			surfaceView.pause();
			surfaceView.stopPlayback();
			play_icon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			isPlaying = false;
		}
	}

	private RetryPlayThread rpt;

	/**
	 * This interrupts the retry loop and the playback check. Call it when the view is discarded, or
	 * their threads keep running.
	 */
	public void releaseRetryPlayThread() {
		if (rpt != null) {
			rpt.interrupt();
		}
		// nct is set by init in every constructor, so it is not null here.
		nct.interrupt();
	}

	/**
	 * Also shows the black cover, returning the view to its look before the stream was prepared.
	 */
	public void stopVideo() {
		if (surfaceView != null) {
			stop = true;
			surfaceView.pause();
			surfaceView.stopPlayback();
			play_icon.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			isPlaying = false;
		}
	}

	/**
	 * Leaves stop false. Because the player then reports it is not playing, the retry thread
	 * restarts the stream on its next pass.
	 */
	public void pause() {
		if (surfaceView != null) {
			surfaceView.pause();
			play_icon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			isPlaying = false;
		}
	}

	public void resume() {
	}
	/**
	 * Toggles the player's sound and the flag together, and the flag update refreshes the speaker
	 * icon in the title.
	 */
	public void closeOrOpenAudio() {
		if (surfaceView != null) {
			surfaceView.playsound(!isAudioOpen);
			setAudioOpen(!isAudioOpen);
		}
	}
	public VideoView getSurfaceView() {
		return surfaceView;
	}

	public void setSurfaceView(VideoView surfaceView) {
		this.surfaceView = surfaceView;
	}

	@Override
	protected void detachAllViewsFromParent() {
		super.detachAllViewsFromParent();
	}

	public boolean isAudioOpen() {
		return isAudioOpen;
	}

	/**
	 * The img source is a drawable resource id written as a decimal number, as built in
	 * setAudioOpen. Bounds run from top -2 to icon_w in both directions.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			int drawable_id = Integer.parseInt(source);
			drawable = getResources().getDrawable(drawable_id);
			drawable.setBounds(0, -2,
					getResources().getInteger(R.integer.icon_w),
					getResources().getInteger(R.integer.icon_w));
			return drawable;
		}
	};

	public void setAudioOpen(boolean isAudioOpen) {
		this.isAudioOpen = isAudioOpen;
		// Only a view built with a nonzero height has the title tv that shows the sound icon.
		if (tv == null) {
			return;
		}
		if (isAudioOpen) {
			// Embeds the resource id in an img tag so Html.fromHtml calls imgGetter to place the
			// sound icon after the title.
			String text = context.getResources().getString(R.string.tongdao)
					+ "：" + title + " <img src='" + R.drawable.sound_open
					+ "'/>";
			CharSequence charSequence = Html.fromHtml(text, imgGetter, null);
			tv.setText(charSequence);
		} else {
			tv.setText(context.getResources().getString(R.string.tongdao)
					+ "：" + title);
		}
	}

	/**
	 * 定时检查播放状态，未在播放时重新播放
	 */
	class RetryPlayThread extends Thread {

		@Override
		public void run() {
			// Roughly every 50 seconds, the thread restarts playback on the UI thread unless it is
			// stopped, or playing with a picture. Before the first playback, play(true) also shows
			// the spinner.
			while (!Thread.currentThread().isInterrupted()) {
				if (surfaceView != null) {
					try {
						sleep(50000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// The interrupt flag is set again so the loop ends after this pass. The
						// stop check below still runs once more.
						interrupt();
					}
				}

				if (!stop) {
					boolean flg = surfaceView.isPlaying();
					// videoWidth is set only in onPrepared and never reset. A stream that never
					// prepared keeps 0 and is retried even if the player reports it is playing.
					if (videoWidth == 0 || !flg) {
						post(new Runnable() {
							@Override
							public void run() {
								play(!isplayed);
							}
						});
					} else {
						continue;
					}
				}
			}
		}
	}
}
