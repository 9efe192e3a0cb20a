/*
 * Holds a plant's code, name and language, keeping the language as a Language object built from an
 * ID alone.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

/**
 * A laundry plant, known by its code and name, working in its language.
 */
public class Plant extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;

	private String name;

	/**
	 * Starts at ID 0, so the language is never null.
	 */
	private Language language = new Language(0);

	public Plant() {
	}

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
		return language.getID();
	}

	/**
	 * Swaps in a new Language, so one returned earlier keeps its old ID.
	 */
	public void setLanguageID(long languageID) {
		language = new Language(languageID);
	}

	public Language getLanguage() {
		return language;
	}
}
