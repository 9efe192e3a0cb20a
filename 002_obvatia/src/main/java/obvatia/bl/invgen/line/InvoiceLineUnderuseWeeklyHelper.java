/*
 * Turns weekly underuse quantities for one cost center into weekly report lines and invoice lines.
 * The public method fetches the two process beans into fields, then picks a strategy. Method 5
 * writes each week's own quantity, clamped at zero. Any other method spreads a total over the
 * weeks by each week's share of positive quantities, and the last week takes the remainder. Week
 * keys hold year*100+week, which is why every write splits them with /100 and %100.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class InvoiceLineUnderuseWeeklyHelper {
	
	/**
	 * Filled from Main.getBean at the start of each calculateUnderuseWeekly call, so the private
	 * methods may only run after that point.
	 */
	CostCenterReportProcess ccrp;
	CostCenterInvoiceLineProcess ccil;
	
	public void calculateUnderuseWeekly(double price, double discount, Map<Long, Long> rentQtyPerYearWeek, Map<Long, Long> minQtysPerYearWeek, 
			Map<Long, Long> delQtysPerYearWeek, long underuseTotalAmt, long lastYearWeek, CostCenter firstCostCenter, 
			ArrayList<CostCenterReport> costCenterReportLines, ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines, int underuseMethod) {
		
		ccrp = Main.getBean(CostCenterReportProcess.class);
		ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		
		// Metodo 5: cantidades semanales sin acumular
		if (underuseMethod == 5) 
			calculateUnderuseWeeklyNotAccumulated(rentQtyPerYearWeek, minQtysPerYearWeek, delQtysPerYearWeek, firstCostCenter, costCenterReportLines, costCenterInvoiceLines);
		else 
			calculateUnderuseWeeklyAcumulated(price, discount, rentQtyPerYearWeek, minQtysPerYearWeek, 
					delQtysPerYearWeek, underuseTotalAmt, lastYearWeek, firstCostCenter, costCenterReportLines, costCenterInvoiceLines);
	}

	/**
	 * Writes one report line and one invoice update for each key of rentQtyPerYearWeek. A week
	 * that appears only in the minimum or delivery maps gets no line.
	 */
	private void calculateUnderuseWeeklyNotAccumulated(Map<Long, Long> rentQtyPerYearWeek, Map<Long, Long> minQtysPerYearWeek, 
			Map<Long, Long> delQtysPerYearWeek, CostCenter firstCostCenter, ArrayList<CostCenterReport> costCenterReportLines, 
			ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines) {
		// SE CONSIDERA LA CANTIDAD SEMANAL SIN ACUMULACION ALGUNA
		Iterator<Long> itCC = rentQtyPerYearWeek.keySet().iterator();
		while (itCC.hasNext()) {
			Long yearWeek = itCC.next();
			long underuseQtyPerWeek = rentQtyPerYearWeek.get(yearWeek);
			// Negative weekly quantities are billed as zero; there is no carry-over between weeks.
			if (underuseQtyPerWeek <= 0)
				underuseQtyPerWeek=0;
			
			// A missing minimum or delivery entry counts as 0 rather than raising an unboxing
			// error.
			long minQtyPerWeek = 0;
			if (minQtysPerYearWeek.get(yearWeek) != null) {
				minQtyPerWeek = minQtysPerYearWeek.get(yearWeek);
			}
			long delQtyPerWeek = 0;
			if (delQtysPerYearWeek.get(yearWeek) != null) {
				delQtyPerWeek = delQtysPerYearWeek.get(yearWeek);
			}
			// For example, key 202405 splits into year 2024 and week 5.
			ccrp.insertOrUpdateCostCenterReport_UnderuseWeekly(costCenterReportLines, firstCostCenter, 
					(int)(yearWeek / 100), (int)(yearWeek % 100), 
					underuseQtyPerWeek, minQtyPerWeek, delQtyPerWeek);
			
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, underuseQtyPerWeek);
		}
	}

	/**
	 * Rounds each non-last week on its own, then gives the last week whatever remains, so the
	 * weekly quantities always add up to underuseTotalAmt.
	 */
	private void calculateUnderuseWeeklyAcumulated(double price, double discount, Map<Long, Long> rentQtyPerYearWeek, Map<Long, Long> minQtysPerYearWeek, 
			Map<Long, Long> delQtysPerYearWeek, long underuseTotalAmt, long lastYearWeek, CostCenter firstCostCenter, ArrayList<CostCenterReport> costCenterReportLines, 
			ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines) {
		// El underuse total se reparte entre las semanas; la ultima semana recibe el resto
		
		// A. Sumamos las cantidades positivas de todas las semanas
		// Las Underuse Totals no deben ser ni tan grandes ni tan pequenas para manejar todo en LONGs
		long underusePositiveAmt = 0;
		// The positive sum includes the last week, so the last week's share is what the remainder
		// gives it.
		Iterator<Long>itR = rentQtyPerYearWeek.keySet().iterator();
		while (itR.hasNext()) {
			Long yearWeek = itR.next();
			long underuseQtyPerWeek = rentQtyPerYearWeek.get(yearWeek);
			if (underuseQtyPerWeek > 0)
				underusePositiveAmt += underuseQtyPerWeek;
		}
		
		// B. prorrateamos el underuseTotalAmt segun calculado en paso A
		long qtyAlreadyBilled = 0;
		Iterator<Long> itCC = rentQtyPerYearWeek.keySet().iterator();
		
		while (itCC.hasNext()) {
			// yearWeek is unboxed before the comparison with lastYearWeek, so values are compared,
			// not references.
			Long yearWeek = itCC.next();
			// No procesar la Ultima Semana
			if (yearWeek == lastYearWeek) 
				continue;
			// Example: total 10, weeks 202401=3, 202402=1, last 202403=2 gives a positive sum of
			// 6. Week 1 gets round(30/6)=5 and week 2 gets round(10/6)=2, so 7 is billed and the
			// last week gets 3.
			long underuseQtyPerWeek = rentQtyPerYearWeek.get(yearWeek);
			
			// *** UNDERUSE PRORRATEADO ***
			underuseQtyPerWeek =  Math.round((double)(underuseQtyPerWeek * underuseTotalAmt) / underusePositiveAmt);  //redondear al entero mas cercano

			// A clamp after rounding means negative weeks add nothing to qtyAlreadyBilled, and
			// their share moves to the last week.
			if (underuseQtyPerWeek <= 0)
				underuseQtyPerWeek=0;
			
			qtyAlreadyBilled += underuseQtyPerWeek;
			
			// C. Escribimos la linea
			long minQtyPerWeek = 0;
			if (minQtysPerYearWeek.get(yearWeek) != null)
				minQtyPerWeek = minQtysPerYearWeek.get(yearWeek);
			long delQtyPerWeek = 0;
			if (delQtysPerYearWeek.get(yearWeek) != null)
				delQtyPerWeek = delQtysPerYearWeek.get(yearWeek);
			ccrp.insertOrUpdateCostCenterReport_UnderuseWeekly(costCenterReportLines, firstCostCenter,
					(int)(yearWeek / 100), (int)(yearWeek % 100), 
					underuseQtyPerWeek, minQtyPerWeek, delQtyPerWeek);
			
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, underuseQtyPerWeek);
		}
		
		// D. Escribir la ultima linea
		long underuseQtyPerLastWeek = underuseTotalAmt - qtyAlreadyBilled;
		// Procesar la Ultima Semana
		long minQtyPerLastWeek = 0;
		if (minQtysPerYearWeek.get(lastYearWeek) != null)
			minQtyPerLastWeek = minQtysPerYearWeek.get(lastYearWeek);
		long delQtyPerYearWeek = 0;
		if (delQtysPerYearWeek.get(lastYearWeek) != null)
			delQtyPerYearWeek = delQtysPerYearWeek.get(lastYearWeek);
		ccrp.insertOrUpdateCostCenterReport_UnderuseWeekly(costCenterReportLines, firstCostCenter,
				(int)(lastYearWeek / 100), (int)(lastYearWeek % 100), 
				underuseQtyPerLastWeek, minQtyPerLastWeek, delQtyPerYearWeek);
		
		// Only the last-week invoice call carries a money amount, and it prices the whole total.
		// Example: total 10, price 2.5, discount 20 gives 10*2.5*80/100=20.0.
		double notRoundAmount = 0.00;
		// -999: precio no establecido
		if (price != -999.0)
			notRoundAmount = (underuseTotalAmt * price * (100 -discount)) / 100.00;
		ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, underuseQtyPerLastWeek, notRoundAmount, false);    			    				
		
	}	
}
