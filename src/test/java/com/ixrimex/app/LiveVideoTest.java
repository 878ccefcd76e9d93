/*
 * Drives the video tab of a vehicle page against the server. It covers tile layout, playing a
 * channel, sound, snapshots, PTZ, full screen and stop, and checks that a playing channel is not
 * restarted later. Further tests check the toast each control gives when no tile is selected or
 * playing, on an offline vehicle, and for a channel reply without a server address. openVideo must
 * run first: it sets page and video, which the other helpers use.
 */
package com.ixrimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.ixrimex.app.fragment.CarVideoFragment;
import com.ixrimex.app.view.IscanMcVideoView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest extends ServerTest {
	private PageFrameActivity page;
	private CarVideoFragment video;

	/** Opens the vehicle's video tab and waits for its tiles. */
	private void openVideo(String vin, int channels) throws Exception {
		page = AppHarness.openVehicleTab(server, vin, R.id.img_1);
		video = (CarVideoFragment) page.videoPage;
		// Waiting until the tile count equals the vehicle's channel count ensures every tile
		// exists before a test picks one by index.
		AppHarness.waitFor("the tiles", () -> video.customVideoViews.size() == channels);
	}

	private void click(int id) {
		page.findViewById(id).performClick();
	}

	/** The action shows a new toast saying this. */
	private void expectToast(Runnable action, int message) throws Exception {
		// The toast count is taken before the action, so an earlier toast with the same text
		// cannot end the wait.
		int shown = ShadowToast.shownToastCount();
		action.run();
		String text = page.getString(message);
		AppHarness.waitFor("toast " + text, () -> ShadowToast.shownToastCount() > shown && text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int resource(View v) {
		// Gives the drawable resource the view's background was built from.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void aChannelPlaysWithSoundSnapshotPtzFullScreenAndStop() throws Exception {
		openVideo("粤A10002", 5);
		AppHarness.waitForToast(page.getString(R.string.zuoyou_huodong_tongdao));
		int width = page.getResources().getDisplayMetrics().widthPixels;
		AbsoluteLayout.LayoutParams fourth = (AbsoluteLayout.LayoutParams) video.customVideoViews.get(3).getLayoutParams();
		// Tiles sit in an AbsoluteLayout. The fourth tile lies inside the screen width and below
		// the top edge. The fifth starts at or past the width, so with five channels the grid
		// continues off screen sideways.
		assertTrue(fourth.x < width && fourth.y > 0);
		assertTrue(((AbsoluteLayout.LayoutParams) video.customVideoViews.get(4).getLayoutParams()).x >= width);

		final IscanMcVideoView tile = video.customVideoViews.get(0);
		tile.play_icon.performClick();
		AppHarness.waitFor("channel 1 to play", () -> tile.isPlaying);
		// The stream URL is built from the server's talk port, the address and port 9000, the
		// terminal T10002 and channel 1.
		assertEquals("rtsp://127.0.0.1:" + server.talkPort() + "/127.0.0.1_9000_T10002_1_VT10002.iscan",
				tile.getSurfaceView().getVideoURI().toString());
		// The playing, selected tile uses video_item_bg2, while the others keep video_item_bg1.
		assertEquals(R.drawable.video_item_bg2, resource(tile));
		assertEquals(R.drawable.video_item_bg1, resource(video.customVideoViews.get(1)));

		click(R.id.close_open);
		assertTrue(tile.isAudioOpen() && tile.getSurfaceView().isSoundOn());
		assertEquals(R.drawable.video_voice_btn_bg, resource(page.findViewById(R.id.close_open)));
		// With sound on, the tile's label carries exactly one ImageSpan.
		assertEquals(1, ((Spanned) tile.tv.getText()).getSpans(0, tile.tv.length(), ImageSpan.class).length);
		click(R.id.close_open);
		assertFalse(tile.isAudioOpen() || tile.getSurfaceView().isSoundOn());
		assertEquals(R.drawable.video_mute_btn_bg, resource(page.findViewById(R.id.close_open)));

		click(R.id.capature);
		String saved = ShadowToast.getTextOfLatestToast();
		String prefix = page.getString(R.string.yi_baocun_dao);
		assertTrue(saved.startsWith(prefix));
		// The toast text is the yi_baocun_dao prefix followed by a directory path. That directory
		// must then hold exactly one file named screenshot_*.bmp.
		File[] shots = new File(saved.substring(prefix.length())).listFiles((dir, name) -> name.startsWith("screenshot_") && name.endsWith(".bmp"));
		assertEquals(1, shots.length);

		click(R.id.yuntai);
		View ptz = page.findViewById(R.id.ptzcontrolbar);
		AppHarness.waitFor("the PTZ bar", ptz::isShown);
		click(R.id.btn_0_0);
		// Pressing btn_0_0 sends two requests: "up" for channel 1, then "stop".
		AppHarness.waitFor("the move and its stop", () -> server.requests("term/ptzControl.hd").size() == 2);
		assertEquals("up", server.requests("term/ptzControl.hd").get(0).get("cmd"));
		assertEquals("stop", server.requests("term/ptzControl.hd").get(1).get("cmd"));
		assertEquals("1", server.requests("term/ptzControl.hd").get(0).get("channel"));

		tile.performClick();
		// Two clicks on the tile enter full screen. Back then leaves full screen without finishing
		// the page.
		tile.performClick();
		assertTrue(video.isFullscreen);
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(video.isFullscreen);
		assertFalse(page.isFinishing());

		click(R.id.stopvideo);
		assertFalse(tile.isPlaying || tile.getSurfaceView().isPlaying());
	}

	@Test
	public void aPlayingChannelIsNotRestartedByTheCheckFiftySecondsOn() throws Exception {
		openVideo("粤A10001", 4);
		final IscanMcVideoView tile = video.customVideoViews.get(0);
		tile.play_icon.performClick();
		AppHarness.waitFor("channel 1 to play", () -> tile.isPlaying);
		// About 52 s of real time passes, beyond the fifty-second check. The main looper is
		// stepped 100 ms at a time, and the real sleep lets background threads run. getStarts of 1
		// shows the stream was started only once.
		long end = System.currentTimeMillis() + 52000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		assertTrue(tile.isPlaying);
		assertEquals(1, tile.getSurfaceView().getStarts());
	}

	@Test
	public void withoutASelectedOrPlayingTileOrOnAnOfflineVehicleEachControlSaysWhy() throws Exception {
		openVideo("粤A10003", 4);
		// With no tile selected, each of the five controls must toast qing_xuanze_tongdao.
		for (int id : new int[] {R.id.capature, R.id.close_open, R.id.stopvideo, R.id.yuntai, R.id.btn_0_0}) {
			expectToast(() -> click(id), R.string.qing_xuanze_tongdao);
		}
		final IscanMcVideoView tile = video.customVideoViews.get(0);
		tile.performClick();
		// Once a tile is selected but not playing, capture and PTZ give their own messages.
		// Playing on this vehicle gives shebei_xiaxian, and the tile must stay stopped.
		expectToast(() -> click(R.id.capature), R.string.qing_zai_shiping_jietu);
		expectToast(() -> click(R.id.yuntai), R.string.qing_xuanze_dakai_shipin);
		expectToast(tile.play_icon::performClick, R.string.shebei_xiaxian);
		assertFalse(tile.isPlaying);
	}

	@Test
	public void aChannelReplyWithoutAServerAddressCannotPlay() throws Exception {
		openVideo("粤B20002", 2);
		IscanMcVideoView tile = video.customVideoViews.get(1);
		// This vehicle has two channels; the reply for the second has no server address. Tapping
		// play must toast shipingyuan_cuowu and leave the tile stopped.
		expectToast(tile.play_icon::performClick, R.string.shipingyuan_cuowu);
		assertFalse(tile.isPlaying);
	}
}
