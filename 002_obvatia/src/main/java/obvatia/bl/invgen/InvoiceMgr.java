package obvatia.bl.invgen;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The invoicing manager: runs the direct-invoice generator for the client's dialog.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class InvoiceMgr extends GenericManager implements IInvoiceMgr {

	private transient IPDPackingNote pdPackingNote;

	private transient IPDBusinessUnit pdBusinessUnit;

	/** Loads the invoice business unit and the delivery notes, then runs the generator in a session of the business unit's plant. */
	@Override
	public ProxyPL generateDirectInvoices(InvoiceParametersForDirectInvoiceEUDTO params) throws ServerArchipelException {
		pdBusinessUnit.load(params.getInvoiceBU());
		List<PersistentObject> deliveryNotes = new ArrayList<PersistentObject>();
		for (PackingNote note : params.getDeliveryNotes()) {
			pdPackingNote.load(note);
			deliveryNotes.add(note);
		}
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(params.getInvoiceBU().getPlant()));
		try {
			return Main.getBean(InvoiceGeneratorDeliveryNoteEU.class).run(deliveryNotes, params);
		} finally {
			AppServer.endNestedSession();
		}
	}
}
