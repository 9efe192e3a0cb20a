// Stand-in for i-net Clear Reports' com.inet.report.cache.EngineFactoryImpl, written from the report server's
// calls (ABSEngineFactory extends it; the host's HTTP listener, ReportServer, asks it for each request's engine).
package com.inet.report.cache;

import com.inet.report.Engine;
import com.inet.report.ReportException;

import java.util.Properties;

/**
 * Creates the engine of a request: the report definition is the file its "report" property names.
 */
public class EngineFactoryImpl {

	public Engine createEngine(Properties requestProp) throws ReportException {
		return new Engine(requestProp.getProperty("report"));
	}
}
