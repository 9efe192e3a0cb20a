/*
 * Maps PAYMENT_TERMS rows to PaymentTerms objects on the generic delegate. DAYS is the only column
 * fill copies.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * Payment terms in table PAYMENT_TERMS.
 */
@Repository
public class PDPaymentTerms extends PersistenceDelegate<PaymentTerms> implements IPDPaymentTerms {

	public PDPaymentTerms() {
		super(PaymentTerms.class, "PAYMENT_TERMS", () -> new PaymentTerms(0));
	}

	@Override
	protected void fill(PaymentTerms paymentTerms, ResultSet rs) throws SQLException {
		// getInt yields 0 for a NULL DAYS, which reads the same as a zero-day term.
		paymentTerms.setDays(rs.getInt("DAYS"));
	}

	@Override
	public void loadInfo(PaymentTerms paymentTerms) throws ServerArchipelException {
		// Loads through the base class's loadRow, like the other delegates on it.
		loadRow(paymentTerms);
	}
}
