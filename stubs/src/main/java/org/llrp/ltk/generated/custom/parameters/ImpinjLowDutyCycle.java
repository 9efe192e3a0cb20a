// Stand-in for the Impinj Octane LLRP extensions (vendor 25882) of the LLRP Toolkit, written from the
// concentrator's calls (RFIDReader).
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.custom.enumerations.ImpinjLowDutyCycleMode;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Impinj custom parameter (subtype 28) of a C1G2InventoryCommand: low duty cycle, where the reader only pings
 * the field while no tag has been seen for a while. Its data: LowDutyCycleMode (u16), EmptyFieldTimeout (u16,
 * ms), FieldPingInterval (u16, ms).
 */
public class ImpinjLowDutyCycle extends Custom {

	public static final int VENDOR_IDENTIFIER = 25882;
	public static final int PARAMETER_SUBTYPE = 28;

	private ImpinjLowDutyCycleMode lowDutyCycleMode;
	private UnsignedShort emptyFieldTimeout;
	private UnsignedShort fieldPingInterval;

	public ImpinjLowDutyCycle() {
		setVendorIdentifier(new UnsignedInteger(VENDOR_IDENTIFIER));
		setParameterSubtype(new UnsignedInteger(PARAMETER_SUBTYPE));
	}

	public void setLowDutyCycleMode(ImpinjLowDutyCycleMode lowDutyCycleMode) {
		this.lowDutyCycleMode = lowDutyCycleMode;
	}

	public void setEmptyFieldTimeout(UnsignedShort emptyFieldTimeout) {
		this.emptyFieldTimeout = emptyFieldTimeout;
	}

	public void setFieldPingInterval(UnsignedShort fieldPingInterval) {
		this.fieldPingInterval = fieldPingInterval;
	}

	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList fields = new LLRPBitList();
		// An unset field fails here with NullPointerException; the LLRP Toolkit throws
		// MissingParameterException instead.
		fields.append(lowDutyCycleMode.encodeBinary());
		fields.append(emptyFieldTimeout.encodeBinary());
		fields.append(fieldPingInterval.encodeBinary());
		setData(new BytesToEnd_HEX(fields));
		return super.encodeBinarySpecific();
	}
}
