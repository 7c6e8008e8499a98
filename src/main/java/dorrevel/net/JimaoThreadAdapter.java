/*
 * Builds a list of message threads, one per contact name that PrivateDB returns for the current
 * SettingInfo user. Each row shows an unread icon, the name with its message count, a shortened
 * body and the part of the time before the first space. Selection is kept in each JimaoInfo's
 * selected flag, which row checkboxes and setSelected write and which deleteSelected and the
 * selection walk read. getFirstSelected must run before getNextSelected, because it seeds the
 * m_currSel cursor that getNextSelected advances. Refresh swaps in a freshly read list without
 * notifying observers.
 */
package dorrevel.net;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class JimaoThreadAdapter extends BaseAdapter {

	private LayoutInflater m_inflater;
	private ArrayList<JimaoInfo> m_list = new ArrayList<JimaoInfo>();
	private JimaoThreadActivity m_ctx;
	/**
	 * Cursor for the getFirstSelected/getNextSelected walk; -1 means no walk is in progress or the
	 * last one has ended.
	 */
	private int m_currSel = -1;
	
	JimaoThreadAdapter(JimaoThreadActivity act)
	{
		m_ctx = act;
		m_inflater = LayoutInflater.from(m_ctx);
		m_list = getJimaoList();
	}
	
	public void Refresh() {
		m_list = getJimaoList();
	}
	
	/**
	 * Creates each JimaoInfo with its pal name set first, so getJimaoInfo can fill in the rest for
	 * that pal; an empty name list gives an empty list.
	 */
	ArrayList<JimaoInfo> getJimaoList() {
		ArrayList<JimaoInfo> jimaoList = new ArrayList<JimaoInfo>();
		
		ArrayList<String> arNames = PrivateDB.GetDB(m_ctx.getBaseContext()).getJimaoPhoneNames(SettingInfo.getInstance().UserName);
		for(int i = 0; i < arNames.size(); ++i)
		{
			JimaoInfo ji = new JimaoInfo();
			ji.setPalName(arNames.get(i));
			PrivateDB.GetDB(m_ctx.getBaseContext()).getJimaoInfo(SettingInfo.getInstance().UserName, ji);
			jimaoList.add(ji);
		}
		return jimaoList;
	}
	
	public void deleteSelected() {
		ArrayList<Integer> arDels = new ArrayList<Integer>();
		for(int i = 0; i < m_list.size(); ++i)
		{
			JimaoInfo ji = m_list.get(i);
			if(ji.isSelected())
			{
				// An item stays in the list when the database delete returns false, so the list
				// keeps showing what was not deleted.
				if(PrivateDB.GetDB(null).delJimao(ji.getPalName(), null, null) )
					arDels.add(i);
			}
		}
		// Indexes were collected in ascending order and are removed from the back, so each removal
		// leaves the earlier indexes valid; e.g. selected rows 1 and 3 remove 3, then 1.
		for(int i = arDels.size()-1; i >= 0; --i)
		{
			// intValue() makes this call remove(int) by position rather than remove(Object), which
			// would look for an equal Integer.
			m_list.remove(arDels.get(i).intValue());
		}
	}
	
	/**
	 * Positions outside the list are ignored here, and isSelected reports false for them.
	 */
	public void setSelected(int position, boolean b)
	{
		if(position >= 0 && position < m_list.size())
			m_list.get(position).setSelected(b);
	}
	
	public boolean isSelected(int position) {
		if(position >= 0 && position < m_list.size())
			return m_list.get(position).isSelected();
		return false;
	}
	public int getFirstSelected() {
		for(int i = 0; i < m_list.size(); ++i)
		{
			if(m_list.get(i).isSelected()) {
				m_currSel = i;
				return m_currSel;
			}
		}
		return -1;
	}
	
	/**
	 * Scans forward from the cursor and stores the hit, so repeated calls walk the selected
	 * indexes in order; e.g. with items 0 and 2 selected, getFirstSelected gives 0, then 2, then
	 * -1, and after that -1 until getFirstSelected runs again.
	 */
	public int getNextSelected() {
		if(m_currSel >= 0 && m_currSel < m_list.size()) {
			int nextSel = -1;
			for(int i = m_currSel + 1; i < m_list.size(); ++i) {
				if(m_list.get(i).isSelected()) {
					nextSel = i;
					break;
				}
			}
			if(m_currSel == nextSel)
				m_currSel = -1;
			else
				m_currSel = nextSel;
			return m_currSel;
		}
		return -1;
	}
	
	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public JimaoInfo getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		JimaoViewHolder viewHolder;

		// Child views are looked up only when a row is inflated; recycled rows reuse the holder
		// kept in their tag.
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.jimao_thread_item, null);
			viewHolder = new JimaoViewHolder();
			viewHolder.image = convertView.findViewById(R.id.jimaoImage);
			viewHolder.jimaoFrom = convertView.findViewById(R.id.jimaoFrom);
			viewHolder.jimaoBody = convertView.findViewById(R.id.jimaoBody);
			viewHolder.checkbox = convertView.findViewById(R.id.jimaoChecked);
			viewHolder.jimaoDate = convertView.findViewById(R.id.jimaoDate);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (JimaoViewHolder) convertView.getTag();
		}

		if (m_list.get(position).hasUnread()) {
			viewHolder.image.setImageResource(R.drawable.sms_new);
		} else {
			viewHolder.image.setImageResource(R.drawable.sms);
		}

		// The listener is replaced before setChecked, so the programmatic check writes to this
		// position's item and not to the item the recycled row showed before.
		viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				m_list.get(position).setSelected(isChecked);
			}
		});
		viewHolder.checkbox.setChecked(isSelected(position));
		
		JimaoInfo ji = m_list.get(position);
		// e.g. pal name A with 5 messages shows "A(5)".
		String strDispName = ji.getPalName() + "(" + ji.getMsgCount() + ")";
		viewHolder.jimaoFrom.setText(strDispName);
		String strBody = ji.getMsgText();
		// A body longer than 10 characters is cut to its first 10 plus "...", e.g. 14 characters
		// become 10 and "..."; a null body shows the strCheckSIM text.
		if(strBody != null) {
			if(strBody.length() > 10)
				strBody = strBody.substring(0, 10) + "...";
		} else
			strBody = m_ctx.getBaseContext().getString(R.string.strCheckSIM);
				
		viewHolder.jimaoBody.setText(strBody);
		
		String strDate = ji.getMsgTime();
		int nSpace = strDate.indexOf(' ');
		viewHolder.jimaoDate.setText(strDate.substring(0, nSpace));
		return convertView;
	}
}
