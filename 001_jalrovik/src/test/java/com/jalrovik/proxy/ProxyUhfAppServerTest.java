/*
 * Tests ProxyUhfAppServer's connection handling against a lambda bridge exported over RMI in this
 * JVM. The bridge and the tests share three pieces of state: ANSWERS, from which each call takes
 * one item, EVENTS, which records the listener's callbacks, and the stopping flag. The proxy is
 * built once and shared, so each test clears or sets the state it relies on.
 */
package com.jalrovik.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import obvatia.bl.session.AppServerStoppedException;
import obvatia.bl.session.UserDisconnectedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.AppServerNotFoundException;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.ProxyAppServerCommon;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.RemoteInvocationResult;
import obvatia.util.ServerConfiguration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The concentrator's connection to the application server, against a remote bridge of this test in an RMI registry,
 * configured twice (127.0.0.1 and localhost): the bridge throws or returns what is queued for it, else an empty result,
 * and refuses every call while the server is stopping.
 */
class ProxyUhfAppServerTest {

	/**
	 * Each call polls one item, so every queued answer serves exactly one invocation; an item that
	 * is not a UserDisconnectedException must be a RemoteInvocationResult.
	 */
	private static final Queue<Object> ANSWERS = new ConcurrentLinkedQueue<>();
	private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());
	/**
	 * volatile because the bridge reads it on an RMI thread while the test thread sets it.
	 */
	private static volatile boolean stopping;
	private static IRemoteBridge bridge;
	private static ProxyUhfAppServer proxy;

	@BeforeAll
	static void start() throws Exception {
		int port = TestAppServer.freePort();
		bridge = invocation -> {
			// Polled before the stopping check, so a queued answer is used up even by a refused
			// call.
			Object answer = ANSWERS.poll();
			if (stopping) {
				throw new AppServerStoppedException("The application server is stopping");
			} else if (answer instanceof UserDisconnectedException) {
				throw (UserDisconnectedException) answer;
			}
			return answer == null ? new RemoteInvocationResult((Object) null) : (RemoteInvocationResult) answer;
		};
		// Exported on an anonymous port (0) and bound under the bridge name in a new registry on
		// the test port.
		LocateRegistry.createRegistry(port).rebind(ProxyAppServerCommon.REMOTE_BRIDGE_NAME, UnicastRemoteObject.exportObject(bridge, 0));
		// Two entries that reach the same registry give the proxy a second server to try.
		proxy = new ProxyUhfAppServer(List.of(new ServerConfiguration("127.0.0.1", port), new ServerConfiguration("localhost", port)));
		proxy.addConnectionAwareListener(new IConnectionAwareListener() {
			public void connectionEstablished(boolean reconnect) {
				EVENTS.add("established");
			}

			public void reconnecting() {
				EVENTS.add("reconnecting");
			}

			public void connectionDropped(RemoteInvocation i) {
				EVENTS.add("dropped");
			}
		});
	}

	@Test
	void connectsOnceToTheFirstServerThatAnswers() throws Exception {
		EVENTS.clear();
		// EVENTS was cleared first, so a single "established" shows one connection although two
		// servers are configured.
		proxy.connectToAppServer(false);
		assertEquals(List.of("established"), EVENTS);
	}

	@Test
	void theServersExceptionToACallRetriedAfterAReconnectionReachesTheCaller() throws Exception {
		proxy.connectToAppServer(false);
		EVENTS.clear();
		// The first call is answered with a disconnect and the retry with a result holding the
		// server's exception, which must reach the caller with its message, and no drop may be
		// reported.
		ANSWERS.add(new UserDisconnectedException("connection unknown"));
		ANSWERS.add(new RemoteInvocationResult(new ServerArchipelException("batch unknown")));

		assertEquals("batch unknown", assertThrows(ServerArchipelException.class, () -> proxy.getUhfMgr().serverIsUpAndRunning()).getMessage());
		assertFalse(EVENTS.contains("dropped"), EVENTS.toString());
	}

	@Test
	void connectingWhileTheServerIsStoppingFindsNoServerInsteadOfHanging() {
		// Every call now throws AppServerStoppedException; the proxy must give up with
		// AppServerNotFoundException within 20 seconds.
		stopping = true;
		try {
			assertTimeoutPreemptively(Duration.ofSeconds(20),
					() -> assertThrows(AppServerNotFoundException.class, () -> proxy.connectToAppServer(false)));
		} finally {
			// Reset in finally so that the other tests are not refused.
			stopping = false;
		}
	}
}
