// Stand-in for the LLRP Toolkit's MINA-based net layer (org.llrp.ltk.net), rebuilt on MINA 2 and written from
// the concentrator's calls (RFIDReader, ABSLLRPConnector).
package org.llrp.ltk.net;

import java.util.concurrent.TimeoutException;

import org.apache.mina.core.session.IoSession;
import org.llrp.ltk.generated.enumerations.ConnectionAttemptStatusType;
import org.llrp.ltk.generated.messages.ERROR_MESSAGE;
import org.llrp.ltk.types.LLRPMessage;

/**
 * One LLRP connection to a reader over a MINA 2 session. A subclass opens the session (and sets {@link #session});
 * this class sends messages, waits for the answer of a request ({@link #transact}) and for the reader's
 * confirmation of a new connection ({@link #checkLLRPConnectionAttemptStatus}). Its {@link #handler} hands it what
 * arrives; everything else goes to the {@link #endpoint}.
 */
public abstract class LLRPConnection {

	protected LLRPEndpoint endpoint;
	protected LLRPIoHandlerAdapter handler;
	protected IoSession session;

	private final Object transactLock = new Object();
	private String awaitedResponse;
	private LLRPMessage response;

	private final Object connectionAttemptLock = new Object();
	private ConnectionAttemptStatusType connectionAttemptStatus;

	public LLRPConnection() {
		handler = new LLRPIoHandlerAdapter(this);
	}

	public abstract boolean reconnect();

	/**
	 * Sends a message without waiting for an answer.
	 */
	public void send(LLRPMessage message) {
		session.write(message);
	}

	/**
	 * Sends a request and waits for its answer: the message named by the request's response type, or an
	 * ERROR_MESSAGE.
	 *
	 * @throws TimeoutException when no answer arrives within timeout milliseconds
	 */
	public LLRPMessage transact(LLRPMessage message, long timeout) throws TimeoutException {
		synchronized (transactLock) {
			awaitedResponse = message.getResponseType();
			response = null;
		}
		send(message);

		long deadline = System.currentTimeMillis() + timeout;
		synchronized (transactLock) {
			try {
				while (response == null) {
					long left = deadline - System.currentTimeMillis();
					if (left <= 0) {
						throw new TimeoutException("No " + awaitedResponse + " within " + timeout + " ms");
					}
					transactLock.wait(left);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new TimeoutException("Interrupted while waiting for " + awaitedResponse);
			} finally {
				awaitedResponse = null;
			}
			LLRPMessage answer = response;
			response = null;
			return answer;
		}
	}

	/**
	 * Waits for the reader's READER_EVENT_NOTIFICATION with a ConnectionAttemptEvent on the current session.
	 *
	 * @throws LLRPConnectionAttemptFailedException when none arrives within timeout milliseconds or its status is
	 *                                              not Success
	 */
	public void checkLLRPConnectionAttemptStatus(long timeout) throws LLRPConnectionAttemptFailedException {
		long deadline = System.currentTimeMillis() + timeout;
		synchronized (connectionAttemptLock) {
			try {
				while (connectionAttemptStatus == null) {
					long left = deadline - System.currentTimeMillis();
					if (left <= 0) {
						throw new LLRPConnectionAttemptFailedException("No connection attempt event within " + timeout + " ms");
					}
					connectionAttemptLock.wait(left);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new LLRPConnectionAttemptFailedException("Interrupted while waiting for the connection attempt event");
			}
			if (connectionAttemptStatus.intValue() != ConnectionAttemptStatusType.Success) {
				throw new LLRPConnectionAttemptFailedException("Connection attempt failed: " + connectionAttemptStatus);
			}
		}
	}

	/**
	 * Gives a received message to the waiting {@link #transact} when it answers its request.
	 *
	 * @return whether the message was taken as the answer
	 */
	boolean answerTransact(LLRPMessage message) {
		synchronized (transactLock) {
			if (awaitedResponse == null || response != null
					|| !(awaitedResponse.equals(message.getName()) || message instanceof ERROR_MESSAGE)) {
				return false;
			}
			response = message;
			transactLock.notifyAll();
			return true;
		}
	}

	/**
	 * Records the status of the reader's ConnectionAttemptEvent; null forgets it (a new session starts).
	 */
	void setConnectionAttemptStatus(ConnectionAttemptStatusType status) {
		synchronized (connectionAttemptLock) {
			connectionAttemptStatus = status;
			connectionAttemptLock.notifyAll();
		}
	}
}
