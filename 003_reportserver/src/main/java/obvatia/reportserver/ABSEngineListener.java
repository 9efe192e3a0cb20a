/*
 * When an engine finishes, its opened-report entry is removed, looked up by the engine's hash
 * code.
 */
package obvatia.reportserver;

import obvatia.newprintingengine.PrintingEngineManager;

import com.inet.report.event.EngineFinishEvent;
import com.inet.report.event.EngineFinishListener;

class ABSEngineListener implements EngineFinishListener {
  public void engineFinish(EngineFinishEvent event) {
    PrintingEngineManager.getInstance().removeFromOpenedReports(event.getEngine().hashCode());
  }
}
