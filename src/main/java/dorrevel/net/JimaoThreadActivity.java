/*
 * Shows the user's Jimao threads through one JimaoThreadAdapter and wires the Delete button to
 * that adapter.
 */
package dorrevel.net;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

/**
 * The Jimao thread list of the current user. Delete removes the ticked rows.
 */
public class JimaoThreadActivity extends Activity {
	private JimaoThreadAdapter m_adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jimao_thread);

		m_adapter = new JimaoThreadAdapter(this);
		ListView listView = findViewById(R.id.jimaoList);
		listView.setAdapter(m_adapter);

		Button btnDelete = findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_adapter.deleteSelected();
				// The list redraws from the adapter only after notifyDataSetChanged, so this call
				// must come after the delete.
				m_adapter.notifyDataSetChanged();
			}
		});
	}
}
