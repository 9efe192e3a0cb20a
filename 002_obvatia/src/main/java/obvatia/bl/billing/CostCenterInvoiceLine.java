package obvatia.bl.billing;

import obvatia.bl.customer.CostCenter;

/** An invoice line of a cost center: its quantity and amount. */
public class CostCenterInvoiceLine {

	private final CostCenter costCenter;

	private long quantity;

	private double amount;

	public CostCenterInvoiceLine(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public long getQuantity() {
		return quantity;
	}

	public double getAmount() {
		return amount;
	}

	/** Adds the quantity and the amount to the line's. */
	public void add(long quantity, double amount) {
		this.quantity += quantity;
		this.amount += amount;
	}
}
