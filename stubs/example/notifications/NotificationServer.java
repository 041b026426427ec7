/*
 * Stand-in for the notification server (https://notifications.example/...), which can't be had
 * here: a small HTTPS server on localhost that answers a request for a path with the file of that
 * name from the folder it is given, with its Content-Length, so that the app's own code does the
 * fetching, choosing and showing. Its certificate, for localhost, comes from the key store it is
 * given; the run that uses it trusts that store.
 *
 * Start: java -cp target/classes example.notifications.NotificationServer FOLDER PORT KEYSTORE PASSWORD
 */
package example.notifications;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NotificationServer {

	/**
	 * Serves the files of the folder on localhost at the port (0 picks a free one).
	 */
	public static HttpsServer start(final File folder, int port, File keyStore, char[] password) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keyStore);
		try {
			keys.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
				exchange.getRequestBody().close();
				if (file.isFile()) {
					byte[] content = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, content.length);
					OutputStream out = exchange.getResponseBody();
					out.write(content);
					out.close();
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		HttpsServer server = start(new File(args[0]), Integer.parseInt(args[1]), new File(args[2]), args[3].toCharArray());
		System.out.println("Serving " + args[0] + " at https://localhost:" + server.getAddress().getPort() + "/");
	}
}
