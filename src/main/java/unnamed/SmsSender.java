package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// Sends a text message to a phone number over the Wireless Messaging API, off the UI thread.
public final class SmsSender implements Runnable {

	private final String number;
	private String text;

	public SmsSender(String number) {
		this.number = number;
	}

	public void send(String text) {
		this.text = text;
		new Thread(this).start();
	}

	public void run() {
		try {
			MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
			try {
				TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
				message.setPayloadText(text);
				connection.send(message);
			} finally {
				connection.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
