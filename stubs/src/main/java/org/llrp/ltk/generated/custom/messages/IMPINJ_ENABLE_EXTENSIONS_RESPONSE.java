// Stand-in for the Impinj Octane LLRP extensions (vendor 25882) of the LLRP Toolkit, written from the
// concentrator's calls (RFIDReader).
package org.llrp.ltk.generated.custom.messages;

import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.generated.messages.CUSTOM_MESSAGE;
import org.llrp.ltk.generated.parameters.LLRPStatus;

/**
 * Impinj custom message (subtype 22): the reader's answer to {@link IMPINJ_ENABLE_EXTENSIONS}. Its data is one
 * LLRPStatus parameter. The binary codec builds it from the received frame.
 */
public class IMPINJ_ENABLE_EXTENSIONS_RESPONSE extends CUSTOM_MESSAGE {

	public static final String NAME = "IMPINJ_ENABLE_EXTENSIONS_RESPONSE";
	public static final int VENDOR_IDENTIFIER = 25882;
	public static final int MESSAGE_SUBTYPE = 22;

	public IMPINJ_ENABLE_EXTENSIONS_RESPONSE(byte[] frame) throws InvalidLLRPMessageException {
		super(frame);
	}

	public LLRPStatus getLLRPStatus() {
		return new LLRPStatus(getData().encodeBinary());
	}

	@Override
	public String getName() {
		return NAME;
	}
}
