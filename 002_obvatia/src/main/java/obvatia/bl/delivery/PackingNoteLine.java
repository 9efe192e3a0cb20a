package obvatia.bl.delivery;

import obvatia.bl.product.Product;

import java.io.Serializable;

/** A line of a delivery note: a quantity of a product. */
public class PackingNoteLine implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Product product;

	private final long quantity;

	public PackingNoteLine(Product product, long quantity) {
		this.product = product;
		this.quantity = quantity;
	}

	public Product getProduct() {
		return product;
	}

	public long getQuantity() {
		return quantity;
	}
}
