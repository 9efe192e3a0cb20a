package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * The record of one run of a plant process (table ABS_LOG_PROCESS_JOB); its log names it.
 */
public class AbsLogProcessJob extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public AbsLogProcessJob(long ID) {
		super(ID);
	}
}
