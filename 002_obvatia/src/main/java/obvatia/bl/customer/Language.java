package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/** A language; translateDescription tells whether descriptions are shown translated into it. */
public class Language extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean translateDescription;

	public Language(long ID) {
		super(ID);
	}

	public boolean isTranslateDescription() {
		return translateDescription;
	}

	public void setTranslateDescription(boolean translateDescription) {
		this.translateDescription = translateDescription;
	}
}
