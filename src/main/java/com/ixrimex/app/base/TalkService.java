/*
 * Runs a two-way voice talk session over a ZeroMQ DEALER socket, exposed to clients through a
 * local binder. setTalkInfo must fill the addresses and ids before startTalk. startTalk then
 * connects, starts the recorder and the player, and sends the talk request. Recorded audio comes
 * back through sendRecordData and is encoded, framed and sent. Three background threads share the
 * static socket and the heartbeat timestamps. One sends a heartbeat every 5 s, one polls for
 * replies every 20 ms and routes them, and a watchdog ends the talk when no traffic arrives.
 * stopTalk tears everything down.
 */
package com.ixrimex.app.base;

import android.app.Service;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import com.av.codec.CodecUtil;
import com.av.codec.PcmRecorder;
import com.ixrimex.app.bean.CarChannelList;
import com.ixrimex.app.bean.CarInfo;
import com.ixrimex.app.bean.CarInfoTerm;

import java.nio.charset.Charset;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.zeromq.ZMQ;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class TalkService extends Service
{

	/**
	 * The socket, context, flag and receiver thread are static, so every instance of the service
	 * shares one connection. A null socket means not connected.
	 */
	private static ZMQ.Context zmqContext = null;      // 控制上下文
	private static ZMQ.Socket socket = null;
	private static boolean canReceiver = false;           // 是否可以接收

	private Thread heartbeatThread = null;      // 心跳线程
	private static Thread receiverThread = null;       // 接收线程

	private static AudioTrack trackplayer = null;
	private IjkMediaPlayer ijkMediaPlayer = null;

	String talkid = "";        // 对讲id

	String termSn = "";
	String fepname = "";
	String fepip = "";
	String fepport = "";
	String svrip = "";
	String svrport = "";

	// 记录首次发送数据时间
	private long firstRecordTime;

	// 录音机
	protected PcmRecorder recorderInstance;

	protected String resultCode;

	private boolean stopFlag = false;
	private Thread checkHeartbeatThread;
	/**
	 * The heartbeat thread copies newHeartbeatTime into this field each cycle, and the receiver
	 * updates newHeartbeatTime on every packet. The watchdog reads two equal values as no traffic.
	 * Both fields are volatile because three threads touch them.
	 */
	volatile long oldHeartbeatTime = 0;
	volatile long newHeartbeatTime = 0;

	/**
	 * When set, the end-of-talk paths notify this listener instead of calling stopTalk directly.
	 */
	private ITalkListener talkFragment;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// 设置StrictMode检测
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
				.detectDiskWrites().detectNetwork().penaltyLog().build());
		// penaltyDeath kills the process when a leaked SQLite object is detected; the thread
		// policy only logs.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog()
				.penaltyDeath().build());
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return new LocalBinder();
	}

	public class LocalBinder extends Binder
	{
		public TalkService getService()
		{
			return TalkService.this;
		}
	}

	@Override
	public boolean onUnbind(Intent intent)
	{

		return super.onUnbind(intent);
	}

	/**
	 * 初始化zeroMQ
	 *
	 * @return 服务器地址为空时返回false
	 */
	public boolean init()
	{
		// Connects only once; while a socket exists this returns true without checking addresses.
		if (socket == null)
		{
			// Only null is rejected, and the fields default to empty strings, so an empty address
			// still reaches initZMQ.
			if (svrip == null || svrport == null)
			{
				Log.d("TalkService","服务器地址不正确");
				return false;
			}

			initZMQ(svrip, svrport);
		}

		return true;
	}

	public void setTalkInfo(CarInfo carinfo, CarChannelList channelinfo)
	{
		if (carinfo == null || channelinfo == null)
			return;

		talkid = channelinfo.videoId;
		List<CarInfoTerm> termlist = carinfo.termList;
		// If the term list is empty, termSn keeps its earlier value.
		if (termlist != null && termlist.size() > 0)
			termSn = termlist.get(0).termSn;
		fepname = channelinfo.fepName;
		fepip = channelinfo.fepIp;
		fepport = channelinfo.fepPort;
		svrip = channelinfo.svrIp;
		svrport = channelinfo.svrPort;

	}

	public void stopTalk()
	{
		// The stop command is sent before releaseZMQ closes the socket; in the other order it
		// could not be sent.
		if (talkid != null && !"".equals(talkid) && !"null".equals(talkid))
		{
			stopTalk(talkid);
		}

		releasePlayAudio();
		releaseRecordAudio();
		releaseZMQ();
		CodecUtil.unInitCodec();
	}

	/**
	 * 开始对讲
	 */
	public boolean startTalk()
	{
		// 先停止上一次的对讲
		if (talkid != null && !"".equals(talkid) && !"null".equals(talkid))
		{
			// Only sends the stop command for the previous id; the audio and the socket stay up
			// and are reused.
			stopTalk(talkid);
		}

		// The codec is initialized even when init then fails and false is returned.
		CodecUtil.initCodec();

		boolean flg = init();

		if (flg)
		{
			initRecordAudio();
			initPlayAudio();
			// Cleared so that a code from an earlier session is not mistaken for this one.
			resultCode = null;

			String data = "cmd=requesttalk.iscan;sn=" + termSn + ";session=7;content="
					+ "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<cmd name=\"requesttalk.iscan\" handler=\"tran\">"
					+ "<dev><id>"
					+ termSn
					+ "</id>"
					+ "<channel>-1</channel></dev>"  // 对讲只需要发送-1
					+ "<talk_id>"
					+ talkid
					+ "</talk_id>"
					+ "<fep>"
					+ "<ip>"
					+ fepip
					+ "</ip>"
					+ "<port>"
					+ fepport
					+ "</port>"
					+ "<name>"
					+ fepname + "</name>" + "</fep>" + "</cmd>";

			System.out.println(data);
			socket.send(data.getBytes(Charset.forName("utf-8")), 0);
		}
		return flg;
	}

	public void stopTalk(String id)
	{
		// Without a connection this does nothing.
		if (socket != null)
		{
			String data =
					"cmd=stoptalk.iscan;" +
							"cmdcode=-999;" +
							"session=7;" +
							"content=" +
							"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
							"<cmd name=\"stoptalk.iscan\" handler=\"tran\">" +
							"<talk_id>" + id + "</talk_id>" +
							"</cmd>";

			System.out.println(data);
			socket.send(data.getBytes(Charset.forName("utf-8")), 0);
		}
	}


	private void releaseRecordAudio()
	{
		if (recorderInstance != null)
		{
			recorderInstance.setRecording(false);
			recorderInstance = null;
			// Clearing talkid here makes a later stopTalk skip sending a second stop command for
			// the same session.
			talkid = "";
		}
	}

	public void sendTalkData(byte[] audiodata, int buffersize, double amp)
	{
		// Sends nothing until startTalk has created the player and the socket, and nothing after
		// release nulls them.
		if (ijkMediaPlayer != null && socket != null && audiodata != null)
		{
			if (talkFragment != null)
				talkFragment.updateVoiceImg((float) amp);
			byte[] encode = new byte[audiodata.length];
			// The output buffer is the input length, and only the first reflen encoded bytes are
			// kept.
			int reflen = CodecUtil.encode(audiodata, buffersize, encode);
			if (reflen > 0)
			{
				byte[] encodedata = new byte[reflen];
				System.arraycopy(encode, 0, encodedata, 0, reflen);

				long dtime = System.currentTimeMillis() - firstRecordTime; // 记录发送音频的时间戳，从0开始

				// This 4-byte header is bytes 0 and 1, then reflen/2 as a little-endian 16-bit
				// value. For example, reflen 160 gives 80, so hsHead is 0, 1, 0x50, 0.
				byte[] hsHead = new byte[4];
				hsHead[0] = 0;
				hsHead[1] = 1;
				hsHead[2] = (byte) ((reflen / 2) & 0xff);
				hsHead[3] = (byte) (((reflen / 2) & 0xff00) >> 8);

				byte[] hdHead = new byte[8];
				hdHead[0] = (byte) (((int) dtime & 0xff000000) >> 24);
				hdHead[1] = (byte) (((int) dtime & 0xff0000) >> 16);
				hdHead[2] = (byte) (((int) dtime & 0xff00) >> 8);
				hdHead[3] = (byte) ((int) dtime & 0xff);
				hdHead[4] = (byte) ((reflen & 0xff00) >> 8);
				hdHead[5] = (byte) (reflen & 0xff);
				hdHead[6] = 1;
				hdHead[7] = 1;
				arraycat(hdHead, hsHead);
				// The payload is hsHead followed by the encoded audio. With reflen 160 the
				// content_length is 164, the same size the receiver takes from incoming binary
				// packets.
				byte[] lastdata = arraycat(hsHead, encodedata);
				String data = "cmd=talkdata.iscan;cmdcode=-999;talk_id=" + talkid
						+ ";sn=" + termSn
						+ ";content_type=bin;content_length=" + lastdata.length
						+ ";content=";
				// A text header ending in content= is followed directly by the raw binary payload
				// in a single message.
				byte[] termdata = arraycat(data.getBytes(Charset.forName("utf-8")), lastdata);

				Log.d("audio_send", "=============send data =============\n" + termdata.length);
				socket.send(termdata);
			}
		}
	}

	// 合并数组
	byte[] arraycat(byte[] buf1, byte[] buf2)
	{
		// A null input is treated as empty. For example, lengths 4 and 160 give a 164-byte array,
		// but two empty inputs return null.
		byte[] bufret = null;
		int len1 = 0;
		int len2 = 0;
		if (buf1 != null)
			len1 = buf1.length;
		if (buf2 != null)
			len2 = buf2.length;
		if (len1 + len2 > 0)
			bufret = new byte[len1 + len2];
		if (len1 > 0)
			System.arraycopy(buf1, 0, bufret, 0, len1);
		if (len2 > 0)
			System.arraycopy(buf2, 0, bufret, len1, len2);
		return bufret;
	}

	/**
	 * 初始化zeroMQ
	 */
	private void initZMQ(String ip, String port)
	{
		if (socket == null)
		{
			// The context gets one I/O thread.
			zmqContext = ZMQ.context(1);
			socket = zmqContext.socket(ZMQ.DEALER);
			socket.connect("tcp://" + ip + ":" + port);
			// Set before the threads start, because both loops exit as soon as it is false.
			canReceiver = true;

			heartbeatThread = new Thread()
			{
				public void run()
				{
					while (canReceiver
							&& !Thread.currentThread().isInterrupted())
					{
						// Done before each send, so the watchdog sees a change only if a packet
						// arrives after this copy.
						oldHeartbeatTime = newHeartbeatTime;

						String data = "cmd=heartbeat;" +
								"cmdcode=-999;" +
								"session=7;" +
								"content=" +
								"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
								"<cmd name=\"heartbeat\" >" +
								"</cmd>";

						if (socket != null)
							socket.send(data.getBytes(Charset.forName("utf-8")), 0);
						try
						{
							sleep(5000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
							// sleep clears the interrupt flag when it throws, so the flag is set
							// again here to end the loop.
							interrupt();
						}
					}
				}
			};

			heartbeatThread.start();

			checkHeartbeat();

			receiverThread = new Thread()
			{

				@Override
				public void run()
				{
					while (canReceiver
							&& !Thread.currentThread().isInterrupted())
					{
						try
						{
							// The 20 ms pause keeps the non-blocking recv from spinning; recv
							// returns null when nothing is queued.
							sleep(20);
							// 非阻塞接收
							byte[] b = socket.recv(ZMQ.DONTWAIT);
							if (b != null)
							{
								String xml = new String(b);
								// "content=" is 8 characters, so this takes the text after its
								// last occurrence. If it is absent, lastIndexOf gives -1 and the
								// substring starts at index 7.
								String result = xml.substring(xml.lastIndexOf("content=") + 8);
								// 判断是否是二进制
								boolean isbin = xml.contains("content_type=bin;");

								Log.d("audio_receiver", "=============receiver data =============\n" + xml);

								// 更新在线时间
								newHeartbeatTime = System.currentTimeMillis();

								// 判断是否是音频
								if (isbin)
								{
									// Takes the last 164 bytes of a binary packet; shorter packets
									// are dropped.
									if (b.length >= 164)
									{
										byte[] data = new byte[164];
										System.arraycopy(b, b.length - 164, data, 0, 164);
										playAudio(data);
									}
								}

								// 心跳忽略
								else if (xml.contains("cmd=heartbeat"))
								{
									// ignore
								}
								else
								{
									// 解析xml文本，返回码非0时退出对讲
									resultCode = parseXml(result);
									System.out.println("code:" + resultCode);
									// A null code, which comes from a parse failure or a missing
									// error element, also ends the talk.
									if (!"0".equals(resultCode))
									{
										if (talkFragment != null)
											talkFragment.stopTalkAudio();
										else
											stopTalk();
									}
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							// Any exception ends the receiver loop for good; polling resumes only
							// after releaseZMQ and a new initZMQ.
							interrupt();
						}
					}
				}
			};

			receiverThread.start();

		}
	}

	//监测新旧心跳
	private void checkHeartbeat()
	{
		checkHeartbeatThread = new Thread()
		{
			@Override
			public void run()
			{
				// This loop does not check canReceiver and stops only when interrupted.
				while (!Thread.currentThread().isInterrupted())
				{
					try
					{
						sleep(15000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
						interrupt();
					}
					// 如果前后两次心跳时间相等，说明期间没有收到任何数据
					if (oldHeartbeatTime == newHeartbeatTime)
					{
						try
						{
							sleep(5000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
							interrupt();
						}

						// After a 5 s grace period the values are compared again; if still equal,
						// nothing arrived since the heartbeat thread last copied the timestamp,
						// and the talk is ended.
						if (oldHeartbeatTime == newHeartbeatTime)
						{
							if (talkFragment != null)
								talkFragment.stopTalkAudio();
							else
								stopTalk();
						}
					}
				}
			}
		};
		checkHeartbeatThread.start();

	}

	/**
	 * 解析对讲时返回的xml
	 *
	 * @param xml 返回的xml文本
	 * @return error/code节点的值，解析失败时为null
	 */
	private String parseXml(String xml)
	{
		String code = null;

		try
		{
			// Collapses a doubled XML declaration into one so that the parser accepts the text.
			Document doc = DocumentHelper.parseText(xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n" +
					"<?xml version=\"1.0\" encoding=\"UTF-8\" " +
					"standalone=\"yes\" ?>", "<?xml version=\"1.0\" " +
					"encoding=\"UTF-8\" standalone=\"yes\" ?>"));

			// Returns the text of the root's error/code child. For example,
			// <cmd><error><code>0</code></error></cmd> gives "0", and a missing error element
			// gives null.
			Element error = doc.getRootElement().element("error");
			if (error != null)
				code = error.elementText("code");
		}
		catch (DocumentException e)
		{
			e.printStackTrace();
		}

		return code;
	}


	private void playAudio(byte[] bytes_pkg)
	{
		if (ijkMediaPlayer != null)
			ijkMediaPlayer.input_stream(bytes_pkg, bytes_pkg.length);
	}

	//开启录音
	private void initRecordAudio()
	{
		if (recorderInstance == null)
		{
			// The recorder runs on its own thread and receives this service.
			recorderInstance = new PcmRecorder(this);
			recorderInstance.setRecording(true);
			Thread th = new Thread(recorderInstance);
			th.start();
			// The base for the elapsed time that sendTalkData computes.
			firstRecordTime = System.currentTimeMillis();
		}
	}


	private void initPlayAudio()
	{
		if (ijkMediaPlayer == null)
		{
			ijkMediaPlayer = new IjkMediaPlayer();
			ijkMediaPlayer.start_stream(1);
			ijkMediaPlayer.playsound(true);
		}
	}

	// 销毁播放器
	private void releasePlayAudio()
	{
		if (ijkMediaPlayer != null)
		{
			ijkMediaPlayer.stop_stream();
			// Nulling the player also stops sendTalkData and playAudio from doing any work.
			ijkMediaPlayer = null;
			stopFlag = true;
		}
	}

	// 销毁ZeroMQ
	private void releaseZMQ()
	{
		// Cleared first, so the loops exit even when an interrupt lands outside a sleep.
		canReceiver = false;

		if (receiverThread != null)
		{

			receiverThread.interrupt();
		}

		if (heartbeatThread != null)
		{

			heartbeatThread.interrupt();
		}
		if (checkHeartbeatThread != null)
		{
			checkHeartbeatThread.interrupt();
		}

		if (socket != null)
			socket.close();

		if (zmqContext != null)
		{
			// ZeroMQ term blocks until its sockets are closed, so it runs on its own thread to
			// keep the caller from waiting.
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						zmqContext.term();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			}.start();
		}
		// A null socket makes the next init build a new connection.
		socket = null;
		receiverThread = null;
	}

	/**
	 * @param data      录音数据
	 * @param bufferRead 音频长度
	 */
	public void sendRecordData(byte[] data, int bufferRead, double amp)
	{
		sendTalkData(data, bufferRead, amp);
	}

	// 设置监听
	public void setITalkListener(ITalkListener listener)
	{
		talkFragment = listener;
	}
}
