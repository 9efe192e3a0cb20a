/*
 * Generates direct invoices for one customer from a list of packing notes, as a subclass of the
 * shared invoice generator. initializeFixedData runs first: it stores the invoice business unit,
 * makes the first note's customer the only input object, sizes the progress bar and opens the log
 * files. doGenerate then loads that customer's data and hands invoice requests to a per-customer
 * generator bean, once for all notes or once per note. endOperations writes the closing summary
 * from counters and an amount kept in the base class.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorDeliveryNoteEU;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Generates direct invoices for a customer from the given delivery notes.
 */
@Scope("prototype")
@Service
public class InvoiceGeneratorDeliveryNoteEU extends AbstractInvoiceGenerator<PersistentObject> {

	private BusinessUnit invoiceBU; // invoice business unit taken from the parameters

	@Override
	protected List<?> collect(PersistentObject po, GlobalCollection name, InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {
		return null;
	}

	@Override
	public void doUpdateStatusOfPersistentObject(PersistentObject obj) throws ServerArchipelException {
		
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initializeFixedData(List<PersistentObject> deliveryNotes,
			InvoiceParametersForGlobalUseDTO param)
			throws ServerArchipelException {

		// The cast requires the parameters to be the direct-invoice EU subtype; any other type
		// throws ClassCastException.
		invoiceBU = ((InvoiceParametersForDirectInvoiceEUDTO)param).getInvoiceBU();

		inputPersistentObjects = new ArrayList<PersistentObject>();

		// Only the first note's customer is read, so the list needs at least one note, since
		// get(0) throws on an empty list. The customers of the other notes are not checked.
		Customer cust = ((PackingNote)deliveryNotes.get(0)).getCustomer();
		inputPersistentObjects.add(cust);
		getProxyPL().setNoOfUnitsBar(deliveryNotes.size());

		try {
			// An IOException from opening the loggers is printed and rethrown as
			// ServerArchipelException with the same message, so setup fails instead of going on
			// without logs.
			initialLogMessages();
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServerArchipelException(e.getMessage());
		}
	}

	/**
	 * Writes the business unit's code and description to the process log. It then opens one logger
	 * for missing prices and one for notes that were not processed, both tied to the dialog code,
	 * debug level and current job id. endOperations later reads their file names.
	 */
	private void initialLogMessages() throws IOException {
		BusinessUnit bu = ((InvoiceParametersForDirectInvoiceEUDTO)invoiceParametersForGlobalUseDTO).getInvoiceBU();
		writeProcessLOG(res.getString("Invoice_Business_Unit") + " " + bu.getCode() + " " + bu.getDescription());

		String dialogCode = invoiceParametersForGlobalUseDTO.getDialogcode();
		int debugLevel = getInvoiceSettingAndModulesReader().getDEBUG_LEVEL();
		logMissingPrices = initializeInvoiceLogger(invoiceParametersForGlobalUseDTO.getCallbackobject(), DIRECT_MISSING_PRICE_FILE_NAME, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
		logNotProcessedNotes = initializeInvoiceLogger(invoiceParametersForGlobalUseDTO.getCallbackobject(), DIRECT_NOT_PROCESSED_FILE_NAME, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
	@Override
	public ArrayList doGenerate(PersistentObject po) throws ServerArchipelException {
		Customer customer = (Customer) po;
		loadCustomerInformation(customer);
		CustomerInvoiceGeneratorDeliveryNoteEU cig =  Main.getBean(CustomerInvoiceGeneratorDeliveryNoteEU.class);
		// The child generator gets this instance as its parent and the global parameters before
		// any generate call.
		cig.setParentAbstractInvoiceGenerator(this);

        // One parameter object is reused for every call, and setParameters refreshes its customer
        // and address fields each time.
        InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
        custParams.setFromDeliveryNote(true);
        custParams.setDirect(true);
        custParams.setCheckFreeOfCharge(false);
        ArrayList<PackingNote> deliveryNotes = ((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).getDeliveryNotes();

        cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
        // Example: with three notes and one invoice for all, there is one generate call and one
        // bar increment. Without that option, there are three calls and three increments.
        if (((InvoiceParametersForDirectInvoiceEUDTO) invoiceParametersForGlobalUseDTO).isOneInvoiceForAll()) {
        	custParams.setInvoiceBU(invoiceBU);
        	custParams.setDeliveryNotes(deliveryNotes);
            setParameters(customer, invoiceBU, custParams);

            cig.doGenerate(customer, invoiceEntities, custParams);
            getProxyPL().incrementBar();
        } else {
            // one invoice per delivery note, using the note's own invoice business unit
            for(Iterator<PackingNote> it = deliveryNotes.iterator(); it.hasNext(); ) {
                // setParameters writes the parameter business unit, so the note's own unit has to
                // be set after it. In the reverse order every note would be billed to the
                // parameter unit.
                setParameters(customer, invoiceBU, custParams);
                PackingNote pn = it.next();
                custParams.setInvoiceBU(pn.getInvoiceBU());
                ArrayList<PackingNote> oneDeliveryNote = new ArrayList<PackingNote>();
                oneDeliveryNote.add(pn);
                custParams.setDeliveryNotes(oneDeliveryNote);
                cig.doGenerate(customer, invoiceEntities, custParams);
                getProxyPL().incrementBar();
            }
        }

		getProxyPL().incrementBar();

		return null;
	}

	/**
	 * Loads customer information, payment terms and customer activities included in invoice.
	 * @param customer 
	 * @throws ServerArchipelException
	 */
	private void loadCustomerInformation(Customer customer) throws ServerArchipelException {
		pdCustomer.loadInfo(customer); // load information for current customer
		pdCustomer.loadCustomerInfoForInvoice(customer);
		// Payment terms are loaded only when the debtor has billing info.
		if(customer.getDebtor().getCustomerBillingInfo() != null) {
			pdPaymentTerms.loadInfo(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms());
		}		
		customer.setAllCustomerActivities(pdCustomerActivities.getAllCustomerActivities(customer.getID()));
	}

	@Override
	protected void initializeFixedDataPersistentObjectDependent(
			PersistentObject obj)
			throws ServerArchipelException {
		
	}

	private void setParameters(Customer customer, BusinessUnit invoiceBU, InvoiceParametersForCustomerDTO custParams) {
		// General information
		custParams.setCustomer(customer);
        // When the customer has its own invoice address, the address and both extra names come
        // from the customer; otherwise all three come from its debtor.
        custParams.setAddress(customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress());
        custParams.setExtraName1(customer.getInvoiceAddress() != null ? customer.getExtraname1() : customer.getDebtor().getExtraname1());
        custParams.setExtraName2(customer.getInvoiceAddress() != null ? customer.getExtraname2() : customer.getDebtor().getExtraname2());
        custParams.setInvoiceBU(invoiceBU);

        // The flag is true only when the emblems-on-sales-note setting equals 1.
        custParams.setParam1Boolean(getInvoiceSettingAndModulesReader().getSettingEmblemsOnSalesNote() == 1);
	}

	/**
	 * Called after all input objects are processed; writes the summary messages.
	 * @param inputParams 
	 * @throws ServerArchipelException
	 */
	@Override
	protected void endOperations(List<PersistentObject> inputParams) throws ServerArchipelException {
		// Each error line is written only when its counter is above zero and names the log file
		// opened in initialLogMessages. The invoice count and the rounded total are always
		// written.
		if (noOfMissingPrices>0) {
			writeErrorLOG(res.getString(" proxyPL_ErrorMessage2")+" "+noOfMissingPrices+" "+res.getString("missing_prices_see_")+
					logMissingPrices.getLogProcessing().getLogFileName() + ">");	
		}
		if (noOfNotProcessedNotes>0) {
			writeErrorLOG(res.getString(" proxyPL_ErrorMessage2")+" "+noOfNotProcessedNotes+" "+res.getString("not_processed_notes")+
					logNotProcessedNotes.getLogProcessing().getLogFileName() + ">");	
		}
		writeMessage(res.getString("Number_of_invoices")+" "+noOfInvoicesGenerated);		
		writeMessage(res.getString("Total_invoice_amount")+" "+ABSUtil.round(generatedAmount,7));	
	}
}
