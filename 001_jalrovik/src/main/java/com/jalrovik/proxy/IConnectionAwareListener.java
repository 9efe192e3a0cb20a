/*
 * Callbacks ProxyUhfAppServer fires when its connection is made, not found, or dropped.
 */
package com.jalrovik.proxy;

import obvatia.proxy.RemoteInvocation;

public interface IConnectionAwareListener {

	public void connectionEstablished(boolean reconnect);
	public void reconnecting();
	public void connectionDropped(RemoteInvocation i);
}
