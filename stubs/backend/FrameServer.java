/*
 * Replacement backend: the socket part shared by the IM server and the EServer. Each connection
 * stays open and carries one request frame then one reply frame, again and again, as
 * net/SocketClient sends them; bodies are raw deflate (Deflater/Inflater with nowrap).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

abstract class FrameServer {
	static final int HEADER = 16;
	static final byte COMPRESSED = 0x10;

	protected final Backend backend;
	private final ServerSocket server;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	FrameServer(Backend backend, int port) throws IOException {
		this.backend = backend;
		server = bind(port);
		pool.execute(this::accept);
	}

	/** A server socket on the port; a port that a backend stopped a moment ago is waited for a little. */
	static ServerSocket bind(int port) throws IOException {
		return whenFree(() -> new ServerSocket(port), BindException.class);
	}

	/** What binds a port. */
	interface Binding<T> {
		T bind() throws IOException;
	}

	/** Binds, trying again for five seconds while the port is still busy (the given failure) from a stopped backend. */
	static <T> T whenFree(Binding<T> binding, Class<? extends IOException> busy) throws IOException {
		for (int i = 0;; i++) {
			try {
				return binding.bind();
			} catch (IOException e) {
				if (!busy.isInstance(e) || i == 50) {
					throw e;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException stop) {
					throw e;
				}
			}
		}
	}

	int port() {
		return server.getLocalPort();
	}

	void close() {
		try {
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		pool.shutdownNow();
	}

	/** The body length that the header gives. */
	abstract int length(byte[] head);

	/** The reply header for a body of the given length. */
	abstract byte[] replyHead(byte[] reqHead, int length);

	/** The reply text for the request text. */
	abstract String answer(String request);

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				pool.execute(() -> serve(s));
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				byte[] head = new byte[HEADER];
				in.readFully(head);
				byte[] body = new byte[length(head)];
				in.readFully(body);
				if ((head[15] & COMPRESSED) != 0) {
					body = inflate(body);
				}
				String reply;
				synchronized (backend.state) {
					reply = answer(new String(body, StandardCharsets.UTF_8));
				}
				byte[] data = deflate(reply.getBytes(StandardCharsets.UTF_8));
				out.write(replyHead(head, data.length));
				out.write(data);
				out.flush();
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static byte[] deflate(byte[] data) {
		Deflater d = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		d.setInput(data);
		d.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) {
			out.write(buf, 0, d.deflate(buf));
		}
		d.end();
		return out.toByteArray();
	}

	static byte[] inflate(byte[] data) throws DataFormatException {
		Inflater inf = new Inflater(true);
		inf.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!inf.finished()) {
			int n = inf.inflate(buf);
			if (n == 0 && (inf.needsInput() || inf.needsDictionary())) {
				break;
			}
			out.write(buf, 0, n);
		}
		inf.end();
		return out.toByteArray();
	}
}
