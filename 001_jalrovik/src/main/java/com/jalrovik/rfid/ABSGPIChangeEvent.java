package com.jalrovik.rfid;

/**
 * This object will be created around current GPI change event on Concentrator. It will carry with him the concerned
 * GPI port and the state : true - if becomes true and false -else.
 *
 *
 */
public class ABSGPIChangeEvent {
	/**
	 * Number of the GPI input that changed; no range is checked here.
	 */
	private int port;
	private boolean state;
	private long time;
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public int getPort() {
		return port;
	}
	
	public void setState(boolean state) {
		this.state = state;
	}
	
	/**
	 * True when the input became true, false otherwise.
	 */
	public boolean isState() {
		return state;
	}
	
	public long getTime() {
		return time;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
}
