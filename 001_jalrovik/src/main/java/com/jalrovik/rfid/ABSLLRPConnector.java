package com.jalrovik.rfid;

import com.jalrovik.log.Logger;

import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeoutException;

import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.llrp.ltk.net.LLRPConnection;
import org.llrp.ltk.net.LLRPConnectionAttemptFailedException;
import org.llrp.ltk.net.LLRPEndpoint;
import org.llrp.ltk.net.LLRPIoHandlerAdapter;
import org.llrp.ltk.net.LLRPProtocolCodecFactory;
import org.llrp.ltk.types.LLRPMessage;

/**
 * The class encapsulate LLRPConnection and allow LLRPMessages to send and receive LLRPMesagges synchronous as asynchronous.
 *
 *
 */
public class ABSLLRPConnector extends LLRPConnection {

	private String host;
	private int port = 5084; // the default LLRP port
	private InetSocketAddress remoteAddress;
	private NioSocketConnector connector;
	private int timeoutMilliSeconds = 1000;
	/**
	 * One permit, so only one super.transact call runs at a time; this adds to the synchronized
	 * modifier on transact.
	 */
	private Semaphore sem = new Semaphore(1);

	/**
	 * This method initialize the connection towards speedway.
	 *
	 * @param endpoint            - which specified the message callbacks for the given comunication with a reader
	 * @param readerReadTimeoutMS - speedway reading timeout
	 */
	public ABSLLRPConnector(LLRPEndpoint endpoint, String host, int port, int readerReadTimeoutMS) {
		super.endpoint = endpoint;
		this.host = host;
		this.port = port;
		this.timeoutMilliSeconds = readerReadTimeoutMS;
	}

	/**
	 * This method initialize the connection towards speedway.
	 *
	 * @param endpoint - which specified the message callbacks for the given comunication with a reader
	 */
	public ABSLLRPConnector(LLRPEndpoint endpoint, String host) {
		// Port stays 5084 and the read timeout stays 1000 ms.
		super.endpoint = endpoint;
		this.host = host;
		// still keeping the default port and timeout
	}

	/**
	 * This method initialize the connection towards speedway.
	 *
	 * @param endpoint - which specified the message callbacks for the given comunication with a reader
	 * @param handler  - specified at the socket level, cover the required standard LLRP message callback framework
	                 	       Used to specify notified calls from the socket
	 */
	public ABSLLRPConnector(LLRPEndpoint endpoint, String host, LLRPIoHandlerAdapter handler) {
		super.endpoint = endpoint;
		super.handler = handler;
		this.host = host;
		// still keeping the default port and timeout

	}

	/**
	 * This method initialize the connection towards speedway.
	 *
	 * @param endpoint            - which specified the message callbacks for the given comunication with a reader
	 * @param handler             - specified at the socket level, cover the required standard LLRP message callback framework
	                 	       Used to specify notified calls from the socket
	 */
	public ABSLLRPConnector(LLRPEndpoint endpoint, String host, int port, LLRPIoHandlerAdapter handler) {
		super.endpoint = endpoint;
		super.handler = handler;
		this.host = host;
		this.port = port;
		// still keeping the default timeout
	}

	/**
	 * This method connects to Speedway with the default timeout.
	 *
	 */
	public void connect() throws LLRPConnectionAttemptFailedException {
		connect(timeoutMilliSeconds);
	}

	/**
	 * Builds a fresh connector on every call; reconnect() later reuses this connector and
	 * remoteAddress, so connect must run first.
	 */
	public void connect(long timeout) throws LLRPConnectionAttemptFailedException {
		connector = new NioSocketConnector();

		handler.setKeepAliveForward(true);
		connector.setHandler(handler);

		// The LLRP codec is added before connecting so the first frames from the reader are
		// already decoded.
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new LLRPProtocolCodecFactory(1)));
		remoteAddress = new InetSocketAddress(host, port);
		ConnectFuture future = connector.connect(remoteAddress);
		// Blocks until the socket attempt finishes; checkLLRPConnectionAttemptStatus then waits up
		// to the timeout and throws if the reader does not report success.
		future.awaitUninterruptibly();
		session = future.getSession();
		checkLLRPConnectionAttemptStatus(timeout);

	}

	public void disconnect() {
		if (session != null && session.isConnected()) {
			// close(true) closes at once, without waiting for queued writes to flush.
			CloseFuture future = session.close(true);
			future.awaitUninterruptibly();
		}
	}

	/**
	 * Uses a fixed 10000 ms wait and reports failure as false instead of throwing.
	 */
	public boolean reconnect() {
		ConnectFuture future = connector.connect(remoteAddress);
		future.awaitUninterruptibly();
		session = future.getSession();
		try {
			checkLLRPConnectionAttemptStatus(10000);
		} catch (LLRPConnectionAttemptFailedException e) {
			return false;
		}

		return true;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isConnected() {
		return session != null && session.isConnected();
	}

	@Override
	public synchronized LLRPMessage transact(LLRPMessage request, long timeout) throws TimeoutException {
		if (Logger.isDebugEnabled()) {
			Logger.debug("Started transact with request " + request + " timeout " + timeout);
		}
		LLRPMessage response = null;
		int retries = 0;
		boolean connectOk = false;
		final int MAX_RETRIES = 3;

		while (!connectOk && retries < MAX_RETRIES) {
			try {
				sem.acquire();
				response = super.transact(request, timeout);
				connectOk = true;
			} catch (TimeoutException e) {
				if (Logger.isDebugEnabled()) {
					// The logged figure is the cumulative wait, e.g. timeout 1000 on the third
					// failure (retries 2) logs 3000.
					Logger.debug("Timeout exception for request " + request + " timeout " + (retries + 1) * timeout + " retries " + retries);
				}
				connectOk = false;
				retries++;

				if (retries == MAX_RETRIES) {
					throw e;
				} else { 
					try {
						Thread.sleep(100);
					} catch (InterruptedException f) {
						// The interrupt flag is restored and the retry loop carries on without the
						// pause.
						Thread.currentThread().interrupt();
					}
				}

			} catch (Exception e) {
				connectOk = false;
				retries++;

				if (retries == MAX_RETRIES) {
					throw new TimeoutException();
				} else { 
					try {
						Thread.sleep(100);
					} catch (InterruptedException f) {
						Thread.currentThread().interrupt();
					}
				}

			} finally {
				sem.release();
			}
		}

		if (Logger.isDebugEnabled()) {
			Logger.debug("Ended transact with request " + request);
		}

		return response;
	}

}
