package com.jalrovik.rfid;

/**
 * This interface will be used as a callback mechanism
 * when a new Barcode is available.
 *
 *
 */
@FunctionalInterface
public interface ABSBarcodeListener {
	/**
	 * Single abstract method, so a lambda can serve as the listener.
	 */
	public void barcodeReceived(String barcode);
}
