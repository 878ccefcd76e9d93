/*
 * Tests voice talk on the vehicle page's fourth tab against FleetServer's talk socket, with
 * Robolectric's audio recorder fed a steady tone. The button's tag and text show the state: 1 with
 * open_talk when idle, 0 with close_talk while talking. The server's recorded message heads show
 * what the app sent. TalkService's private player, recorder and socket fields, read by reflection,
 * show what it still holds after talk closes.
 */
package com.ixrimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.av.codec.CodecUtil;
import com.ixrimex.app.base.TalkService;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class TalkTest extends ServerTest {
	private PageFrameActivity page;
	private Button talk;

	@Before
	public void setUp() throws Exception {
		// A microphone hearing a 400 Hz tone: 320 bytes every 20 ms.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private long sample;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Samples are written as 16-bit little-endian, low byte first. sample keeps
				// counting across reads, so the wave stays continuous. At 8000 samples a second,
				// one 400 Hz cycle is 20 samples, so a 320-byte read holds 160 samples, or 8
				// cycles.
				for (int i = 0; i + 1 < size; i += 2, sample++) {
					short v = (short) (8000 * Math.sin(2 * Math.PI * 400 * sample / 8000.0));
					data[offset + i] = (byte) v;
					data[offset + i + 1] = (byte) (v >> 8);
				}
				try {
					// Paces the reads like a real microphone: 8000 two-byte samples make 16 bytes
					// per ms, so 320 bytes take 20 ms.
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	private void openTalk(String vin) throws Exception {
		page = AppHarness.openVehicleTab(server, vin, R.id.img_4);
		talk = (Button) page.findViewById(R.id.talkbtn);
	}

	private boolean saysOpen() {
		return "1".equals(talk.getTag()) && page.getString(R.string.open_talk).equals(talk.getText().toString());
	}

	private boolean serverGot(String head) {
		for (String m : server.talkMessages()) {
			if (m.startsWith(head)) {
				return true;
			}
		}
		return false;
	}

	private static Object field(TalkService service, String name) throws Exception {
		// getDeclaredField finds only fields declared in TalkService itself. A renamed field makes
		// the test throw NoSuchFieldException.
		Field f = TalkService.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(service);
	}

	private float level() {
		// The weight of tk2 in its LinearLayout acts as the volume bar. It must rise above 100
		// while audio flows and drop to 0 once talk closes.
		return ((LinearLayout.LayoutParams) page.findViewById(R.id.tk2).getLayoutParams()).weight;
	}

	@Test
	public void openTalkSendsTheMicrophoneAndPlaysTheReplyAndCloseTalkReleasesAll() throws Exception {
		openTalk("粤A10001");
		assertEquals("粤A10001", ((TextView) ((View) talk.getParent()).findViewById(R.id.title)).getText().toString());
		assertTrue(saysOpen());

		talk.performClick();
		AppHarness.waitFor("talk to open", () -> "0".equals(talk.getTag())
				&& page.getString(R.string.close_talk).equals(talk.getText().toString()));
		AppHarness.waitFor("the talk request", () -> serverGot("cmd=requesttalk.iscan;sn=T10001;"));
		AppHarness.waitFor("164-byte audio frames", () -> serverGot("cmd=talkdata.iscan;cmdcode=-999;talk_id=VT10001;sn=T10001;content_type=bin;content_length=164;"));
		final IjkMediaPlayer player = (IjkMediaPlayer) field(AppHarness.talkService, "ijkMediaPlayer");
		// FleetServer answers each binary talkdata message with a 164-byte frame of the audio it
		// received. Three frames played, 492 bytes, therefore proves the round trip works.
		AppHarness.waitFor("the reply to play", () -> player.getBytesPlayed() >= 3 * 164);
		AppHarness.waitFor("the volume bar to rise", () -> level() > 100);

		talk.performClick();
		AppHarness.waitFor("talk to close", this::saysOpen);
		AppHarness.waitFor("the stop request", () -> serverGot("cmd=stoptalk.iscan"));
		assertEquals(0f, level(), 0f);
		assertNull(field(AppHarness.talkService, "ijkMediaPlayer"));
		assertNull(field(AppHarness.talkService, "recorderInstance"));
		assertNull(field(AppHarness.talkService, "socket"));
	}

	@Test
	public void aBusyTerminalsAnswerClosesTalkAndAMissingServerAddressIsSaid() throws Exception {
		openTalk("粤B20003");
		talk.performClick();
		AppHarness.waitFor("talk to open", () -> "0".equals(talk.getTag()));
		AppHarness.waitFor("the refusal to close talk", () -> saysOpen() && serverGot("cmd=stoptalk.iscan"));
		// server is replaced below, and ServerTest's @After stops only the one held in the field,
		// so this one must be stopped here.
		AppHarness.stop(server);

		server = AppHarness.startServer();
		AppHarness.saveServerSetting(server);
		openTalk("粤B20002");
		talk.performClick();
		// FleetServer.channels leaves out svrIp and svrPort for a vehicle that is offline or
		// marked noServer. The app then has no talk address and must stay idle, without creating a
		// recorder or a player.
		AppHarness.waitForToast(page.getString(R.string.err_device_addr));
		assertTrue(saysOpen());
		assertNull(field(AppHarness.talkService, "recorderInstance"));
		assertNull(field(AppHarness.talkService, "ijkMediaPlayer"));
	}

	@Test
	public void theEncoderGivesG711ALaw() {
		short[] pcm = {0, -1, 1000, -1000, 32767, -32768, 16, -17};
		int[] alaw = {0xD5, 0x55, 0xFA, 0x7A, 0xAA, 0x2A, 0xD4, 0x54};
		byte[] in = new byte[pcm.length * 2];
		for (int i = 0; i < pcm.length; i++) {
			in[2 * i] = (byte) pcm[i];
			in[2 * i + 1] = (byte) (pcm[i] >> 8);
		}
		byte[] out = new byte[in.length];
		// G.711 A-law gives one byte per 16-bit sample, so 16 bytes in give a count of 8.
		// Negatives are coded from -x-1, so -1 shares 0's magnitude and -17 shares 16's. Example:
		// 1000 >> 3 = 125 lies in segment 2 with mantissa 15, giving 0xAF; inverting the even bits
		// with XOR 0x55 gives 0xFA.
		assertEquals(pcm.length, CodecUtil.encode(in, in.length, out));
		for (int i = 0; i < pcm.length; i++) {
			assertEquals("sample " + pcm[i], alaw[i], out[i] & 0xFF);
		}
	}
}
