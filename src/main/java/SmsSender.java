/*
 * Sends one SMS on its own thread. The caller sets address and text, runs this object, and then
 * polls status for the outcome.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
	
	public static String address;
	public static String text;
	// 1 sent, 2 failed, 3 not permitted, 4 sending
	public static byte status = 0;
	
	/**
	 * A denied permission gives status 3 and any other failure gives 2. The connection is closed
	 * in every case, and errors from closing are ignored.
	 */
	private static byte send(String address, String text) {
		MessageConnection conn = null;
		
		try {
			String url = "sms://" + address;
			conn = (MessageConnection) Connector.open(url);
			TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setPayloadText(text);
			conn.send(msg);
			return 1;
		} 
		catch (SecurityException e) {
			return 3;
		} 
		catch (Exception e) {
			return 2;
		}
		finally {
			try { 
				if (conn != null) {
					conn.close();
					}
				} 
			catch (Exception e) {}
		}
	}
	
	public final void run() {
		status = 4;
		status = send(address, text);
		
		if (status == 1) {
			// Only a successful send is recorded with the menu.
			_Project.app.canvas.screen.menu.recordSend();
		}
	}
}
