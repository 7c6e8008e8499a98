/*
 * Holds the seven 32-bit header fields that PacketWrapper reads and writes in little-endian order:
 * signature, seq, type, cmd, subcmd, len, status. It also holds the size limit, the command codes
 * and the status codes shared with the packet code.
 */
package dorrevel.net;

public class PacketHeader {
	int signature;
	int seq;
	int type;
	int cmd;
	int subcmd;
	int len;
	int status;
	
	static public final int CT_CLIENT = 0;
	static public final int CT_SERVER = 1;
	
	/**
	 * 65536 bytes, the size of the buffer PacketWrapper allocates for outgoing packets.
	 */
	static public final int MAX_PACKET_LEN = 1024*64;
	/**
	 * Seven 4-byte fields give 28 bytes.
	 */
	static public final int HEADER_SIZE = 4+4+4+4+4+4+4;
	/**
	 * The offset of len: five 4-byte fields come before it, so 5 × 4 = 20.
	 */
	static public final int LEN_POS = 20;
	
	static public final int CMD_REG = 0;
	static public final int CMD_SAVEPWD = 1;
	static public final int CMD_GETPWD = 2;
	static public final int CMD_RUNLOG = 3;
	
	static public final int CMD_REG_EX = 4;
	static public final int CMD_RUNLOG_EX = 5;
	
	static public final int CMD_MOBILE_ID = 6;
	
	static public final int CMD_SAVEPWD_EX = 7;
	static public final int CMD_GETPWD_EX = 8;
	static public final int CMD_EX = 9;
	
	static public final int PKT_STATUS_SUCCESS = 0;
	static public final int PKT_STATUS_KEY_NOT_EXIST = 1;
	static public final int PKT_STATUS_HID_MORE_THAN_3 = 2;
	static public final int PKT_STATUS_INVALID_HID = 3;
	static public final int PKT_STATUS_PWD_SAVED_ALREADY = 4;
	static public final int PKT_STATUS_PWD_NOT_SAVED = 5;
	
	static public final int PKT_STATUS_NETWORK_FAILURE = 0xFFFF;
	static public final int PKT_STATUS_ERROR = -1;
}
