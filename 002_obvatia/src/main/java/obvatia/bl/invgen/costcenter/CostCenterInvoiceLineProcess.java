package obvatia.bl.invgen.costcenter;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.util.ABSUtil;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

/** Keeps the invoice lines of an invoice run: one line per cost center, adding up quantities and amounts. */
@Service
public class CostCenterInvoiceLineProcess {

	/** Adds the quantity to the line of the cost center, inserting it when there is none. */
	public void insertOrUpdateCostCenterInvoice(ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines,
			CostCenter costCenter, long quantity) {
		insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity, 0, false);
	}

	/**
	 * Adds the quantity and the amount (rounded to cents when roundAmount) to the line of the cost center,
	 * inserting it when there is none.
	 */
	public void insertOrUpdateCostCenterInvoice(ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines,
			CostCenter costCenter, long quantity, double amount, boolean roundAmount) {
		CostCenterInvoiceLine line = null;
		for (CostCenterInvoiceLine l : costCenterInvoiceLines) {
			if (l.getCostCenter().equals(costCenter)) {
				line = l;
			}
		}
		if (line == null) {
			line = new CostCenterInvoiceLine(costCenter);
			costCenterInvoiceLines.add(line);
		}
		line.add(quantity, roundAmount ? ABSUtil.round(amount, 2) : amount);
	}
}
