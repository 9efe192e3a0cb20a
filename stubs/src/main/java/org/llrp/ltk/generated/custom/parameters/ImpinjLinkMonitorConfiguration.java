// Stand-in for the Impinj Octane LLRP extensions (vendor 25882) of the LLRP Toolkit, written from the
// concentrator's calls (RFIDReader).
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.custom.enumerations.ImpinjLinkMonitorMode;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Impinj custom parameter (subtype 38) of SET_READER_CONFIG: the reader drops the connection after this many
 * KEEPALIVEs without KEEPALIVE_ACK. Its data: LinkMonitorMode (u16), LinkDownThreshold (u16).
 */
public class ImpinjLinkMonitorConfiguration extends Custom {

	public static final int VENDOR_IDENTIFIER = 25882;
	public static final int PARAMETER_SUBTYPE = 38;

	private ImpinjLinkMonitorMode linkMonitorMode;
	private UnsignedShort linkDownThreshold;

	public ImpinjLinkMonitorConfiguration() {
		setVendorIdentifier(new UnsignedInteger(VENDOR_IDENTIFIER));
		setParameterSubtype(new UnsignedInteger(PARAMETER_SUBTYPE));
	}

	public void setLinkMonitorMode(ImpinjLinkMonitorMode linkMonitorMode) {
		this.linkMonitorMode = linkMonitorMode;
	}

	public void setLinkDownThreshold(UnsignedShort linkDownThreshold) {
		this.linkDownThreshold = linkDownThreshold;
	}

	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList fields = new LLRPBitList();
		// An unset field fails with NullPointerException; the LLRP Toolkit throws
		// MissingParameterException.
		fields.append(linkMonitorMode.encodeBinary());
		fields.append(linkDownThreshold.encodeBinary());
		setData(new BytesToEnd_HEX(fields));
		return super.encodeBinarySpecific();
	}
}
