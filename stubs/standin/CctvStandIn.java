package standin;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN, not the real thing: one plain replacement, on this machine, for the three things the
 * phone client talks to and that can't be had here: the auth server (HTTP), the P2P server (UDP)
 * and the CCTV device itself (RTSP and the H.264 stream over TCP, or over UDP after a punched
 * hole). It answers what ../shared/PROTOCOL.md lists, from what it is sent and what it holds.
 * The video is made here: each channel a solid colour of its own with a moving dark block,
 * the alarm pre-record frames in ALARM_COLOR, encoded with JCodec's H264Encoder.
 *
 * Run alone: java -cp <classes>:jcodec.jar standin.CctvStandIn [connect-type] [password] [http-port]
 */
public class CctvStandIn {
	public static final String DIRECT = "client-monitor-direct";
	public static final String REVERSE = "monitor-client-direct";
	public static final String TRANSIT = "client-monitor-middle-transfer";
	public static final String P2P = "client-monitor-p2p";
	public static final int[] CHANNEL_COLORS = { 0xC03020, 0x20A040, 0x3050C0, 0xC0A020, 0x20A0A0, 0xA030A0 };
	public static final int ALARM_COLOR = 0xE0E0E0;
	public static final int ALARM_FRAMES = 10;
	static final String HOST = "127.0.0.1";

	final String connectType;
	volatile String devicePassword;
	/** When false the P2P server never pairs a login, so the client's hole punching fails. */
	volatile boolean p2pPairs = true;
	volatile boolean alarmOpen, motionDetect, recordType;
	final Map<Integer, String> rs485 = new ConcurrentHashMap<Integer, String>();
	/** Every request the stand-in received, one line each, in order. */
	final List<String> log = new CopyOnWriteArrayList<String>();
	final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();
	final List<Closeable> open = new CopyOnWriteArrayList<Closeable>();
	final List<Socket> rtspConnections = new CopyOnWriteArrayList<Socket>();
	final Random random = new Random();
	ServerSocket httpServer, rtspServer;
	DatagramSocket[] p2pServers = new DatagramSocket[2];
	int requestedHttpPort;

	public CctvStandIn(String connectType, String devicePassword) {
		this.connectType = connectType;
		this.devicePassword = devicePassword;
	}

	public static void main(String[] args) throws Exception {
		CctvStandIn s = new CctvStandIn(args.length > 0 ? args[0] : DIRECT, args.length > 1 ? args[1] : "123456");
		s.requestedHttpPort = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		s.start();
		System.out.println("auth server  http://" + HOST + ":" + s.httpPort() + " (connect type " + s.connectType + ")");
		System.out.println("device RTSP  " + HOST + ":" + s.rtspServer.getLocalPort());
		System.out.println("P2P servers  udp " + HOST + ":" + s.p2pServers[0].getLocalPort() + ", " + s.p2pServers[1].getLocalPort());
		Thread.currentThread().join();
	}

	public void start() throws IOException {
		InetAddress host = InetAddress.getByName(HOST);
		// The client keeps the auth server's port in a short, so it must stay below 32768.
		httpServer = keep(new ServerSocket());
		httpServer.bind(new InetSocketAddress(host, requestedHttpPort > 0 ? requestedHttpPort : freeLowPort()));
		rtspServer = keep(new ServerSocket(0, 50, host));
		for (int i = 0; i < 2; i++)
			p2pServers[i] = serveUdp(null, this::p2pServe);
		acceptLoop(httpServer, true);
		acceptLoop(rtspServer, false);
	}

	static int freeLowPort() throws IOException {
		Random r = new Random();
		for (int i = 0; i < 100; i++) {
			int port = 20000 + r.nextInt(12000);
			try (ServerSocket probe = new ServerSocket(port, 1, InetAddress.getByName(HOST))) {
				return port;
			} catch (IOException e) {
			}
		}
		throw new IOException("no free port below 32768");
	}

	public int httpPort() { return httpServer.getLocalPort(); }
	public List<String> log() { return log; }
	public String devicePassword() { return devicePassword; }
	public boolean[] alarmSwitches() { return new boolean[] { alarmOpen, motionDetect, recordType }; }
	public Map<Integer, String> rs485() { return rs485; }
	public void setP2pPairs(boolean pairs) { p2pPairs = pairs; }

	/** The device side drops every RTSP connection, as a device that goes away would. */
	public void dropConnections() {
		for (Socket s : rtspConnections)
			quietClose(s);
	}

	public void stop() {
		for (Session s : sessions.values())
			s.closed = true;
		for (Closeable c : open)
			quietClose(c);
		dropConnections();
	}

	public boolean logHas(String part) {
		for (String line : log)
			if (line.contains(part))
				return true;
		return false;
	}

	<T extends Closeable> T keep(T c) {
		open.add(c);
		return c;
	}

	static void quietClose(Closeable c) {
		try { if (c != null) c.close(); } catch (IOException e) { }
	}

	static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stand-in");
		t.setDaemon(true);
		t.start();
		return t;
	}

	void acceptLoop(final ServerSocket server, final boolean http) {
		daemon(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						daemon(new Runnable() { public void run() { if (http) httpServe(s); else rtspServe(s, null); } });
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	// ---------------------------------------------------------------- auth server

	void httpServe(Socket s) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String head;
			while ((head = readHead(in)) != null) {
				String target = head.split(" ")[1];
				log.add("HTTP " + target);
				String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
				Map<String, String> q = query(target);
				String body = answer(path, q, s);
				String status = body == null ? "404 Not Found" : "200 OK";
				if (body == null)
					body = "<TYCMSG></TYCMSG>";
				byte[] b = body.getBytes(StandardCharsets.UTF_8);
				out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + b.length
						+ "\r\nConnection: Keep-Alive\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (IOException e) {
		} finally {
			quietClose(s);
		}
	}

	String answer(String path, Map<String, String> q, Socket s) {
		if (path.equals("/query")) {
			return "<TYCMSG><MSGTYPE>PublicAddr</MSGTYPE><IP>" + s.getInetAddress().getHostAddress() + "</IP>"
					+ p2pInfo(0) + p2pInfo(1) + "</TYCMSG>";
		}
		if (path.equals("/realtime") || path.equals("/connect")) {
			if (!devicePassword.equals(q.get("passwd")))
				return "<TYCMSG><ERROR>PASSWD_ERROR</ERROR></TYCMSG>";
			Session se = new Session(q);
			sessions.put(se.id, se);
			String type = "false".equals(q.get("p2p-open")) ? TRANSIT : connectType;
			log.add("CONNECT " + type + " channel=" + se.channel);
			StringBuilder x = new StringBuilder("<TYCMSG><MSGTYPE>ConnectInfo</MSGTYPE><WAN-IP>" + HOST + "</WAN-IP><LAN-IP>"
					+ HOST + "</LAN-IP><ConnectInfo><ConnectType>" + type + "</ConnectType></ConnectInfo><RandomValue>"
					+ se.random + "</RandomValue><SessionId>" + se.id + "</SessionId>");
			if (type.equals(DIRECT))
				x.append("<RtcpPort>" + rtspServer.getLocalPort() + "</RtcpPort>");
			else if (type.equals(TRANSIT))
				x.append("<TransitIP>" + HOST + "</TransitIP><TransitPort>" + rtspServer.getLocalPort() + "</TransitPort>");
			else if (type.equals(P2P))
				x.append("<IPv4>" + HOST + "</IPv4><Port>" + p2pServers[0].getLocalPort() + "</Port><P2pPortDriftRange>0</P2pPortDriftRange>");
			else if (type.equals(REVERSE))
				connectBack(q.get("lan-ip"), Integer.parseInt(q.get("listen-port")), se);
			return x.append("</TYCMSG>").toString();
		}
		if (path.equals("/alarm")) {
			if ("true".equals(q.get("alarm-query")))
				return "<TYCMSG><MSGTYPE>AlarmInfo</MSGTYPE><AlarmQuery>" + onOff(alarmOpen) + "</AlarmQuery><MotionDetect>"
						+ onOff(motionDetect) + "</MotionDetect><RecordType>" + onOff(recordType) + "</RecordType></TYCMSG>";
			alarmOpen = "true".equals(q.get("alarm-open"));
			motionDetect = "true".equals(q.get("motion-detect"));
			recordType = "true".equals(q.get("record-type"));
			return "<TYCMSG><MSGTYPE>AlarmSet</MSGTYPE></TYCMSG>";
		}
		if (path.equals("/rs485-set")) {
			rs485.put(Integer.parseInt(q.get("channel")), "BaudRate=" + q.get("BaudRate") + "&DataBit=" + q.get("DataBit")
					+ "&StopBit=" + q.get("StopBit") + "&Parity=" + q.get("Parity") + "&Flowcontrol=" + q.get("Flowcontrol")
					+ "&DecoderType=" + q.get("DecoderType") + "&DecoderAddress=" + q.get("DecoderAddress"));
			return "<TYCMSG><MSGTYPE>Rs485Set</MSGTYPE></TYCMSG>";
		}
		if (path.equals("/securitycfg-set")) {
			String status = "ok";
			if (devicePassword.equals(q.get("org_pwd")))
				devicePassword = q.get("new_pwd");
			else
				status = "org_pwd_error";
			return "<TYCMSG><MSGTYPE>SecurityCfg</MSGTYPE><const_pwd>" + q.get("const_pwd_set") + "</const_pwd><status>"
					+ status + "</status></TYCMSG>";
		}
		return null;
	}

	String p2pInfo(int i) {
		return "<p2pSvrInf><IPv4>" + HOST + "</IPv4><Port>" + p2pServers[i].getLocalPort() + "</Port></p2pSvrInf>";
	}

	static String onOff(boolean b) { return b ? "opened" : "closed"; }

	static Map<String, String> query(String target) {
		Map<String, String> q = new HashMap<String, String>();
		int at = target.indexOf('?');
		if (at < 0)
			return q;
		for (String kv : target.substring(at + 1).split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				q.put(kv.substring(0, eq), kv.substring(eq + 1));
		}
		return q;
	}

	/** Reads up to and including the blank line; null at the end of the stream. */
	static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c, n = 0;
		while ((c = in.read()) != -1) {
			b.write(c);
			n = (c == '\r' || c == '\n') ? n + 1 : 0;
			if (n == 4)
				return b.toString("UTF-8");
		}
		return null;
	}

	static String field(String text, String name) {
		for (String line : text.split("\r\n"))
			if (line.startsWith(name + ":"))
				return line.substring(name.length() + 1).trim();
		return null;
	}

	static String param(String text, String name) {
		int at = text.indexOf(name + "=");
		if (at < 0)
			return null;
		int end = text.indexOf(';', at);
		return text.substring(at + name.length() + 1, end < 0 ? text.length() : end).trim();
	}

	// ---------------------------------------------------------------- device: RTSP over TCP

	/** monitor-client-direct: the device dials the client's listener, first for RTSP. */
	void connectBack(final String ip, final int port, final Session se) {
		daemon(new Runnable() {
			public void run() {
				try {
					Thread.sleep(200);
					rtspServe(new Socket(ip, port), se);
				} catch (Exception e) {
				}
			}
		});
	}

	void rtspServe(Socket s, Session dialled) {
		rtspConnections.add(s);
		Session se = dialled;
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String head;
			while ((head = readHead(in)) != null) {
				String len = field(head, "Content-Length");
				String body = "";
				if (len != null) {
					byte[] b = new byte[Integer.parseInt(len)];
					for (int off = 0; off < b.length;) {
						int r = in.read(b, off, b.length - off);
						if (r < 0)
							return;
						off += r;
					}
					body = new String(b, StandardCharsets.UTF_8);
				}
				String method = head.substring(0, head.indexOf(' '));
				String url = head.split(" ")[1];
				if (se == null)
					se = sessions.get(sessionOf(url));
				String cseq = field(head, "CSeq");
				if (se == null) {
					log.add("RTSP " + method + " unknown session " + url);
					reply(out, "454 Session Not Found", cseq, "", "");
					continue;
				}
				if (method.equals("PLAY")) {
					log.add("RTSP PLAY session=" + se.id);
					if (se.stream != null) {
						se.paused = false;
						reply(out, "200 OK", cseq, "", "");
						continue;
					}
					String transport = field(head, "Transport");
					final String ip = param(transport, "ip");
					final String port = param(transport, "port");
					if (connectType.equals(REVERSE) && dialled != null) {
						reply(out, "200 OK", cseq, "Transport: ip=" + ip + "; port=" + port + "; protocol=tcp\r\nRTP-Info: magic="
								+ se.magic + "; session-id=" + se.id + "\r\n", "");
						se.startTcpStream(null, ip, Integer.parseInt(port));
					} else {
						ServerSocket rtp = keep(new ServerSocket(0, 1, InetAddress.getByName(HOST)));
						reply(out, "200 OK", cseq, "Transport: ip=" + HOST + "; port=" + rtp.getLocalPort()
								+ "; protocol=tcp\r\nRTP-Info: magic=" + se.magic + "; session-id=" + se.id + "\r\n", "");
						se.startTcpStream(rtp, null, 0);
					}
				} else if (method.equals("PAUSE")) {
					log.add("RTSP PAUSE session=" + se.id);
					se.paused = true;
					reply(out, "200 OK", cseq, "", "");
				} else if (method.equals("TEARDOWN")) {
					log.add("RTSP TEARDOWN session=" + se.id);
					reply(out, "200 OK", cseq, "", "");
					break;
				} else if (method.equals("SET_PARAMETER")) {
					String category = field(body, "video-category");
					String command = field(body, "command");
					if ("alarm".equals(category)) {
						int begin = se.alarm();
						log.add("RTSP SET_PARAMETER video-category=alarm frames=" + ALARM_FRAMES + " begin=" + begin);
						reply(out, "200 OK", cseq, "", "video-frame-number: " + ALARM_FRAMES + "\r\nvideo-frame-begin-seq: " + begin + "\r\n");
					} else if ("realtime".equals(category)) {
						log.add("RTSP SET_PARAMETER video-category=realtime");
						reply(out, "200 OK", cseq, "", "");
					} else if ("ptz-control".equals(command)) {
						log.add("PTZ chan=" + field(body, "chan") + " content=" + field(body, "content"));
					} else if ("chan-set".equals(command)) {
						String content = field(body, "content");
						log.add("CHAN-SET " + content);
						Map<String, String> p = query("?" + content);
						se.set(Integer.parseInt(p.get("chan")), p.get("img-resolution"), Integer.parseInt(p.get("frame-rate")));
					} else {
						log.add("RTSP SET_PARAMETER " + body);
						reply(out, "451 Parameter Not Understood", cseq, "", "");
					}
				}
			}
		} catch (IOException e) {
		} finally {
			if (se != null)
				se.closed = true;
			rtspConnections.remove(s);
			quietClose(s);
		}
	}

	static int sessionOf(String url) {
		int dash = url.lastIndexOf('-');
		int dot = url.lastIndexOf('.');
		try {
			return Integer.parseInt(url.substring(dash + 1, dot));
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static void reply(OutputStream out, String status, String cseq, String extra, String body) throws IOException {
		String head = "RTSP/1.0 " + status + "\r\nCSeq: " + cseq + "\r\n" + extra;
		if (body.length() > 0 || extra.length() == 0)
			head += "Content-Length: " + body.length() + "\r\n";
		out.write((head + "\r\n" + body).getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	// ---------------------------------------------------------------- P2P server (UDP)

	void p2pServe(DatagramSocket udp, DatagramPacket p, ByteBuffer in) throws IOException {
		int cmd = in.getInt();
		if (cmd == 263) {
			udp.send(hole(263, p.getAddress(), p.getPort(), p.getAddress(), p.getPort()));
		} else if (cmd == 258 && p.getLength() == 40) {
			Session se = sessions.get(in.getInt());
			log.add("P2P login session=" + (se == null ? "unknown" : se.id) + (p2pPairs ? "" : " (not paired)"));
			if (se != null && p2pPairs)
				udp.send(hole(65794, InetAddress.getByName(HOST), se.deviceRtcp().getLocalPort(), p.getAddress(), p.getPort()));
			else
				udp.send(hole(65794, InetAddress.getByAddress(new byte[4]), 0, p.getAddress(), p.getPort()));
		}
	}

	/** struct_p2p_hole: the command, an IPv4 address and port (big-endian), 2 zero bytes. */
	static DatagramPacket hole(int cmd, InetAddress ip, int port, InetAddress to, int toPort) {
		ByteBuffer b = ByteBuffer.allocate(12);
		b.putInt(cmd).put(ip.getAddress()).putShort((short) port).putShort((short) 0);
		return new DatagramPacket(b.array(), 12, to, toPort);
	}

	static DatagramPacket heartbeat(int cmd, int id, java.net.SocketAddress to) {
		return new DatagramPacket(ByteBuffer.allocate(8).putInt(cmd).putInt(id).array(), 8, to);
	}

	// ---------------------------------------------------------------- device: UDP after the hole

	/** What a served UDP socket does with each packet it receives. */
	interface PacketHandler {
		void handle(DatagramSocket udp, DatagramPacket p, ByteBuffer in) throws IOException;
	}

	/**
	 * A UDP socket on 127.0.0.1 whose own thread hands each packet on, until the socket closes, the
	 * session (if any) ends or a reply fails.
	 */
	DatagramSocket serveUdp(final Session se, final PacketHandler handler) throws IOException {
		final DatagramSocket udp = keep(new DatagramSocket(new InetSocketAddress(InetAddress.getByName(HOST), 0)));
		daemon(() -> {
			byte[] buf = new byte[2048];
			while (!udp.isClosed() && (se == null || !se.closed)) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					udp.receive(p);
					handler.handle(udp, p, ByteBuffer.wrap(p.getData(), 0, p.getLength()));
				} catch (IOException e) {
					return;
				}
			}
		});
		return udp;
	}

	/** The device's RTCP side: echoes heartbeats and answers a PLAY sent over the hole. */
	void rtcpServe(Session se, final DatagramSocket udp, DatagramPacket p, ByteBuffer in) throws IOException {
		if (p.getLength() == 8) {
			if (in.getInt() != 261 || in.getInt() != se.id)
				return;
			// A link delay, as across a network: answered at once on 127.0.0.1, the echoes queue
			// behind the client's make-hole check and fill the reads that wait for the PLAY reply.
			final DatagramPacket echo = heartbeat(262, se.id, p.getSocketAddress());
			daemon(() -> {
				sleep(100);
				try { udp.send(echo); } catch (IOException e) { }
			});
			return;
		}
		String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
		if (!text.startsWith("PLAY ") || sessionOf(text.split(" ")[1]) != se.id)
			return;
		log.add("RTSP PLAY (udp) session=" + se.id);
		String transport = field(text, "Transport");
		InetSocketAddress client = new InetSocketAddress(param(transport, "ip"), Integer.parseInt(param(transport, "port")));
		DatagramSocket rtp = se.deviceRtp(client);
		String reply = "RTSP/1.0 200 OK\r\nCSeq: 2\r\nTransport: ip=" + HOST + "; port=" + rtp.getLocalPort()
				+ "; protocol=udp\r\nRTP-Info: magic=" + se.magic + "; session-id=" + se.id + "\r\n";
		byte[] r = reply.getBytes(StandardCharsets.UTF_8);
		udp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
	}

	/** The device's RTP side: echoes heartbeats; once the client's first one came, sends sliced frames. */
	void rtpServe(final Session se, final DatagramSocket udp, final InetSocketAddress client, DatagramPacket p, ByteBuffer in) throws IOException {
		if (p.getLength() != 8 || in.getInt() != 261 || in.getInt() != se.id)
			return;
		udp.send(heartbeat(262, se.id, p.getSocketAddress()));
		se.lastHeartbeat = System.currentTimeMillis();
		if (se.stream == null)
			se.stream = daemon(new Runnable() {
				public void run() {
					try {
						se.produce(new FrameSink() {
							public void send(byte[] frame) throws IOException {
								if (System.currentTimeMillis() - se.lastHeartbeat > 25000)
									throw new IOException("client gone");
								int slices = (frame.length + 1023) / 1024;
								int number = ByteBuffer.wrap(frame, 4, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
								for (int k = 0; k < slices; k++) {
									int len = Math.min(1024, frame.length - k * 1024);
									ByteBuffer d = ByteBuffer.allocate(12 + len);
									d.putInt(se.magic).putInt(number).putShort((short) slices).putShort((short) k);
									d.put(frame, k * 1024, len);
									udp.send(new DatagramPacket(d.array(), d.capacity(), client));
								}
							}
						});
					} catch (IOException e) {
					}
				}
			});
	}

	// ---------------------------------------------------------------- video

	/** One client's connection as the auth server handed it out, and the stream it gets. */
	final class Session {
		final int id = 1 + CctvStandIn.this.random.nextInt(1 << 30);
		final String random = Long.toHexString(CctvStandIn.this.random.nextLong() & Long.MAX_VALUE);
		final int magic = 1 + CctvStandIn.this.random.nextInt(1 << 30);
		volatile int channel;
		volatile String resolution;
		volatile int fps;
		volatile boolean paused, closed;
		volatile int alarmBegin = -1;
		int seq = 1;
		volatile Thread stream;
		volatile long lastHeartbeat;
		DatagramSocket rtcp, rtp;

		Session(Map<String, String> q) {
			set(Integer.parseInt(q.get("channel")), q.get("img-resolution"), Integer.parseInt(q.get("frame-rate")));
		}

		void set(int channel, String resolution, int fps) {
			this.channel = channel;
			this.resolution = resolution;
			this.fps = Math.max(1, Math.min(25, fps));
		}

		/** Announces the pre-record: it starts one frame later, once the client has the answer. */
		synchronized int alarm() {
			alarmBegin = seq + 2;
			return alarmBegin;
		}

		synchronized DatagramSocket deviceRtcp() throws IOException {
			if (rtcp == null)
				rtcp = serveUdp(this, (udp, p, in) -> rtcpServe(this, udp, p, in));
			return rtcp;
		}

		synchronized DatagramSocket deviceRtp(InetSocketAddress client) throws IOException {
			if (rtp == null)
				rtp = serveUdp(this, (udp, p, in) -> rtpServe(this, udp, client, p, in));
			return rtp;
		}

		void startTcpStream(final ServerSocket rtp, final String ip, final int port) {
			stream = daemon(new Runnable() {
				public void run() {
					Socket s = null;
					try {
						s = rtp != null ? rtp.accept() : new Socket(ip, port);
						quietClose(rtp);
						final OutputStream out = s.getOutputStream();
						produce(new FrameSink() { public void send(byte[] frame) throws IOException { out.write(frame); out.flush(); } });
					} catch (IOException e) {
					} finally {
						quietClose(rtp);
						quietClose(s);
					}
				}
			});
		}

		void produce(FrameSink sink) throws IOException {
			FrameMaker maker = null;
			String made = "";
			int alarmLeft = 0;
			while (!closed) {
				if (paused) {
					sleep(50);
					continue;
				}
				int color;
				String key;
				synchronized (this) {
					if (alarmBegin == seq + 1 && alarmLeft == 0) {
						alarmLeft = ALARM_FRAMES;
						seq = alarmBegin;
						alarmBegin = -1;
					} else {
						seq++;
					}
					color = alarmLeft > 0 ? ALARM_COLOR : CHANNEL_COLORS[channel % CHANNEL_COLORS.length];
					key = (alarmLeft > 0 ? "alarm" : "live") + channel + resolution;
				}
				if (maker == null || !key.equals(made)) {
					maker = new FrameMaker("qcif".equals(resolution) ? 2 : 1);
					made = key;
				}
				sink.send(maker.frame(color, seq, fps));
				if (alarmLeft > 0)
					alarmLeft--;
				sleep(1000 / fps);
			}
		}
	}

	interface FrameSink {
		void send(byte[] frame) throws IOException;
	}

	static void sleep(int ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) { }
	}

	/**
	 * Makes the device's frames: a 24-byte head (pts, video_seq, magic, frame type, video format,
	 * checksum, audio and video lengths; the ints little-endian) and the H.264 picture (Annex B).
	 */
	public static final class FrameMaker {
		final int format, width, height;
		final VideoEncoder encoder = H264Encoder.createH264Encoder();
		final Picture picture;
		final ByteBuffer out;
		int count;

		/** format 1 is CIF (352x288), 2 is QCIF (176x144). */
		public FrameMaker(int format) {
			this.format = format;
			width = format == 2 ? 176 : 352;
			height = format == 2 ? 144 : 288;
			picture = Picture.create(width, height, ColorSpace.YUV420J);
			out = ByteBuffer.allocate(encoder.estimateBufferSize(picture));
		}

		public byte[] frame(int rgb, int seq, int fps) {
			paint(rgb, (count * 8) % (width - 32));
			out.clear();
			VideoEncoder.EncodedFrame ef = encoder.encodeFrame(picture, out);
			count++;
			ByteBuffer data = ef.getData();
			int len = data.remaining();
			ByteBuffer f = ByteBuffer.allocate(24 + len);
			f.putInt(count * 40).putInt(Integer.reverseBytes(seq)).putInt(Integer.reverseBytes(0x12345678));
			f.put((byte) ((fps << 2) | (ef.isKeyFrame() ? 1 : 0))).put((byte) format).putShort((short) 0);
			f.putInt(0).putInt(Integer.reverseBytes(len)).put(data);
			return f.array();
		}

		/** The whole picture in one colour, with a dark 32x32 block at the top from column x on. */
		void paint(int rgb, int x) {
			int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
			int y = (77 * r + 150 * g + 29 * b) >> 8;
			int u = ((-43 * r - 85 * g + 128 * b) >> 8) + 128;
			int v = ((128 * r - 107 * g - 21 * b) >> 8) + 128;
			byte[] py = picture.getPlaneData(0), pu = picture.getPlaneData(1), pv = picture.getPlaneData(2);
			for (int row = 0; row < height; row++)
				for (int col = 0; col < width; col++)
					py[row * width + col] = (byte) ((row < 32 && col >= x && col < x + 32 ? 16 : y) - 128);
			for (int i = 0; i < pu.length; i++) {
				pu[i] = (byte) (u - 128);
				pv[i] = (byte) (v - 128);
			}
		}
	}
}
