/*
 * Maps LANGUAGE rows to Language objects on the generic delegate. fill copies the code and the
 * translation flag, and loadInfo hands the language to the base class's loadRow.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Language;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * Languages in table LANGUAGE.
 */
@Repository
public class PDLanguage extends PersistenceDelegate<Language> implements IPDLanguage {

	public PDLanguage() {
		super(Language.class, "LANGUAGE", () -> new Language(0));
	}

	@Override
	protected void fill(Language language, ResultSet rs) throws SQLException {
		language.setCode(rs.getString("CODE"));
		// getBoolean gives false for NULL.
		language.setTranslateDescription(rs.getBoolean("TRANSLATE_DESCRIPTION"));
	}

	@Override
	public void loadInfo(Language language) throws ServerArchipelException {
		loadRow(language);
	}
}
