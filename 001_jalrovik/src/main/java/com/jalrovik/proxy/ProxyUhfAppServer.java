/*
 * Client-side singleton that reaches a remote application server through an IRemoteBridge and
 * turns manager calls into remote invocations. connectToAppServer walks the configured servers and
 * keeps the first usable bridge. invoke sends calls over that bridge and, on a reconnectable
 * failure, calls reConnect once and retries once. Two semaphores serialise connecting and
 * reconnecting. Listeners such as ConnectionRetryThread hear when a connection is made, not found
 * or dropped. Several IAppServerCommon methods here return fixed values or throw.
 */
package com.jalrovik.proxy;

import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServerStoppedException;
import obvatia.bl.session.IAppServerCommon;
import obvatia.bl.session.UserDisconnectedException;
import obvatia.bl.uhf.IUhfMgr;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.AppServerNotFoundException;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.IRemoteBridgeClientInvoker;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.ProxyAppServerCommon;
import obvatia.proxy.ProxyAppServerUtils;
import obvatia.proxy.RemoteBridgeProxy;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.RemoteInvocationResult;
import obvatia.util.ServerConfiguration;
import obvatia.util.SingletonException;

import com.jalrovik.log.Logger;

import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import javax.naming.NamingException;

public class ProxyUhfAppServer implements IAppServerCommon, IRemoteBridgeClientInvoker {

	/**
	 * Set by the first successful constructor. A second construction throws SingletonException,
	 * and a constructor that throws on a null or empty list leaves it unset.
	 */
	private static ProxyUhfAppServer proxyAppServer = null;
	private IRemoteBridge remoteBridge;
	private ServerConfiguration currentServerConfiguration;
	private List<ServerConfiguration> availableServers;
	private Semaphore semConnectToAppServer = new Semaphore(1);
	private Semaphore semReconnect = new Semaphore(1);
	/**
	 * True from a successful connect until the next invoke. It lets reConnect callers queued
	 * behind another reconnect return without connecting again.
	 */
	private boolean clientReconnected = false;
	private boolean connectionUpAndRunning = false;
	/**
	 * The thread currently inside connectToAppServer, or null. invoke checks it so that remote
	 * calls made while connecting do not re-enter reConnect.
	 */
	private Thread connectingThread;
	private List<IConnectionAwareListener> listeners = Collections.synchronizedList(new ArrayList<>());
	private IAppServerMgr appServerMgr;
	private IUhfMgr uhfMgr;

	public ProxyUhfAppServer(List<ServerConfiguration> availableServers) throws SingletonException {
		if (proxyAppServer != null) {
			throw new SingletonException();
		}
		this.availableServers = availableServers;
		if (Logger.isDebugEnabled()) {
			Logger.debug(Thread.currentThread().getName() + " ProxyAppServer init "
					+ (availableServers == null ? "-" : "" + availableServers.size()));
		}
		if (availableServers == null || availableServers.isEmpty()) {
			throw new IllegalArgumentException("Server configuration does not exist!");
		}
		proxyAppServer = this;
	}

	public static ProxyUhfAppServer getInstance() {
		return proxyAppServer;
	}

	@Override
	public String getSysUserName(long sysUserID) {
		return null;
	}

	@Override
	public String getCompanyShortName() {
		return null;
	}

	@Override
	public HashMap<Long, ReportServerCluster> buildListOfReportServers() throws ServerArchipelException {
		return new HashMap<>();
	}

	@Override
	public Object getSettingValue(Plant plant, String settingName) throws ServerArchipelException {
		throw new RuntimeException("Method not implemented!!!");
	}

	@Override
	public int getReferenceWeek() throws Exception {
		throw new RuntimeException("Method not implemented!!!");
	}

	@Override
	public int getReferenceYear() throws Exception {
		throw new RuntimeException("Method not implemented!!!");
	}

	@Override
	public Locale getCustomerLocale() throws Exception {
		return Locale.getDefault();
	}

	public void addConnectionAwareListener(IConnectionAwareListener listener) {
		this.listeners.add(listener);
	}

	public void removeConnectionAwareListener(IConnectionAwareListener listener) {
		this.listeners.remove(listener);
	}

	private void fireConnectionEstablished(boolean reconnect) {
		for (IConnectionAwareListener l : this.listeners) {
			l.connectionEstablished(reconnect);
		}
	}

	private void fireConnectionDropped(RemoteInvocation i) {
		for (IConnectionAwareListener l : this.listeners) {
			l.connectionDropped(i);
		}
	}

	private void fireReconnecting() {
		for (IConnectionAwareListener l : this.listeners) {
			l.reconnecting();
		}
	}

	@Override
	public RemoteInvocationResult invoke(RemoteInvocation invocation) throws Exception {

		try {
			// mark as not reconnected again
			clientReconnected = false;

			// A server-side throwable comes back inside the result: an Exception is rethrown as
			// is, and any other Throwable as a new Exception carrying its message. One that is a
			// RemoteException or either session exception is caught by the handler below.
			RemoteInvocationResult rir = remoteBridge.invoke(invocation);
			if (rir != null && rir.getThrowable() != null) {
				if (rir.getThrowable() instanceof Exception) {
					throw (Exception) rir.getThrowable();
				} else {
					throw new Exception(rir.getThrowable().getMessage());
				}
			}

			return rir;
		} catch (RemoteException | UserDisconnectedException | AppServerStoppedException ex) {
			// the thread that is connecting holds the semaphores reConnect takes: its calls fail without reconnecting
			if (!ProxyAppServer.reconnectable(ex) || connectingThread == Thread.currentThread()) {
				if (Logger.isDebugEnabled()) {
					Logger.debug("Remote call failed, first attempt, reconnect impossible. Cause: " + ex.getMessage());
				}
				Logger.log(ex);
				throw ex;
			}
			// If no server is found, reConnect only logs, and remoteBridge may be left null, so
			// the retry below fails into the catch.
			reConnect(); // try to connect
			// Try to invoke again
			RemoteInvocationResult rir = null;
			try {
				rir = remoteBridge.invoke(invocation);
				if (rir != null && rir.getThrowable() != null) {
					if (rir.getThrowable() instanceof Exception) {
						throw (Exception) rir.getThrowable();
					} else {
						throw new Exception(rir.getThrowable().getMessage());
					}
				}
				return rir;
			} catch (Exception re) {
				if (rir != null) {
					throw re; // the server's own exception: the connection is up
				}
				// A retry with no result means the transport itself failed. The flag is cleared so
				// the next reConnect really connects, and listeners are told of the drop. The
				// original failure is returned wrapped in a result rather than thrown.
				clientReconnected = false;
				fireConnectionDropped(invocation); // Request a reconnection
				if (Logger.isDebugEnabled()) {
					Logger.debug("Remote call failed, 2nd attempt. Cause: " + ex.getMessage());
				}
				Logger.log(ex);
				return new RemoteInvocationResult(ex);
			}
		}
	}

	@Override
	public void reConnect() {

		if (Logger.isDebugEnabled()) {
			Logger.debug(Thread.currentThread().getName() + " ProxyAppServer reConnect "
					+ (availableServers == null ? "-" : "" + availableServers.size()));
		}
		if (clientReconnected) {
			return;
		}
		try {
			// Acquire the reconnect semaphore so that only one call will try to reconnect to the server
			semReconnect.acquire();

			// Acquire the connection with application server semaphore so that no other call will try to connect
			// while is reconnecting
			semConnectToAppServer.acquire();

			// Checked again once both permits are held: when several calls fail together, the
			// first reconnects and sets the flag, and each one queued behind it returns here.
			if (clientReconnected) {
				return;
			}

			// Passes true because this thread already holds semConnectToAppServer. A failure
			// leaves clientReconnected false and is only logged.
			connectToAppServer(true);
			clientReconnected = true;

		} catch (Exception ex) {
			Logger.log(ex);
		} finally {
			// Release the connection with application server semaphore
			semConnectToAppServer.release();

			// Release the reconnect semaphore
			semReconnect.release();
		}
	}

	public void connectToAppServer(boolean isReconnect) throws AppServerNotFoundException {
		try {
			// A first connect takes the permit itself; on reconnect the caller, reConnect, already
			// holds it.
			if (!isReconnect) {
				semConnectToAppServer.acquire();
			}
			connectingThread = Thread.currentThread();
			if (this.currentServerConfiguration == null) {
				// The first configured server is the default reference for the ordering below;
				// afterwards the server last recorded is used.
				this.currentServerConfiguration = this.availableServers.get(0);
			}
			// Try to connect to the available servers.
			List<ServerConfiguration> sortedServers = ProxyAppServerUtils.getSortedAvailableServers(
					this.availableServers, currentServerConfiguration.getNSServer(),
					currentServerConfiguration.getNSPort());

			String serverName = "";
			int portNumber = 0;
			remoteBridge = null;
			for (ServerConfiguration serverConfiguration : sortedServers) {
				try {
					// Cached manager proxies are dropped so that getAppServerMgr and getUhfMgr
					// build new ones after a server change.
					resetProxyObjectsToNull();

					serverName = serverConfiguration.getNSServer();
					portNumber = serverConfiguration.getNSPort();
					this.remoteBridge = ProxyAppServerCommon.retreiveRemoteBridge(true, serverName, portNumber);

					if (Logger.isDebugEnabled()) {
						Logger.debug("Remote bridge : " + this.remoteBridge);
						Logger.debug("Server shut down time : " + getAppServerMgr().getServerShutDownTime());
					}
					// On a first connection, skip servers that have a shut down time set
					try {
						// getServerShutDownTime is itself a remote call through invoke; with
						// connectingThread set, its failure is rethrown instead of triggering a
						// reconnect. On reconnect the shutdown time is not read here at all, so
						// any server that yields a bridge is accepted.
						if (!isReconnect && this.remoteBridge != null
								&& getAppServerMgr().getServerShutDownTime() != null) {
							continue;
						}
					} catch (RuntimeException stopping) { // its shut down time could not be read: it is stopping
						this.remoteBridge = null;
						continue;
					}

					// Recorded before the null check, so a later sort starts from the server last
					// tried.
					this.currentServerConfiguration = serverConfiguration;

					if (this.remoteBridge != null) {
						Logger.info(
								"Connection with the application server " + serverConfiguration + " established");

						clientReconnected = true;

						fireConnectionEstablished(isReconnect);
						break;
					} else {
						Logger.error("attempt to reconnect to server " + serverConfiguration + " failed");
					}
				} catch (NamingException ne) {
					if (Logger.isDebugEnabled()) {
						Logger.debug("Cannot find AppServer at " + serverName + ":" + portNumber);
					}
				}
			}
			if (this.remoteBridge == null) {
				fireReconnecting();
				throw new AppServerNotFoundException("Cannot find any AppServer for connecting.");
			}
		} catch (InterruptedException e) {
			// An interrupt while waiting for the permit ends the attempt without an exception; the
			// finally block still runs.
			return;
		} finally {
			connectingThread = null;
			if (!isReconnect) {
				semConnectToAppServer.release();
			}
		}
	}

	private void resetProxyObjectsToNull() {
		appServerMgr = null;
		uhfMgr = null;
	}

	public IAppServerMgr getAppServerMgr() {
		if (appServerMgr == null) {
			// Built lazily; its calls go through this object's invoke and so share its retry and
			// reconnect handling.
			appServerMgr = getProxyWithoutSession(IAppServerMgr.class);
		}
		return appServerMgr;
	}

	private <T> T getProxyWithoutSession(Class<T> mgrClass) {
		return createProxy(mgrClass, this);
	}

	@SuppressWarnings("unchecked")
	public static final <T> T createProxy(Class<T> mgrClass, IRemoteBridgeClientInvoker invoker) {
		// A JDK dynamic proxy: each method called on the returned object is handed to
		// RemoteBridgeProxy, which works with the given invoker.
		return (T) Proxy.newProxyInstance(mgrClass.getClassLoader(), new Class[] { mgrClass },
				new RemoteBridgeProxy<T>(mgrClass, invoker, null, null));
	}

	public IUhfMgr getUhfMgr() {
		if (uhfMgr == null) {
			// Double-checked creation on the IUhfMgr class object, so concurrent first callers end
			// up with a single proxy.
			synchronized (IUhfMgr.class) {
				if (uhfMgr == null) {
					uhfMgr = getProxyWithoutSession(IUhfMgr.class);
				}
			}
		}
		return uhfMgr;
	}

	public boolean isClientReconnected() {
		return clientReconnected;
	}

	public boolean isConnectionUpAndRunning() {
		// Written by ConnectionRetryThread's callbacks and read by its run loop; the connect and
		// invoke code here never sets it directly.
		return connectionUpAndRunning;
	}

	public void setConnectionUpAndRunning(boolean connectionUpAndRunning) {
		this.connectionUpAndRunning = connectionUpAndRunning;
	}
}
