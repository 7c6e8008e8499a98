/*
 * Tests the thread list against rows inserted straight into the jimao table for user ann, plus one
 * row of another user that must stay hidden. The tests cover what each row shows, deleting ticked
 * rows through the button, and the adapter's selection walk and Refresh.
 */
package dorrevel.net;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class JimaoThreadActivityTest extends AppFixture {
	private JimaoThreadActivity m_act;
	private ListView m_list;

	@Before
	public void openWithThreeNames() {
		// Set before the activity is built, so the list is built for ann.
		SettingInfo.getInstance().UserName = "ann";
		// bob has two messages and only the older one is unread; cat's body is NULL; eve's row
		// belongs to another user.
		sql("INSERT INTO jimao (user, name, body, time, unread) VALUES"
				+ " ('ann', 'bob', 'old', '2026-11-01 08:00:00', 1),"
				+ " ('ann', 'bob', 'Hello there, friend', '2026-12-01 10:00:00', 0),"
				+ " ('ann', 'cat', NULL, '2026-11-30 09:00:00', 0),"
				+ " ('ann', 'dan', 'Hi', '2026-11-29 09:00:00', 0),"
				+ " ('eve', 'eli', 'not ann''s', '2026-11-29 09:00:00', 0)");
		m_act = Robolectric.buildActivity(JimaoThreadActivity.class).setup().get();
		m_list = m_act.findViewById(R.id.jimaoList);
	}

	private View row(int position) {
		// Builds a fresh row view with no recycled view, so each call shows the current data.
		return m_list.getAdapter().getView(position, null, m_list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int image(View row) {
		// Reads, through the Robolectric shadow, which drawable resource the image was created
		// from.
		return shadowOf(((ImageView) row.findViewById(R.id.jimaoImage)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowsShowEachThreadOfTheUser() {
		// ann has three names, bob, cat and dan, in name order; eve's row is left out.
		assertEquals(3, m_list.getCount());
		View bob = row(0);
		// The name is followed by its message count, and bob has two rows.
		assertEquals("bob(2)", text(bob, R.id.jimaoFrom));
		// The 19-character latest body is cut to its first 10 characters plus "...".
		assertEquals("Hello ther...", text(bob, R.id.jimaoBody));
		// Only the date part of the latest time is shown.
		assertEquals("2026-12-01", text(bob, R.id.jimaoDate));
		// sms_new because one of bob's messages is unread, even though his latest one is read.
		assertEquals(R.drawable.sms_new, image(bob));
		View cat = row(1);
		// A NULL body shows the strCheckSIM text instead.
		assertEquals(m_act.getString(R.string.strCheckSIM), text(cat, R.id.jimaoBody));
		assertEquals(R.drawable.sms, image(cat));
		// A two-character body is shown whole.
		assertEquals("Hi", text(row(2), R.id.jimaoBody));
	}

	@Test
	public void deleteRemovesTickedRows() {
		((CheckBox) row(0).findViewById(R.id.jimaoChecked)).performClick();
		((CheckBox) row(2).findViewById(R.id.jimaoChecked)).performClick();
		// The two clicks above ticked bob at row 0 and dan at row 2.
		m_act.findViewById(R.id.btnDelete).performClick();

		assertEquals(1, m_list.getCount());
		assertEquals("cat(1)", text(row(0), R.id.jimaoFrom));
		// The delete also reaches the database, so only cat's messages remain for ann.
		assertEquals(java.util.Arrays.asList("cat"), db().getJimaoPhoneNames("ann"));
	}

	@Test
	public void selectionWalkAndRefresh() {
		JimaoThreadAdapter adapter = (JimaoThreadAdapter) m_list.getAdapter();
		adapter.setSelected(0, true);
		adapter.setSelected(2, true);
		// getFirstSelected starts a walk and getNextSelected continues it, returning -1 for every
		// call after the last ticked row.
		assertEquals(0, adapter.getFirstSelected());
		assertEquals(2, adapter.getNextSelected());
		assertEquals(-1, adapter.getNextSelected());
		assertEquals(-1, adapter.getNextSelected());

		sql("INSERT INTO jimao (user, name, body, time, unread) VALUES ('ann', 'fay', 'new', '2026-12-02 10:00:00', 1)");
		// A new table row does not change the adapter until Refresh reloads it; fay sorts last, at
		// index 3.
		assertEquals(3, adapter.getCount());
		adapter.Refresh();
		assertEquals(4, adapter.getCount());
		assertEquals("fay", adapter.getItem(3).getPalName());
	}
}
