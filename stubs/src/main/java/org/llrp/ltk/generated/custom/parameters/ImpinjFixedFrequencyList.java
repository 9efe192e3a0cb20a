// Stand-in for the Impinj Octane LLRP extensions (vendor 25882) of the LLRP Toolkit, written from the
// concentrator's calls (RFIDReader).
package org.llrp.ltk.generated.custom.parameters;

import org.llrp.ltk.generated.custom.enumerations.ImpinjFixedFrequencyMode;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;
import org.llrp.ltk.types.UnsignedShortArray;

/**
 * Impinj custom parameter (subtype 26) of a C1G2InventoryCommand restricting the reader to fixed frequencies:
 * off, chosen by the reader, or the channels listed. Its data: FixedFrequencyMode (u16), Reserved (u16, 0),
 * ChannelList (u16 count, then the 1-based channel indexes as u16).
 */
public class ImpinjFixedFrequencyList extends Custom {

	public static final int VENDOR_IDENTIFIER = 25882;
	public static final int PARAMETER_SUBTYPE = 26;

	private ImpinjFixedFrequencyMode fixedFrequencyMode;
	private UnsignedShortArray channelList;

	public ImpinjFixedFrequencyList() {
		setVendorIdentifier(new UnsignedInteger(VENDOR_IDENTIFIER));
		setParameterSubtype(new UnsignedInteger(PARAMETER_SUBTYPE));
	}

	public void setFixedFrequencyMode(ImpinjFixedFrequencyMode fixedFrequencyMode) {
		this.fixedFrequencyMode = fixedFrequencyMode;
	}

	public void setChannelList(UnsignedShortArray channelList) {
		this.channelList = channelList;
	}

	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList fields = new LLRPBitList();
		// An unset field fails here with NullPointerException; the LLRP Toolkit throws
		// MissingParameterException instead.
		fields.append(fixedFrequencyMode.encodeBinary());
		fields.append(new UnsignedShort(0).encodeBinary());
		fields.append(channelList.encodeBinary());
		setData(new BytesToEnd_HEX(fields));
		return super.encodeBinarySpecific();
	}
}
