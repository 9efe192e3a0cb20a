package obvatia.bl.billing;

import obvatia.bl.customer.CostCenter;

/** A line of the cost-center report: the underuse, minimum and delivered quantities of a cost center in a year/week. */
public class CostCenterReport {

	private final CostCenter costCenter;

	private final int year;

	private final int week;

	private long underuseQty;

	private long minQty;

	private long delQty;

	public CostCenterReport(CostCenter costCenter, int year, int week) {
		this.costCenter = costCenter;
		this.year = year;
		this.week = week;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public int getYear() {
		return year;
	}

	public int getWeek() {
		return week;
	}

	public long getUnderuseQty() {
		return underuseQty;
	}

	public long getMinQty() {
		return minQty;
	}

	public long getDelQty() {
		return delQty;
	}

	/** Adds the quantities to the line's. */
	public void add(long underuseQty, long minQty, long delQty) {
		this.underuseQty += underuseQty;
		this.minQty += minQty;
		this.delQty += delQty;
	}
}
