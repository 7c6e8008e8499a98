/*
 * Row model of the lock panel that pairs a PackageInfo with its lock state; both flags start false
 * until they are set.
 */
package dorrevel.net;

import android.content.pm.PackageInfo;

/**
 * One installed app of the lock panel and whether it is locked.
 */
public class PkgLockData {
	private PackageInfo m_pi;
	private boolean m_locked = false;
	private boolean m_lockInfoLoaded = false;

	public PackageInfo getPI() {
		return m_pi;
	}
	public void setPI(PackageInfo pi) {
		m_pi = pi;
	}
	public boolean isLocked() {
		return m_locked;
	}
	public void setLocked(boolean b) {
		m_locked = b;
	}
	public void setLockInfoLoaded(boolean b) {
		m_lockInfoLoaded = b;
	}
}
