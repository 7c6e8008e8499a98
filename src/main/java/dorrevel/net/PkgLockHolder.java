/*
 * Public fields with no logic; whoever inflates a row fills them and tags the row with this
 * holder.
 */
package dorrevel.net;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Child views of one app row, kept as the row view's tag.
 */
public class PkgLockHolder {
	public ImageView m_appIcon;
	public TextView m_appName;
	public TextView m_pkgName;
	public ImageView m_lockBtn;
}
