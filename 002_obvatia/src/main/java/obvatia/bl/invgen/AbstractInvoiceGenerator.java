package obvatia.bl.invgen;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Invoice;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.aop.framework.AopContext;

/**
 * Base of the invoice generators (prototype beans, one per run). {@link #run} reads the plant's settings, opens the
 * run's log, lets the subclass turn the input objects into the objects to invoice ({@link #initializeFixedData}),
 * generates each of them through the bean's proxy (so that its transaction annotation holds) and ends with the
 * subclass's summary ({@link #endOperations}). The session caches the {@link CacheManager#PROC_INVOICE_JOB}
 * classes while the run lasts. The run's logs lie under the server's log folder; progress and the messages for
 * the user go to {@link #getProxyPL()}.
 */
public abstract class AbstractInvoiceGenerator<T extends PersistentObject> {

	protected static final String DIRECT_MISSING_PRICE_FILE_NAME = "DirectInvoiceMissingPrices";

	protected static final String DIRECT_NOT_PROCESSED_FILE_NAME = "DirectInvoiceNotProcessedNotes";

	private static final String INVOICE_LOG_FILE_NAME = "InvoiceRun";

	protected ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceGenerator_Res");

	protected List<T> inputPersistentObjects;

	protected InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO;

	protected InvoiceLogger invoiceLog;

	protected InvoiceLogger logMissingPrices;

	protected InvoiceLogger logNotProcessedNotes;

	protected int noOfMissingPrices;

	protected int noOfNotProcessedNotes;

	protected int noOfInvoicesGenerated;

	protected double generatedAmount;

	protected ArrayList<Invoice> invoiceEntities = new ArrayList<Invoice>();

	protected transient IPDCustomer pdCustomer;

	protected transient IPDPaymentTerms pdPaymentTerms;

	protected transient IPDCustomerActivities pdCustomerActivities;

	private final ProxyPL proxyPL = new ProxyPL();

	private InvoiceSettingAndModulesReader invoiceSettingAndModulesReader;

	/**
	 * Runs the generator on the input objects in the current session, which must be one of the plant the run
	 * works for; call it on the bean. The run's job ID is its start time.
	 *
	 * @return the run's progress with the messages for the user
	 */
	@SuppressWarnings("unchecked")
	public ProxyPL run(List<T> inputObjects, InvoiceParametersForGlobalUseDTO params) throws ServerArchipelException {
		AbstractInvoiceGenerator<T> self = (AbstractInvoiceGenerator<T>) AopContext.currentProxy();
		CacheManager cacheManager = AppServer.getCurrentSession().getCacheManager();
		cacheManager.setCacheableObjects(CacheManager.PROC_INVOICE_JOB);
		cacheManager.setEnabled(true);
		try {
			invoiceParametersForGlobalUseDTO = params;
			invoiceSettingAndModulesReader = new InvoiceSettingAndModulesReader(AppServer.getCurrentSession().getPlant().getID());
			invoiceLog = initializeInvoiceLogger(params.getCallbackobject(), INVOICE_LOG_FILE_NAME, params.getDialogcode(),
					invoiceSettingAndModulesReader.getDEBUG_LEVEL(), System.currentTimeMillis());
			inputPersistentObjects = inputObjects;
			initializeFixedData(inputObjects, params);
			for (T po : inputPersistentObjects) {
				initializeFixedDataPersistentObjectDependent(po);
				self.doGenerate(po);
				self.doUpdateStatusOfPersistentObject(po);
			}
			endOperations(inputObjects);
			return proxyPL;
		} catch (IOException e) {
			throw new ServerArchipelException("The invoice run's log cannot be written", e.getMessage());
		} finally {
			cacheManager.removeCacheableObjects(CacheManager.PROC_INVOICE_JOB);
			cacheManager.clear();
		}
	}

	/** Turns the run's input objects into inputPersistentObjects, the objects generated one by one. */
	protected abstract void initializeFixedData(List<T> inputObjects, InvoiceParametersForGlobalUseDTO param)
			throws ServerArchipelException;

	protected abstract void initializeFixedDataPersistentObjectDependent(T obj) throws ServerArchipelException;

	/** Generates the invoices of one object. */
	public abstract ArrayList<?> doGenerate(T po) throws ServerArchipelException;

	public abstract void doUpdateStatusOfPersistentObject(T obj) throws ServerArchipelException;

	/** The objects of a global collection for the object. */
	protected abstract List<?> collect(T po, GlobalCollection name,
			InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException;

	/** Called once all objects are generated, with the run's input objects. */
	protected abstract void endOperations(List<T> inputParams) throws ServerArchipelException;

	public ProxyPL getProxyPL() {
		return proxyPL;
	}

	protected InvoiceSettingAndModulesReader getInvoiceSettingAndModulesReader() {
		return invoiceSettingAndModulesReader;
	}

	/**
	 * A new log of this run. The lines are not levelled and there is no client callback over the remote bridge,
	 * so the callback object and the debug level do not change what is written.
	 */
	protected InvoiceLogger initializeInvoiceLogger(Object callbackObject, String fileName, String dialogCode,
			int debugLevel, long absLogProcessJobID) throws IOException {
		return new InvoiceLogger(fileName, dialogCode, absLogProcessJobID);
	}

	/** Writes the line to the run's log. */
	protected void writeProcessLOG(String message) {
		invoiceLog.getLogProcessing().addMessageLine(message);
	}

	/** Writes the error to the run's log and the server's log, and shows it to the user. */
	protected void writeErrorLOG(String message) {
		writeMessage(message);
		ExceptionHandlerServer.addToLog(message, 3);
	}

	/** Writes the line to the run's log and shows it to the user. */
	protected void writeMessage(String message) {
		writeProcessLOG(message);
		proxyPL.addMessage(message);
	}

	/** Counts a line without a price and writes it to the missing-price log. */
	public void addMissingPrice(String message) {
		noOfMissingPrices++;
		logMissingPrices.getLogProcessing().addMessageLine(message);
	}

	/** Counts a delivery note that cannot be invoiced and writes it to the not-processed log. */
	public void addNotProcessedNote(String message) {
		noOfNotProcessedNotes++;
		logNotProcessedNotes.getLogProcessing().addMessageLine(message);
	}

	/** Counts a generated invoice and adds its amount to the run's. */
	public void addGeneratedInvoice(Invoice invoice) {
		noOfInvoicesGenerated++;
		generatedAmount += invoice.getAmount();
	}
}
