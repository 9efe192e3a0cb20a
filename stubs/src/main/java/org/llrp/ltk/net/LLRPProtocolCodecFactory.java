// Stand-in for the LLRP Toolkit's MINA-based net layer (org.llrp.ltk.net), rebuilt on MINA 2 and written from
// the concentrator's calls (RFIDReader, ABSLLRPConnector).
package org.llrp.ltk.net;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.llrp.ltk.generated.LLRPMessageFactory;
import org.llrp.ltk.generated.custom.messages.IMPINJ_ENABLE_EXTENSIONS_RESPONSE;
import org.llrp.ltk.generated.messages.CUSTOM_MESSAGE;
import org.llrp.ltk.types.LLRPMessage;

/**
 * MINA 2 codec for LLRP's binary encoding. The encoder writes {@link LLRPMessage#encodeBinary()}; the decoder
 * gathers bytes until a whole frame is there (10-byte header: 3 reserved bits, 3 version bits, 10 type bits, the
 * 32-bit length of the whole message, the 32-bit message ID) and turns it into a message through
 * {@link LLRPMessageFactory}, except Impinj's answer to IMPINJ_ENABLE_EXTENSIONS, which becomes an
 * {@link IMPINJ_ENABLE_EXTENSIONS_RESPONSE} so that it answers its request.
 */
public class LLRPProtocolCodecFactory implements ProtocolCodecFactory {

	private static final int HEADER_LENGTH = 10;
	private static final int LENGTH_OFFSET = 2;
	private static final int VENDOR_OFFSET = 10;
	private static final int SUBTYPE_OFFSET = 14;

	private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
			out.write(IoBuffer.wrap(((LLRPMessage) message).encodeBinary()));
		}
	};

	private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
		@Override
		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
			if (in.remaining() < HEADER_LENGTH) {
				return false;
			}
			long length = in.getUnsignedInt(in.position() + LENGTH_OFFSET);
			if (in.remaining() < length) {
				return false;
			}
			byte[] frame = new byte[(int) length];
			in.get(frame);
			out.write(createMessage(frame));
			return true;
		}
	};

	/**
	 * @param encoding the LLRP encoding; 1 (binary) is the one there is
	 */
	public LLRPProtocolCodecFactory(int encoding) {
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}

	private static LLRPMessage createMessage(byte[] frame) throws Exception {
		ByteBuffer bytes = ByteBuffer.wrap(frame);
		int type = bytes.getShort(0) & 0x3FF;
		if (type == CUSTOM_MESSAGE.TYPENUM.intValue() && frame.length > SUBTYPE_OFFSET
				&& (bytes.getInt(VENDOR_OFFSET) & 0xFFFFFFFFL) == IMPINJ_ENABLE_EXTENSIONS_RESPONSE.VENDOR_IDENTIFIER
				&& (frame[SUBTYPE_OFFSET] & 0xFF) == IMPINJ_ENABLE_EXTENSIONS_RESPONSE.MESSAGE_SUBTYPE) {
			return new IMPINJ_ENABLE_EXTENSIONS_RESPONSE(frame);
		}
		return LLRPMessageFactory.createLLRPMessage(frame);
	}
}
