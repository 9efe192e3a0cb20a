/*
 * An immutable invoice line that keeps its delivery note, product, quantity and price. Its amount
 * is computed on every call, not stored.
 */
package obvatia.bl.billing;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.product.Product;

import java.io.Serializable;

/** A line of an invoice: a quantity of a product from a delivery note at a price. */
public class InvoiceLine implements Serializable {

	private static final long serialVersionUID = 1L;

	private final PackingNote packingNote;

	private final Product product;

	private final long quantity;

	private final double price;

	public InvoiceLine(PackingNote packingNote, Product product, long quantity, double price) {
		this.packingNote = packingNote;
		this.product = product;
		this.quantity = quantity;
		this.price = price;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public Product getProduct() {
		return product;
	}

	public long getQuantity() {
		return quantity;
	}

	public double getPrice() {
		return price;
	}

	/**
	 * The long quantity is widened to double before the multiplication: 4 × 1.25 gives 5.0. A
	 * negative quantity gives a negative amount.
	 */
	public double getAmount() {
		return quantity * price;
	}
}
