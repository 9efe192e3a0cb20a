package obvatia.bl.invgen.costcenter;

import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.customer.CostCenter;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

/** Keeps the cost-center report lines of an invoice run: one line per cost center and year/week. */
@Service
public class CostCenterReportProcess {

	/** Adds the week's underuse, minimum and delivered quantities to the line of the cost center and year/week, inserting it when there is none. */
	public void insertOrUpdateCostCenterReport_UnderuseWeekly(ArrayList<CostCenterReport> costCenterReportLines,
			CostCenter costCenter, int year, int week, long underuseQty, long minQty, long delQty) {
		CostCenterReport line = null;
		for (CostCenterReport l : costCenterReportLines) {
			if (l.getCostCenter().equals(costCenter) && l.getYear() == year && l.getWeek() == week) {
				line = l;
			}
		}
		if (line == null) {
			line = new CostCenterReport(costCenter, year, week);
			costCenterReportLines.add(line);
		}
		line.add(underuseQty, minQty, delQty);
	}
}
