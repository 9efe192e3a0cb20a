/*
 * Holds a product's code beside its persistent ID; invoice runs print the code in missing-price
 * messages.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/** A product, known by its code. */
public class Product extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;

	public Product(long ID) {
		super(ID);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
