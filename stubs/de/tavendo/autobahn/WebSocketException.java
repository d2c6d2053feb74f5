/* Stand-in for autobahn's WebSocketException, thrown by WebSocketConnection.connect. */
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

	public WebSocketException(String message) {
		super(message);
	}
}
