// Stand-in for the Impinj Octane LLRP extensions (vendor 25882) of the LLRP Toolkit, written from the
// concentrator's calls (RFIDReader).
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.custom.enumerations.ImpinjInventorySearchType;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;

/**
 * Impinj custom parameter (subtype 23) of a C1G2InventoryCommand choosing the inventory search mode (single or
 * dual target, ...). Its data: InventorySearchMode (u16).
 */
public class ImpinjInventorySearchMode extends Custom {

	public static final int VENDOR_IDENTIFIER = 25882;
	public static final int PARAMETER_SUBTYPE = 23;

	private ImpinjInventorySearchType inventorySearchMode;

	public ImpinjInventorySearchMode() {
		setVendorIdentifier(new UnsignedInteger(VENDOR_IDENTIFIER));
		setParameterSubtype(new UnsignedInteger(PARAMETER_SUBTYPE));
	}

	public void setInventorySearchMode(ImpinjInventorySearchType inventorySearchMode) {
		this.inventorySearchMode = inventorySearchMode;
	}

	@Override
	public LLRPBitList encodeBinarySpecific() {
		// Unset, this throws NullPointerException; the LLRP Toolkit throws
		// MissingParameterException.
		setData(new BytesToEnd_HEX(inventorySearchMode.encodeBinary()));
		return super.encodeBinarySpecific();
	}
}
