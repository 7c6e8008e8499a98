/*
 * Merges several adapters into one ListView list and puts a header row before each one. Every
 * position method goes through locate, which walks the sections in order and subtracts each
 * section's size plus one for its header. Two view types stop the list from handing a header view
 * to a section's getView, or the other way round. addSection notifies no observers, so sections
 * should all be added before the list shows the adapter.
 */
package dorrevel.net;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Sections in addSection order, each a header row followed by its adapter's rows. Positions count
 * across all sections, headers included; a header's item is null and it is not enabled.
 */
public class SeparatedListAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	private LayoutInflater m_inflater;
	private ArrayList<String> m_headers = new ArrayList<String>();
	private ArrayList<Adapter> m_sections = new ArrayList<Adapter>();

	SeparatedListAdapter(Context ctx)
	{
		m_inflater = LayoutInflater.from(ctx);
	}

	public void addSection(String header, Adapter adapter)
	{
		m_headers.add(header);
		m_sections.add(adapter);
	}

	/**
	 * The section that holds position, and the row within it, -1 for its header.
	 */
	private int[] locate(int position)
	{
		int nSection = 0;
		// Position 0 of a section is its header and 1 to count are its rows. For example, with
		// sections of 2 and 3 rows, position 4 is greater than 2, so it becomes 4 - 3 = 1 in
		// section 1, which is its row 0. position must be below getCount().
		while (position > m_sections.get(nSection).getCount())
		{
			position -= m_sections.get(nSection).getCount() + 1;
			nSection++;
		}
		return new int[] { nSection, position - 1 };
	}

	public int getCount()
	{
		int nCount = 0;
		for (Adapter adapter : m_sections)
			nCount += adapter.getCount() + 1;
		return nCount;
	}

	public Object getItem(int position)
	{
		int[] loc = locate(position);
		return loc[1] < 0 ? null : m_sections.get(loc[0]).getItem(loc[1]);
	}

	public long getItemId(int position)
	{
		// The flat position across all sections serves as the id.
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Headers are the rows whose index inside their section is -1.
		return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Headers report not enabled, so the list does not treat them as clickable rows.
		return getItemViewType(position) == TYPE_ITEM;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		int[] loc = locate(position);
		if (loc[1] >= 0)
			return m_sections.get(loc[0]).getView(loc[1], convertView, parent);

		// getItemViewType keeps the two types apart, so a recycled convertView reaching this line
		// is always a header TextView and the cast holds.
		TextView header = (TextView) convertView;
		if (header == null)
			header = (TextView) m_inflater.inflate(R.layout.list_header, parent, false);
		header.setText(m_headers.get(loc[0]));
		return header;
	}
}
