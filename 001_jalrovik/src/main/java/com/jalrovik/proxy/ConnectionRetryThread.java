/*
 * Background thread that keeps the app server connection alive, repeating until shutdown. While
 * the connection is up it waits on MONITOR, and connectionDropped or shutdown wakes it. Once the
 * connection is down it sleeps a minute and, if it is still down, calls
 * ProxyUhfAppServer.reConnect. The up/down flag lives in ProxyUhfAppServer and is set by this
 * class's own listener callbacks.
 */
package com.jalrovik.proxy;

import obvatia.proxy.RemoteInvocation;
import obvatia.util.AbsThreadFactory;

import com.jalrovik.log.Logger;

public class ConnectionRetryThread extends Thread implements IConnectionAwareListener {

	public static final Object MONITOR = new Object();
	public static final int SLEEP_TIME_MILIS = 60 * 1000;

	private volatile boolean shouldStop = false;

	public ConnectionRetryThread() {
		super(AbsThreadFactory.getInstance().getNextThreadNamePrefix() + "-ConnectionRetry");
	}

	private boolean isConnectionUpAndRunning() {
		boolean b = ProxyUhfAppServer.getInstance().isConnectionUpAndRunning();
		if (Logger.isDebugEnabled()) {
			Logger.debug(getName() + " isConnectionUpAndRunning = " + b);
		}
		return b;
	}

	public void run() {

		while (!shouldStop) {

			// if conn up and running -> wait until it drops
			if (!shouldStop && isConnectionUpAndRunning()) {
				if (Logger.isDebugEnabled()) {
					Logger.debug(getName() + " WAITING for monitor");
				}
				try {
					synchronized (MONITOR) {
						// checked again under the monitor: a drop notified before this point is not lost
						if (!shouldStop && isConnectionUpAndRunning()) {
							MONITOR.wait();
						}
					}
				} catch (InterruptedException e) {
					Logger.log(e);
				}
			}

			if (!shouldStop && !isConnectionUpAndRunning()) {
				// wait some time to try to reconnect
				if (Logger.isDebugEnabled()) {
					Logger.debug(getName() + " sleeping 1 min");
				}
				try {
					// A shutdown during this sleep is seen only after the full minute, since
					// shutdown notifies MONITOR but does not interrupt the thread.
					Thread.sleep(SLEEP_TIME_MILIS);
				} catch (InterruptedException e) {
					Logger.log(e);
				}
			}

			if (!shouldStop && !isConnectionUpAndRunning()) {
				if (Logger.isDebugEnabled()) {
					Logger.debug(getName() + " trying to reconnect");
				}
				ProxyUhfAppServer.getInstance().reConnect();
			}
		}

	}

	public void shutdown() {
		shouldStop = true;
		synchronized (MONITOR) {
			MONITOR.notifyAll();
		}
	}

	@Override
	public void connectionEstablished(boolean reconnect) {
		ProxyUhfAppServer.getInstance().setConnectionUpAndRunning(true);
	}

	@Override
	public void connectionDropped(RemoteInvocation i) {
		synchronized (MONITOR) {
			// Clearing the flag under MONITOR means the run loop's check under the same monitor
			// either sees it false or is already waiting and receives this notify.
			ProxyUhfAppServer.getInstance().setConnectionUpAndRunning(false);
			MONITOR.notifyAll();
		}
	}

	@Override
	public void reconnecting() {
	}

}
