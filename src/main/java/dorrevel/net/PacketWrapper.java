/*
 * Builds and parses packets that start with the 28-byte PacketHeader layout, followed by
 * little-endian fields. The outgoing constructor allocates MAX_PACKET_LEN bytes and writes the
 * header. Each later push appends at m_writePos and rewrites the header len at LEN_POS, so len
 * always equals the bytes written. The incoming constructor copies a received buffer, and the pop
 * methods read from offset 0 in the same order the fields were pushed. Only popString checks
 * bounds.
 */
package dorrevel.net;

import java.io.UnsupportedEncodingException;

public class PacketWrapper {
	private byte[] m_packetBuf;
	private int m_writePos = 0;
	private int m_readPos = 0;
	
	PacketWrapper(int dwSeq, int dwType, int dwCmd, int dwSubCmd, int dwStatus)
	{
		m_packetBuf = new byte[PacketHeader.MAX_PACKET_LEN];
		m_readPos = 0;
		m_writePos = 0;
		
		pushHeader(dwSeq, dwType, dwCmd, dwSubCmd, dwStatus);
	}
	
	PacketWrapper(final byte[] buf, int bufLen)
	{
		// The clone keeps later changes to the caller's array out of this packet. bufLen becomes
		// the limit that popString checks against.
		m_packetBuf = buf.clone();
		m_readPos = 0;
		m_writePos = bufLen;
	}

	byte[] getBytes()
	{
		// Returns the whole backing array, so for an outgoing packet only the first GetLength
		// bytes are meaningful.
		return m_packetBuf;
	}
	public int GetLength()
	{
		return m_writePos;
	}
	
	public byte popByte()
	{
		return m_packetBuf[m_readPos++];
	}
	public short popShort()
	{
		byte byte0 = m_packetBuf[m_readPos++];
		byte byte1 = m_packetBuf[m_readPos++];      
        
        // Little-endian: bytes 0x34, 0x12 give 0x1234. Masking the low byte stops sign extension,
        // and the high byte carries the sign.
        return (short)((byte1 << 8) + (byte0 & 0xFF));
	}
	public int popInt()
	{       
		byte byte0 = m_packetBuf[m_readPos++];
		byte byte1 = m_packetBuf[m_readPos++];
		byte byte2 = m_packetBuf[m_readPos++];
		byte byte3 = m_packetBuf[m_readPos++];
        
        // Bytes 0x1C, 0, 0, 0 give 28.
        return (byte3 << 24) + ((byte2 & 0xFF) << 16) + ((byte1 & 0xFF) << 8) + (byte0 & 0xFF);
	}
	public long popLong()
	{
		int i = popInt();
		int j = popInt();
		
		// The low word comes first. It is masked so its sign bit does not spread into the high
		// half.
		return ((long)j << 32) | (i & 0xFFFFFFFFL);
	}
	public String popString()
	{
		String str = ""; 
		int len = popInt();
		// The length includes the zero terminator written by pushString, so the loop copies len -
		// 1 bytes and then skips len. Example: "ab" is stored as 3, 'a', 'b', 0, which pops back
		// as "ab" with the position advanced by 7.
		int avail = Math.min(m_writePos, m_packetBuf.length) - m_readPos;
		if ( len > 0 && len <= avail )
		{
			for ( int i = 0; i < len-1; i++ )
			{
				str = str + (char)m_packetBuf[m_readPos+i];
			}
			m_readPos += len;
		}
		else
		{
			// For a non-positive length or one past the written data, this moves back over the 4
			// length bytes, leaving the position unchanged, and returns "".
			m_readPos -= 4;
		}
		return str;		
	}	
	
	public void pushByte(byte b)
	{
		m_packetBuf[m_writePos++] = b;	
		// Every push refreshes the header length. The positional pushInt overwrite does not move
		// m_writePos.
		pushInt(PacketHeader.LEN_POS, m_writePos);
	}
	public void pushShort(short s)
	{
		m_packetBuf[m_writePos++] = (byte)(s & 0x000000FF);
		m_packetBuf[m_writePos++] = (byte)(s >> 8);
		pushInt(PacketHeader.LEN_POS, m_writePos);
	}
	/**
	 * Writes at an absolute offset without touching m_writePos. Only LEN_POS is passed in this
	 * class.
	 */
	public void pushInt(int pos, int i)
	{
		m_packetBuf[pos] = (byte)(i & 0x000000FF);
		m_packetBuf[++pos] = (byte)((i >> 8) & 0x000000FF);
		m_packetBuf[++pos] = (byte)((i >> 16) & 0x000000FF);
		m_packetBuf[++pos] = (byte)(i >> 24);		
	}
	public void pushInt(int i)
	{
		m_packetBuf[m_writePos++] = (byte)(i & 0x000000FF);
		m_packetBuf[m_writePos++] = (byte)((i >> 8) & 0x000000FF);
		m_packetBuf[m_writePos++] = (byte)((i >> 16) & 0x000000FF);
		m_packetBuf[m_writePos++] = (byte)(i >> 24);
		pushInt(PacketHeader.LEN_POS, m_writePos);		
	}
	
	public void pushLong(long l)
	{
		pushInt((int)l);
		pushInt((int)(l >> 32));
		
		// Each pushInt above has already updated len, so this call repeats the same value.
		pushInt(PacketHeader.LEN_POS, m_writePos);
	}
	
	public void pushString(String s)
	{
		try {
			// Encodes as GB2312. If that charset is unsupported, the exception is printed and
			// nothing is appended.
			byte[] bytes = s.getBytes("gb2312");
			pushInt(bytes.length+1);
			for ( int i = 0; i < bytes.length; i++ )
			{
				pushByte(bytes[i]);
			}
			pushByte((byte)0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void pushHeader(int dwSeq, int dwType, int dwCmd, int dwSubCmd, int dwStatus)
	{
		pushByte((byte)'z');
		pushByte((byte)'h');
		pushByte((byte)'i');
		pushByte((byte)'j');
		
		pushInt(dwSeq);
		pushInt(dwType);
		pushInt(dwCmd);
		pushInt(dwSubCmd);
		// This writes 28 into len, but the refresh inside pushInt at once overwrites it with 24,
		// the write position. The status push then moves it to 28 = HEADER_SIZE, so a header alone
		// reports 28 bytes.
		pushInt(PacketHeader.HEADER_SIZE);
		pushInt(dwStatus);
	}
	
	public void popHeader(PacketHeader h)
	{
		// The fields are read in the same order pushHeader writes them, so this must be the first
		// pop on a new incoming packet.
		h.signature = popInt();
		h.seq = popInt();
		h.type = popInt();
		h.cmd = popInt();
		h.subcmd = popInt();
		h.len = popInt();
		h.status = popInt();
	}
}
