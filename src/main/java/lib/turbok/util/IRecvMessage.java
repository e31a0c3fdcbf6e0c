package lib.turbok.util;

/** 
 * Another process sent a message
 * */
public interface IRecvMessage {

	/**
	 * Event handler when messaged is
	 * received.
	 *
	 * @param message    Text
	 */
	public void onRecvMessage(String message);
}
