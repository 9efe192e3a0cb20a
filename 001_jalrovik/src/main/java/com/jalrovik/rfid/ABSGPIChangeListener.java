package com.jalrovik.rfid;

/**
 * This interface will be used as a callback mechanism
 * when a new change state occurs on GPI inputs.
 *
 *
 */
@FunctionalInterface
public interface ABSGPIChangeListener {
	/**
	 * Single abstract method, so a lambda can serve as the listener.
	 */
	public void stateGPIChanged(ABSGPIChangeEvent absGPIChangeEvent);
}
