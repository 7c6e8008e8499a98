/*
 * Drives LicenseActivity through its intent extras and buttons. register runs the real RegTask
 * against a local ServerSocket answered by LicenseServerStub, so the path from typed serial to
 * toast runs end to end. notifyRegResult is also called directly, to test the success path without
 * networking.
 */
package dorrevel.net;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LicenseActivityTest extends AppFixture {
	static LicenseActivity open(boolean trying, boolean expired, boolean remind) {
		// Sets every extra the screen reads; AvailDays 5 is the number the about-to-expire tip
		// shows.
		Intent it = new Intent(app(), LicenseActivity.class).putExtra("Trying", trying).putExtra("Expired", expired)
				.putExtra("CurrentSerialNO", "").putExtra("Remind", remind).putExtra("AvailDays", 5);
		return Robolectric.buildActivity(LicenseActivity.class, it).setup().get();
	}

	static String tip(LicenseActivity act) {
		TextView tip = act.findViewById(R.id.txtExpireTip);
		// null stands for a hidden tip, so tests can tell a hidden tip from empty text.
		return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : null;
	}

	static boolean canContinue(LicenseActivity act) {
		return act.findViewById(R.id.btnContinueTry).getVisibility() == View.VISIBLE;
	}

	@Test
	public void tipsAndButtonsFollowTheExtras() {
		LicenseActivity act = open(false, true, false);
		// Expired and not trying shows the plain expiry tip and no Continue button.
		assertEquals(act.getString(R.string.strExpireTip), tip(act));
		assertFalse(canContinue(act));
		// Expired while trying shows the trial tip formatted with 90.
		assertEquals(String.format(act.getString(R.string.strExpireTip1), 90), tip(open(true, true, false)));
		act = open(false, false, true);
		// With Remind set, the tip shows AvailDays 5 and Continue is visible.
		assertEquals(String.format(act.getString(R.string.strAboutToExpireTip), 5), tip(act));
		assertTrue(canContinue(act));
		act = open(true, false, false);
		// Trying, neither expired nor reminded, shows no tip and no Continue.
		assertNull(tip(act));
		assertFalse(canContinue(act));
		// Cancel finishes the activity.
		act.findViewById(R.id.btnCancel).performClick();
		assertTrue(act.isFinishing());
	}

	// Types serial, presses Register and waits, at most 10 s, for the toast that answers.
	static String register(LicenseActivity act, String serial) throws InterruptedException {
		// Reset first, so the loop below waits for this press's toast and not an older one.
		ShadowToast.reset();
		((EditText) act.findViewById(R.id.txtSeg1)).setText(serial);
		act.findViewById(R.id.btnReg).performClick();
		// Up to 200 rounds of 50 ms, 10 s in all. Idling the main looper lets onPostExecute run
		// and post its toast.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerChecksTheSerialThenAsksTheServer() throws Exception {
		LicenseActivity act = open(false, true, false);
		// Ten characters fail the format check before any network use.
		assertEquals(act.getString(R.string.strSerialFmtInvalid), register(act, "ABCDE12345"));
		// The right length but containing a dash, which gets strInvalidSerialNO rather than the
		// format message the short serial got.
		assertEquals(act.getString(R.string.strInvalidSerialNO), register(act, "ABCDE-12345ABCDE12345ABCD"));

		// A device has an Android ID; Robolectric's has none until set.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// Port 0 lets the system pick a free loopback port, which is then handed to RegTask
		// through SettingInfo.
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		SettingInfo.getInstance().LicensePort = server.getLocalPort();
		Thread stub = new Thread(() -> {
			try {
				// An IOException from serve, as when the socket is closed below, ends the thread
				// quietly.
				LicenseServerStub.serve(server);
			} catch (java.io.IOException closed) {
			}
		});
		stub.start();
		try {
			// Lower-case input gets past the checks to the server, and the stub's answer shows as
			// strRegKeyNotExist.
			assertEquals(act.getString(R.string.strRegKeyNotExist), register(act, "abcde12345abcde12345abcde"));
		} finally {
			// Closing the server first lets the stub thread end; join then waits up to 5 s for it.
			server.close();
			stub.join(5000);
		}
		// With the server closed, connect fails and RegTask reports a network failure.
		assertEquals(act.getString(R.string.strRegNetworkFailure), register(act, "ABCDE12345ABCDE12345ABCDE"));
		assertFalse(act.isFinishing());
		// No failed attempt stored a serial or closed the screen.
		assertEquals("", SettingInfo.getInstance().RegSerialNO);
	}

	@Test
	public void successOnAnExpiredScreenGoesToLogin() {
		LicenseActivity act = open(false, true, false);
		// Status 0 is success, called directly with no network.
		act.notifyRegResult(0);
		assertEquals(act.getString(R.string.strRegSuccess), ShadowToast.getTextOfLatestToast());
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
		// Login is told to skip the licence screen but not the login itself.
		assertTrue(it.getBooleanExtra("skipLicense", false));
		assertFalse(it.getBooleanExtra("skipLogin", true));
		assertTrue(act.isFinishing());
	}

	@Test
	public void continueGoesToMainOrLogin() {
		LicenseActivity act = open(true, false, true);
		act.findViewById(R.id.btnContinueTry).performClick();
		// With no users stored, Continue goes straight to the main screen.
		assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// Once a user exists, Continue goes to Login instead, again skipping the licence screen.
		sql("INSERT INTO users (name) VALUES ('ann')");
		act = open(true, false, true);
		act.findViewById(R.id.btnContinueTry).performClick();
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(it.getBooleanExtra("skipLicense", false));
		assertFalse(it.getBooleanExtra("skipLogin", true));
	}
}
