package obvatia.dal.customer;

import obvatia.bl.customer.Language;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of languages.
 */
public interface IPDLanguage {

	void load(Language language) throws ServerArchipelException;

	/** Fills the language from its row: code and translation flag. */
	void loadInfo(Language language) throws ServerArchipelException;
}
