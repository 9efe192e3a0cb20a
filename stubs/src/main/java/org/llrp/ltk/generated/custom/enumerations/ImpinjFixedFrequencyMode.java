// Stand-in for the Impinj Octane LLRP extensions (vendor 25882) of the LLRP Toolkit, written from the
// concentrator's calls (RFIDReader).
package org.llrp.ltk.generated.custom.enumerations;

import org.llrp.ltk.types.UnsignedShort;

/**
 * Impinj fixed frequency mode: 0 Disabled, 1 Auto_Select, 2 Channel_List.
 * Encoded as an unsigned 16-bit field.
 */
public class ImpinjFixedFrequencyMode extends UnsignedShort {

	public ImpinjFixedFrequencyMode(int value) {
		super(value);
	}
}
