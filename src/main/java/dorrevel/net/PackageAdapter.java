/*
 * Supplies list rows for a PkgLockData list that it holds by reference, so changes the caller
 * makes to those entries show on the next refresh. Each row shows the app icon, label, package
 * name and a lock image. Locked rows get a gray icon and gray label. getView reuses recycled rows
 * and leaves all drawing to updateView.
 */
package dorrevel.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class PackageAdapter extends BaseAdapter {
	private Context m_context;
	private LayoutInflater m_inflater;
	private ArrayList<PkgLockData> m_list; 
	
	PackageAdapter(Context ctx, ArrayList<PkgLockData> list )
	{
		m_context = ctx;
		m_inflater = LayoutInflater.from(ctx);
		m_list = list;
	}
	
	public int getCount() {
		return m_list.size();
	}

	public PkgLockData getItem(int position) {
		return m_list.get(position);
	}

	public long getItemId(int position) {
		// The id is simply the position, so it is not stable if the list is reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {	
		PkgLockHolder holder;
		// A row is inflated only when there is no recycled view, and the holder is stored as its
		// tag.
		if (convertView == null) { 			
			holder = new PkgLockHolder();
			convertView = m_inflater.inflate(R.layout.package_item, null);			
			
			holder.m_appIcon = convertView.findViewById(R.id.appIcon);			
			holder.m_appName = convertView.findViewById(R.id.appName);
			holder.m_pkgName = convertView.findViewById(R.id.packageName);
			holder.m_lockBtn = convertView.findViewById(R.id.appChecked);

			convertView.setTag(holder);			
		} 
		else
		{  
			holder = (PkgLockHolder) convertView.getTag();  
		}    
		
		// updateView looks up the child views by id again on every bind instead of using the
		// holder.
		updateView(convertView, m_list.get(position));
		
		return convertView;
	}

	public void updateView(View v, PkgLockData pld)
	{
		ImageView appIcon = v.findViewById(R.id.appIcon);			
		TextView appName = v.findViewById(R.id.appName);
		TextView pkgName = v.findViewById(R.id.packageName);
		ImageView lockBtn = v.findViewById(R.id.appChecked);
		
		PackageManager pm = this.m_context.getPackageManager();
		// The icon and the label are both loaded from PackageManager on each bind.
		appIcon.setImageDrawable(pld.getPI().applicationInfo.loadIcon(pm));
		appIcon.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
		appIcon.clearColorFilter();
		
		appName.setText(pld.getPI().applicationInfo.loadLabel(pm));
		pkgName.setText(pld.getPI().applicationInfo.packageName);
		
		// Both branches set all three styles, because a recycled row may still carry the previous
		// package's locked look.
		if ( pld.isLocked() )
		{
			appIcon.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
			appName.setTextColor(Color.GRAY);
			lockBtn.setImageResource(R.drawable.app_locked);
		}
		else
		{
			appIcon.clearColorFilter();
			appName.setTextColor(this.m_context.getResources().getColor(R.color.TextColor));
			lockBtn.setImageResource(R.drawable.app_unlock);
		}
	}
}
