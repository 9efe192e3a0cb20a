// Stand-in for i-net Clear Reports' com.inet.report.event.EngineFinishEvent, written from the report server's
// calls (ABSEngineListener).
package com.inet.report.event;

import com.inet.report.Engine;

/**
 * An engine has finished rendering.
 */
public class EngineFinishEvent {

	private final Engine engine;

	public EngineFinishEvent(Engine engine) {
		this.engine = engine;
	}

	public Engine getEngine() {
		return engine;
	}
}
