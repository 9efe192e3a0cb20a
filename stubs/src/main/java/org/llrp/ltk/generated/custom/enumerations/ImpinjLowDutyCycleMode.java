// Stand-in for the Impinj Octane LLRP extensions (vendor 25882) of the LLRP Toolkit, written from the
// concentrator's calls (RFIDReader).
package org.llrp.ltk.generated.custom.enumerations;

import org.llrp.ltk.types.UnsignedShort;

/**
 * Impinj low duty cycle mode: 0 Disabled, 1 Enabled.
 * Encoded as an unsigned 16-bit field.
 */
public class ImpinjLowDutyCycleMode extends UnsignedShort {

	public ImpinjLowDutyCycleMode(int value) {
		super(value);
	}
}
