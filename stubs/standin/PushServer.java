/* Stand-in for the push server, on 127.0.0.1. A client's connection starts with one line of
 * connect information, answered with a session token and the &ndsp10000&ndsp version marker; then
 * it speaks frames <r><c>command</c><o>payload</o></r>. It answers login (l), heartbeat (bh),
 * ping (ch) and alias, keeps every frame it receives, and sends its caller's text to the clients.
 * Run: java -cp target/classes standin.PushServer [port] (7070 by default); each line typed at
 * its console is sent to the connected clients as it is. */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class PushServer {
	final ServerSocket server;
	final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	/** What the clients sent: "connect <line>" for a connection, then each frame. */
	public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	int sessions;

	public PushServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread() {
			public void run() {
				try {
					while (true) {
						final Socket client = server.accept();
						clients.add(client);
						new Thread() {
							public void run() {
								serve(client);
							}
						}.start();
					}
				} catch (IOException e) {
					// closed
				}
			}
		}.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	void serve(Socket client) {
		try {
			InputStream in = client.getInputStream();
			StringBuilder data = new StringBuilder();
			for (int c; (c = in.read()) != '\n'; ) {
				if (c < 0) return;
				data.append((char) c);
			}
			received.add("connect " + data);
			write(client, "session-" + (++sessions) + "&ndsp10000&ndsp\n");
			data.setLength(0);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				data.append(new String(buf, 0, n, "UTF-8"));
				for (int end; (end = data.indexOf("</r>")) >= 0; ) {
					String frame = data.substring(data.indexOf("<r>"), end + 4);
					data.delete(0, end + 4);
					received.add(frame);
					String command = frame.substring(frame.indexOf("<c>") + 3, frame.indexOf("</c>"));
					if (command.equals("l") || command.equals("ch") || command.equals("alias") || command.equals("bh"))
						write(client, "<r><c>" + command + "</c><o>1</o></r>");
				}
			}
		} catch (IOException e) {
			// the connection ended
		} finally {
			clients.remove(client);
		}
	}

	synchronized void write(Socket client, String text) throws IOException {
		client.getOutputStream().write(text.getBytes("UTF-8"));
		client.getOutputStream().flush();
	}

	/** Sends the text as it is to every connected client. */
	public void send(String text) throws IOException {
		for (Socket client : clients)
			write(client, text);
	}

	/** Closes every client's connection. */
	public void dropClients() throws IOException {
		for (Socket client : clients)
			client.close();
	}

	public void stop() throws IOException {
		server.close();
		dropClients();
	}

	public static void main(String[] args) throws Exception {
		final PushServer s = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 7070);
		System.out.println("push server on 127.0.0.1:" + s.getPort());
		new Thread() {
			public void run() {
				try {
					while (true)
						System.out.println("received: " + s.received.take());
				} catch (InterruptedException e) {
				}
			}
		}.start();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null; )
			s.send(line);
	}
}
