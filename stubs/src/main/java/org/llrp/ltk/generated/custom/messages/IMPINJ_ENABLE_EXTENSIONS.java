// Stand-in for the Impinj Octane LLRP extensions (vendor 25882) of the LLRP Toolkit, written from the
// concentrator's calls (RFIDReader).
package org.llrp.ltk.generated.custom.messages;

import org.llrp.ltk.generated.messages.CUSTOM_MESSAGE;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;

/**
 * Impinj custom message (subtype 21) that switches on the Impinj extensions of a reader's LLRP interface. Its
 * data: Reserved (u32, 0). The reader answers with {@link IMPINJ_ENABLE_EXTENSIONS_RESPONSE}.
 */
public class IMPINJ_ENABLE_EXTENSIONS extends CUSTOM_MESSAGE {

	public static final int VENDOR_IDENTIFIER = 25882;
	public static final int MESSAGE_SUBTYPE = 21;

	public IMPINJ_ENABLE_EXTENSIONS() {
		setVendorIdentifier(new UnsignedInteger(VENDOR_IDENTIFIER));
		setMessageSubtype(new UnsignedByte(MESSAGE_SUBTYPE));
		setData(new BytesToEnd_HEX(new UnsignedInteger(0).encodeBinary()));
	}

	@Override
	public String getResponseType() {
		return IMPINJ_ENABLE_EXTENSIONS_RESPONSE.NAME;
	}
}
