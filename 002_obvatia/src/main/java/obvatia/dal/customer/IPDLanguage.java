package obvatia.dal.customer;

import obvatia.bl.customer.Language;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of languages.
 */
public interface IPDLanguage {

	void load(Language language) throws ServerArchipelException;
}
