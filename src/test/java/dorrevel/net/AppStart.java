/*
 * A smoke run rather than an assertion test. It installs two fake apps, gets the launcher activity
 * from the launch intent, takes it through its full lifecycle and prints the screen's texts. It
 * also prints any alert dialog's message and each row of the dataView list.
 */
package dorrevel.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: Robolectric is the host. Two apps stand in for a phone's, then the launcher
 * activity starts through the package manager's launch intent and its screen is printed.
 * Run with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppFixture {
	@Test
	public void start() throws Exception {
		install("com.example.notes", 0);
		install("com.android.settings", ApplicationInfo.FLAG_SYSTEM);

		Context ctx = app();
		// Taking the class from the launch intent means the test follows whichever activity the
		// manifest marks as launcher.
		Intent it = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Activity act = Robolectric.buildActivity(
				Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();

		System.out.println(texts(act.getWindow().getDecorView()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null)
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
		// The launcher screen must have a dataView list, or the loop below fails on null.
		ListView list = act.findViewById(R.id.dataView);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			String row = texts(list.getAdapter().getView(i, null, list));
			// A null item marks a section header, printed as "== text =="; every other item is
			// cast to PkgLockData and tagged when it is locked.
			System.out.println(item == null ? "== " + row + " ==" : "  " + row
					+ (((PkgLockData) item).isLocked() ? " [locked]" : ""));
		}
	}

	// The texts shown in v and its children, outside the app list.
	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder sb = new StringBuilder();
		// ListViews are not walked here, so their rows print only once, through the adapter loop
		// in start.
		if (v instanceof ViewGroup && !(v instanceof ListView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String s = texts(((ViewGroup) v).getChildAt(i));
				if (s.length() > 0)
					sb.append(sb.length() > 0 ? " | " : "").append(s);
			}
		return sb.toString();
	}
}
