/*
 * Registers a serial number typed as 25 characters and shows expiry notices driven by extras from
 * the launching intent. The Reg button checks the length and SettingInfo.isSerialValid, then
 * starts a RegTask with the segmented serial and the Android id. notifyRegResult turns a
 * registration status into a message; on success it records the registration and, if the licence
 * had expired, moves on to LoginActivity. When the Remind extra is set, a continue button skips
 * registration and goes to MainActivity if the user table is empty, otherwise to LoginActivity.
 */
package dorrevel.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class LicenseActivity extends Activity {
	private RegTask m_task;

	private boolean m_bTrying = false;
	private boolean m_bExpired = false;
	/**
	 * Serial passed in as CurrentSerialNO, compared with the newly registered one in
	 * notifyRegResult.
	 */
	private String m_strOldSerialNO = "";
	/**
	 * Set only once a typed serial passes both checks, and kept in unsegmented uppercase form.
	 */
	private String m_strSerialNO = "";
	private int m_nAdClickCount = 0;
	private boolean m_bRemind = false;
	private int m_nAvailDays = 0;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.license);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.window_title);
		TextView txtTitle = findViewById(R.id.title);
		txtTitle.setText(getString(R.string.app_name));
		TextView txtSubTitle = findViewById(R.id.subTitle);
		txtSubTitle.setText(" - " + getString(R.string.RegCmd));

		ImageButton btnShare = findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("sms_body",
						getString(R.string.strShare));
				sendIntent.putExtra("address", "");
				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent);
			}
		});

		TextView txtExpireTip = this.findViewById(R.id.txtExpireTip);
		Button btnContinueTry = findViewById(R.id.btnContinueTry);

		// Missing boolean and int extras read as false and 0, so without Expired or Remind the tip
		// stays hidden.
		Intent it = this.getIntent();
		Bundle b = it.getExtras();
		m_bTrying = b.getBoolean("Trying");
		m_bExpired = b.getBoolean("Expired");
		m_strOldSerialNO = b.getString("CurrentSerialNO");
		m_bRemind = b.getBoolean("Remind");
		m_nAvailDays = b.getInt("AvailDays");

		// The tip starts hidden; Expired takes precedence over Remind, and when expired the text
		// depends on Trying: strExpireTip if not trying, otherwise strExpireTip1 formatted with
		// 90.
		txtExpireTip.setVisibility(View.GONE);
		if (m_bExpired) {
			if (m_bTrying == false)
				txtExpireTip.setText(getString(R.string.strExpireTip));
			else {
				String strFmt = getString(R.string.strExpireTip1);
				String strTip = String.format(strFmt, 90);
				txtExpireTip.setText(strTip);
			}
			txtExpireTip.setVisibility(View.VISIBLE);
		} else if (m_bRemind) // to remind
		{
			String strFmt = getString(R.string.strAboutToExpireTip);
			String strTip = String.format(strFmt, m_nAvailDays);
			txtExpireTip.setText(strTip);
			txtExpireTip.setVisibility(View.VISIBLE);
		}
		// The continue button depends only on Remind, whatever the expiry state.
		if (m_bRemind)
			btnContinueTry.setVisibility(View.VISIBLE);
		else
			btnContinueTry.setVisibility(View.GONE);

		final EditText edtSeg1;
		edtSeg1 = findViewById(R.id.txtSeg1);
		Button btnCancel = findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnReg = findViewById(R.id.btnReg);
		final LicenseActivity activity = this;
		btnReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strSerial = edtSeg1.getText().toString();
				// Length is checked before uppercasing and validation; e.g. 24 characters show
				// strSerialFmtInvalid and isSerialValid is never called.
				if (strSerial.length() != 25) {
					Toast.makeText(getBaseContext(),
							getString(R.string.strSerialFmtInvalid),
							Toast.LENGTH_LONG).show();
				} else {
					strSerial = strSerial.toUpperCase();
					if (!SettingInfo.isSerialValid(strSerial)) {
						Toast.makeText(
								getBaseContext(),
								getResources().getString(
										R.string.strInvalidSerialNO),
								Toast.LENGTH_SHORT).show();
					} else {
						// The unsegmented serial is kept for the comparison in notifyRegResult;
						// the task receives the segmented form and the Android id, in that order.
						m_strSerialNO = strSerial;
						strSerial = SettingInfo.segmentSerialNO(strSerial);
						m_task = new RegTask(activity);
						m_task.execute(new String[] {
								strSerial,
								SettingInfo.getAndroidId(activity) });
					}
				}
			}
		});

		edtSeg1.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		btnContinueTry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no stored users there is nothing to log in to, so the main screen opens
				// directly; in either case this screen finishes.
				if (PrivateDB.GetDB(getBaseContext()).isUserTblEmpty()) {
					Intent it = new Intent();
					it.setClass(getBaseContext(), MainActivity.class);
					LicenseActivity.this.startActivity(it);
					LicenseActivity.this.finish();
				} else {
					Intent it = new Intent();
					Bundle b = new Bundle();
					// Tells LoginActivity to skip the licence step but still show login.
					b.putBoolean("skipLicense", true);
					b.putBoolean("skipLogin", false);
					it.putExtras(b);
					it.setClass(getBaseContext(), LoginActivity.class);
					LicenseActivity.this.startActivity(it);
					LicenseActivity.this.finish();
				}
			}
		});
	}

	/**
	 * Shows a toast per status: -1 error, 0 success, 1 key not found, 2 strRegMoreThan3, 65535
	 * network failure; any other value shows nothing and changes no state.
	 */
	public void notifyRegResult(int status) {
		switch (status) {
		case -1:
			Toast.makeText(this,
					getResources().getString(R.string.strRegError),
					Toast.LENGTH_LONG).show();
			break;
		case 0:
			Toast.makeText(this,
					getResources().getString(R.string.strRegSuccess),
					Toast.LENGTH_LONG).show();
			// isSameSerial is true only when the registered serial is non-empty and equals
			// CurrentSerialNO, e.g. registering the key already in use; afterOnlineReg receives it
			// together with the Trying flag.
			boolean isSameSerial = false;
			if (m_strSerialNO.length() > 0
					&& m_strSerialNO.compareTo(m_strOldSerialNO) == 0)
				isSameSerial = true;
			SettingInfo.afterOnlineReg(m_strSerialNO, isSameSerial, m_bTrying);
			// Only an expired licence continues to LoginActivity and closes this screen; otherwise
			// the user stays here after a successful registration.
			if (m_bExpired && status == 0) {
				Intent it = new Intent();
				Bundle b = new Bundle();
				b.putBoolean("skipLogin", false);
				b.putBoolean("skipLicense", true);
				it.putExtras(b);
				it.setClass(getBaseContext(), LoginActivity.class);
				startActivity(it);
				finish();
			}
			break;
		case 1:
			Toast.makeText(this,
					getResources().getString(R.string.strRegKeyNotExist),
					Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this,
					getResources().getString(R.string.strRegMoreThan3),
					Toast.LENGTH_LONG).show();
			break;
		case 65535:
			Toast.makeText(this,
					getResources().getString(R.string.strRegNetworkFailure),
					Toast.LENGTH_LONG).show();
			break;
		}
	}
}
