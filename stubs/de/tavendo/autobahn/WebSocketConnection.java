/*
 * Stand-in for autobahn's WebSocketConnection, which no registry serves: a real client that hands
 * on to Java-WebSocket and delivers every callback on the main thread.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnection {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private WebSocketClient client;

	public void connect(String wsUri, final WebSocketHandler handler) throws WebSocketException {
		try {
			client = new WebSocketClient(new URI(wsUri)) {
				@Override
				public void onOpen(ServerHandshake handshake) {
					mainHandler.post(handler::onOpen);
				}

				@Override
				public void onMessage(final String message) {
					mainHandler.post(() -> handler.onTextMessage(message));
				}

				@Override
				public void onClose(final int code, final String reason, boolean remote) {
					mainHandler.post(() -> handler.onClose(code, reason));
				}

				@Override
				public void onError(Exception ex) {
					// Errors are only printed here, while autobahn tells the handler of a failed
					// connection through onClose with a close code.
					ex.printStackTrace();
				}
			};
		} catch (URISyntaxException e) {
			throw new WebSocketException(e.getMessage());
		}
		client.connect();
	}

	public boolean isConnected() {
		return client != null && client.isOpen();
	}

	public void sendTextMessage(String payload) {
		client.send(payload);
	}

	public void disconnect() {
		if (client != null)
			client.close();
	}
}
