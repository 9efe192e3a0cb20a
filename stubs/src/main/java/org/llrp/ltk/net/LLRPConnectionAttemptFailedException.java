// Stand-in for the LLRP Toolkit's MINA-based net layer (org.llrp.ltk.net), rebuilt on MINA 2 and written from
// the concentrator's calls (RFIDReader, ABSLLRPConnector).
package org.llrp.ltk.net;

/**
 * Thrown when a reader does not confirm a new connection: no ConnectionAttemptEvent arrived in time, or its status
 * is not Success.
 */
public class LLRPConnectionAttemptFailedException extends Exception {

	public LLRPConnectionAttemptFailedException(String message) {
		super(message);
	}
}
