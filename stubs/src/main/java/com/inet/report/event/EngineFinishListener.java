// Stand-in for i-net Clear Reports' com.inet.report.event.EngineFinishListener, written from the report server's
// calls (ABSEngineListener).
package com.inet.report.event;

/**
 * Told when an engine has finished rendering, whether it succeeded or not.
 */
public interface EngineFinishListener {

	void engineFinish(EngineFinishEvent event);
}
