/* Stand-in for autobahn's WebSocketHandler: the callbacks a connection delivers on the main thread. */
package de.tavendo.autobahn;

public class WebSocketHandler {

	public void onOpen() {
	}

	public void onTextMessage(String payload) {
	}

	public void onClose(int code, String reason) {
	}
}
