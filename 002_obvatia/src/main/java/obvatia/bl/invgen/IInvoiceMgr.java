package obvatia.bl.invgen;

import obvatia.exceptions.ServerArchipelException;

/**
 * The invoicing manager's remote calls.
 */
public interface IInvoiceMgr {

	/**
	 * Generates the direct invoices of the delivery notes the client's direct-invoice dialog gives (only their IDs
	 * are needed) and returns the run's progress with its summary messages.
	 */
	ProxyPL generateDirectInvoices(InvoiceParametersForDirectInvoiceEUDTO params) throws ServerArchipelException;
}
