/*
 * Plain holder with no logic. PrivateDB.getJimaoInfo reads the pal name to narrow its query, so
 * setPalName must be called first; that call then fills the count, the unread flag and the latest
 * body and time.
 */
package dorrevel.net;

/**
 * One Jimao thread: the pal's name with the count, latest body and time of its messages.
 */
public class JimaoInfo {
	private String m_palName;
	/**
	 * Tick state of the row; no PrivateDB method reads or writes it, and it starts false.
	 */
	private boolean m_selected = false;
	private int m_msgCount = 0;
	/**
	 * May stay null, because getJimaoInfo copies the body column as it is and a stored message may
	 * have a NULL body.
	 */
	private String m_msgText;
	private String m_msgTime;
	private boolean m_unread = false;

	public String getPalName() {
		return m_palName;
	}
	public void setPalName(String name) {
		m_palName = name;
	}
	public boolean isSelected() {
		return m_selected;
	}
	public void setSelected(boolean b) {
		m_selected = b;
	}
	public int getMsgCount() {
		return m_msgCount;
	}
	public void setMsgCount(int n) {
		m_msgCount = n;
	}
	public String getMsgText() {
		return m_msgText;
	}
	public void setMsgText(String text) {
		m_msgText = text;
	}
	public String getMsgTime() {
		return m_msgTime;
	}
	public void setMsgTime(String time) {
		m_msgTime = time;
	}
	public boolean hasUnread() {
		return m_unread;
	}
	public void setUnread(boolean b) {
		m_unread = b;
	}
}
