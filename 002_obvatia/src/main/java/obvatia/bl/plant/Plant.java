package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * A laundry plant, known by its code and name, working in its language.
 */
public class Plant extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;

	private String name;

	private long languageID;

	public Plant(long ID) {
		super(ID);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getLanguageID() {
		return languageID;
	}

	public void setLanguageID(long languageID) {
		this.languageID = languageID;
	}
}
