/*
 * Round-trips one packet: a header and then one value of each payload type are pushed, and all are
 * read back in the same order from the raw bytes.
 */
package dorrevel.net;

import org.junit.Test;

import static org.junit.Assert.*;

public class PacketWrapperTest {
	@Test
	public void pushedValuesReadBackFromTheBytes() {
		PacketWrapper out = new PacketWrapper(7, PacketHeader.CT_SERVER, PacketHeader.CMD_REG, 3, PacketHeader.PKT_STATUS_KEY_NOT_EXIST);
		out.pushByte((byte) -2);
		out.pushShort((short) -1234);
		out.pushInt(-56789);
		out.pushLong(0x1234567890ABCDEFL);
		out.pushString("serial-1");
		// The header is followed by 1, 2, 4 and 8 bytes for the numbers, and the 8-character
		// string takes 13 bytes.
		assertEquals(PacketHeader.HEADER_SIZE + 1 + 2 + 4 + 8 + 4 + 9, out.GetLength());

		PacketWrapper in = new PacketWrapper(out.getBytes(), out.GetLength());
		PacketHeader h = new PacketHeader();
		in.popHeader(h);
		// The signature packs four chars into one int, with the first in the lowest byte.
		assertEquals('z' | 'h' << 8 | 'i' << 16 | 'j' << 24, h.signature);
		assertEquals(7, h.seq);
		assertEquals(PacketHeader.CT_SERVER, h.type);
		assertEquals(PacketHeader.CMD_REG, h.cmd);
		assertEquals(3, h.subcmd);
		// len is kept up to date by the pushes, so it equals the total length.
		assertEquals(out.GetLength(), h.len);
		assertEquals(PacketHeader.PKT_STATUS_KEY_NOT_EXIST, h.status);
		assertEquals(-2, in.popByte());
		assertEquals(-1234, in.popShort());
		assertEquals(-56789, in.popInt());
		assertEquals(0x1234567890ABCDEFL, in.popLong());
		assertEquals("serial-1", in.popString());
		// Popping past the end gives an empty string rather than throwing.
		assertEquals("", in.popString());
	}
}
