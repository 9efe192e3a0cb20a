package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * A model of UHF antenna an antenna configuration may name.
 */
public class UhfAntennaModel extends PersistentObject {

	private static final long serialVersionUID = 1L;
}
