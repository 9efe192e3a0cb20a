// Stand-in for the Impinj Octane LLRP extensions (vendor 25882) of the LLRP Toolkit, written from the
// concentrator's calls (RFIDReader).
package org.llrp.ltk.generated.custom.enumerations;

import org.llrp.ltk.types.UnsignedShort;

/**
 * Impinj inventory search mode: 0 Reader_Selected, 1 Single_Target, 2 Dual_Target,
 * 3 Single_Target_With_Suppression.
 * Encoded as an unsigned 16-bit field.
 */
public class ImpinjInventorySearchType extends UnsignedShort {

	public ImpinjInventorySearchType(int value) {
		super(value);
	}
}
