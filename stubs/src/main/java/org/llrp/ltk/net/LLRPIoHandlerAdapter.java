// Stand-in for the LLRP Toolkit's MINA-based net layer (org.llrp.ltk.net), rebuilt on MINA 2 and written from
// the concentrator's calls (RFIDReader, ABSLLRPConnector).
package org.llrp.ltk.net;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.llrp.ltk.generated.messages.KEEPALIVE;
import org.llrp.ltk.generated.messages.READER_EVENT_NOTIFICATION;
import org.llrp.ltk.generated.parameters.ConnectionAttemptEvent;
import org.llrp.ltk.types.LLRPMessage;

/**
 * MINA 2 handler of one {@link LLRPConnection}'s session: routes each decoded LLRP message. A
 * ConnectionAttemptEvent goes to the connection's connection check, the answer of a pending request to its
 * transact, KEEPALIVE to the endpoint only when keepalives are forwarded, and every other message to the
 * connection's endpoint; session errors go to the endpoint as well.
 */
public class LLRPIoHandlerAdapter extends IoHandlerAdapter {

	private final LLRPConnection connection;
	private boolean keepAliveForward;

	public LLRPIoHandlerAdapter(LLRPConnection connection) {
		this.connection = connection;
	}

	public void setKeepAliveForward(boolean keepAliveForward) {
		this.keepAliveForward = keepAliveForward;
	}

	@Override
	public void sessionCreated(IoSession session) {
		// a new session waits for its own connection attempt event
		connection.setConnectionAttemptStatus(null);
	}

	@Override
	public void messageReceived(IoSession session, Object object) {
		LLRPMessage message = (LLRPMessage) object;

		if (message instanceof READER_EVENT_NOTIFICATION) {
			ConnectionAttemptEvent attempt = ((READER_EVENT_NOTIFICATION) message).getReaderEventNotificationData()
					.getConnectionAttemptEvent();
			if (attempt != null) {
				connection.setConnectionAttemptStatus(attempt.getStatus());
				return;
			}
		}

		if (connection.answerTransact(message)) {
			return;
		}

		// This handler never answers a KEEPALIVE; the LLRP Toolkit's handler sends KEEPALIVE_ACK
		// itself by default.
		if (message instanceof KEEPALIVE && !keepAliveForward) {
			return;
		}

		connection.endpoint.messageReceived(message);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		connection.endpoint.errorOccured(cause.toString());
	}
}
