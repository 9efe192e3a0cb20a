package obvatia.bl.applicationaccess;

/**
 * A process plants can run on a schedule: the class of its bean (a prototype MethodObject) and the name of its
 * log file.
 */
public class AbsProcess {

	private final String beanClass;
	private final String logFileName;

	public AbsProcess(String beanClass, String logFileName) {
		this.beanClass = beanClass;
		this.logFileName = logFileName;
	}

	public String getBeanClass() {
		return beanClass;
	}

	public String getLogFileName() {
		return logFileName;
	}
}
