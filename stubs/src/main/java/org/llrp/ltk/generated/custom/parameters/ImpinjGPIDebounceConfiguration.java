// Stand-in for the Impinj Octane LLRP extensions (vendor 25882) of the LLRP Toolkit, written from the
// concentrator's calls (RFIDReader).
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Impinj custom parameter (subtype 36) of SET_READER_CONFIG: the debounce time of one GPI port. Its data:
 * GPIPortNum (u16), GPIDebounceTimerMSec (u32).
 */
public class ImpinjGPIDebounceConfiguration extends Custom {

	public static final int VENDOR_IDENTIFIER = 25882;
	public static final int PARAMETER_SUBTYPE = 36;

	private UnsignedShort gpiPortNum;
	private UnsignedInteger gpiDebounceTimerMSec;

	public ImpinjGPIDebounceConfiguration() {
		setVendorIdentifier(new UnsignedInteger(VENDOR_IDENTIFIER));
		setParameterSubtype(new UnsignedInteger(PARAMETER_SUBTYPE));
	}

	public void setGPIPortNum(UnsignedShort gpiPortNum) {
		this.gpiPortNum = gpiPortNum;
	}

	public void setGPIDebounceTimerMSec(UnsignedInteger gpiDebounceTimerMSec) {
		this.gpiDebounceTimerMSec = gpiDebounceTimerMSec;
	}

	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList fields = new LLRPBitList();
		// An unset field fails with NullPointerException; the LLRP Toolkit throws
		// MissingParameterException.
		fields.append(gpiPortNum.encodeBinary());
		fields.append(gpiDebounceTimerMSec.encodeBinary());
		setData(new BytesToEnd_HEX(fields));
		return super.encodeBinarySpecific();
	}
}
