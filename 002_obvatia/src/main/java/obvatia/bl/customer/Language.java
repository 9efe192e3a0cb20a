package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/** A language, known by its code; translateDescription tells whether descriptions are shown translated into it. */
public class Language extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;

	private boolean translateDescription;

	public Language(long ID) {
		super(ID);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isTranslateDescription() {
		return translateDescription;
	}

	public void setTranslateDescription(boolean translateDescription) {
		this.translateDescription = translateDescription;
	}
}
