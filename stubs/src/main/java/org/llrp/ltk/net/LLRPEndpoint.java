// Stand-in for the LLRP Toolkit's MINA-based net layer (org.llrp.ltk.net), rebuilt on MINA 2 and written from
// the concentrator's calls (RFIDReader, ABSLLRPConnector).
package org.llrp.ltk.net;

import org.llrp.ltk.types.LLRPMessage;

/**
 * Receiver of what a reader sends outside a request/response exchange (keepalives, reports, event notifications)
 * and of the errors of the connection.
 */
public interface LLRPEndpoint {

	void messageReceived(LLRPMessage message);

	void errorOccured(String message);
}
