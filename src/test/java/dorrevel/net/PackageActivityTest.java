/*
 * Tests the app-lock panel with apps installed into Robolectric's package manager and lock rows
 * inserted straight into locked_apps. The tests cover section order, toggling a lock by tapping,
 * the bottom tabs, the first-start reminder dialog, and the back and share buttons. rows flattens
 * the list into package names and "#"-prefixed headers, so whole lists compare in one assertion.
 */
package dorrevel.net;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PackageActivityTest extends AppFixture {
	static PackageActivity open() {
		// setup runs create, start and resume, so the list and any dialog are in place.
		return Robolectric.buildActivity(PackageActivity.class).setup().get();
	}

	// Each row's package name, a header as "#" and its text.
	static List<String> rows(PackageActivity act) {
		ListView list = act.findViewById(R.id.dataView);
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			PkgLockData pld = (PkgLockData) list.getAdapter().getItem(i);
			// A null item is a header, whose view is the header TextView.
			rows.add(pld == null ? "#" + ((TextView) list.getAdapter().getView(i, null, list)).getText()
					: pld.getPI().packageName);
		}
		return rows;
	}

	static void tap(PackageActivity act, int position) {
		ListView list = act.findViewById(R.id.dataView);
		// performItemClick goes through the list's item click listener as a tap would, with a null
		// view.
		list.performItemClick(null, position, position);
	}

	@Test
	public void panelListsPersonalThenSystemAppsLockedFirst() {
		install("a.personal", 0);
		install("b.personal", 0);
		install("a.system", ApplicationInfo.FLAG_SYSTEM);
		// FLAG_UPDATED_SYSTEM_APP on its own also files an app under System apps.
		install("b.system", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
		SettingInfo.getInstance().UserName = "ann";
		// bob's lock on a.system must not show for ann.
		sql("INSERT INTO locked_apps (user, package) VALUES ('ann', 'b.personal'), ('ann', 'b.system'), ('bob', 'a.system')");

		PackageActivity act = open();
		assertEquals("Dorrevel", ((TextView) act.findViewById(R.id.title)).getText().toString());
		assertEquals(" - App Lock", ((TextView) act.findViewById(R.id.subTitle)).getText().toString());
		// Locked apps come first within each section, so b precedes a; a.system counts as unlocked
		// because only bob locked it.
		assertEquals(Arrays.asList("#Personal apps", "b.personal", "a.personal", "#System apps", "b.system", "a.system"),
				rows(act));
	}

	@Test
	public void tapTogglesAndSavesTheLock() {
		install("a.personal", 0);
		SettingInfo.getInstance().UserName = "ann";
		PackageActivity act = open();
		ListView list = act.findViewById(R.id.dataView);

		// Position 0 is the Personal header, so 1 is a.personal; the tap locks it and saves it at
		// once.
		tap(act, 1);
		assertArrayEquals(new String[] { "a.personal" }, db().getAppList("ann"));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(R.drawable.app_locked, shadowOf(((ImageView) row.findViewById(R.id.appChecked)).getDrawable()).getCreatedFromResId());
		// A locked row shows the locked icon and a gray name.
		assertEquals(Color.GRAY, ((TextView) row.findViewById(R.id.appName)).getCurrentTextColor());

		tap(act, 1);
		// A second tap unlocks and deletes the row, so getAppList returns null.
		assertNull(db().getAppList("ann"));
		row = list.getAdapter().getView(1, null, list);
		assertEquals(R.drawable.app_unlock, shadowOf(((ImageView) row.findViewById(R.id.appChecked)).getDrawable()).getCreatedFromResId());

		tap(act, 1);
		// Position 0 is a header; the taps at 0 and 2 leave the lock set by the tap before
		// unchanged.
		tap(act, 0);
		tap(act, 2);
		assertArrayEquals(new String[] { "a.personal" }, db().getAppList("ann"));
		// A newly opened panel reads the saved lock back from the database.
		ListView reopened = open().findViewById(R.id.dataView);
		assertTrue(((PkgLockData) reopened.getAdapter().getItem(1)).isLocked());
	}

	/**
	 * Opens a fresh panel, clicks the tab and checks that the panel finished before returning the
	 * intent it started.
	 */
	static Intent clickTab(int id) {
		PackageActivity act = open();
		act.findViewById(id).performClick();
		assertTrue(act.isFinishing());
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void tabsOpenTheirScreens() {
		// A nonzero prompt count, as after ticking the reminder's checkbox, keeps the reminder
		// dialog from opening.
		SettingInfo.getInstance().UnlockPwdPromptCount = 1;
		Intent it = clickTab(R.id.btnEncCmd);
		assertEquals(SecondPanelActivity.class.getName(), it.getComponent().getClassName());
		// EncCmd passes parentSel 0 and DecCmd passes 1.
		assertEquals(0, it.getIntExtra("parentSel", -1));
		assertEquals(1, clickTab(R.id.btnDecCmd).getIntExtra("parentSel", -1));
		assertEquals(HelpActivity.class.getName(), clickTab(R.id.btnExit).getComponent().getClassName());

		PackageActivity act = open();
		act.findViewById(R.id.btnFileMgr).performClick();
		// With no users stored, the Jimao tab asks first instead of opening the thread list.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.strNoUserChoiceJimao), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle the main looper so the button's handler runs.
		shadowOf(Looper.getMainLooper()).idle();
		it = shadowOf(act).getNextStartedActivity();
		assertEquals(NewUserActivity.class.getName(), it.getComponent().getClassName());
		// StartFrom is 2, and the panel is not finished.
		assertEquals(2, it.getIntExtra("StartFrom", -1));
		assertFalse(act.isFinishing());

		sql("INSERT INTO users (name) VALUES ('ann')");
		// Once a user exists, the same tab opens the thread list directly.
		assertEquals(JimaoThreadActivity.class.getName(), clickTab(R.id.btnFileMgr).getComponent().getClassName());
	}

	@Test
	public void reminderDialogSavesNeverRemindAndOpensConfig() {
		SettingInfo.getInstance().UserName = "ann";
		PackageActivity act = open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// No prompt count is set, so the first open shows the reminder.
		assertEquals(act.getString(R.string.strSetUnlockPwdMsg), shadowOf(dialog).getMessage().toString());
		((CheckBox) shadowOf(dialog).getView()).performClick();
		// Ticking the checkbox at once saves UnlockPwdPromptCount 1 for ann in settings.
		assertEquals("1", android.database.DatabaseUtils.stringForQuery(db().getReadableDatabase(),
				"SELECT value FROM settings WHERE user = 'ann' AND key = 'UnlockPwdPromptCount'", null));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK leads to ConfigActivity.
		assertEquals(ConfigActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		ShadowAlertDialog.reset();
		open();
		// The reset means any dialog from this open would be seen; the saved count keeps it from
		// opening.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backTwiceLeavesAndShareOpensMessaging() {
		PackageActivity act = open();
		// The first back only warns with a toast.
		act.onBackPressed();
		assertEquals(act.getString(R.string.strPressMore), ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		act.onBackPressed();
		// The second back finishes the activity.
		assertTrue(act.isFinishing());

		act.findViewById(R.id.btnShare).performClick();
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		// Share starts ACTION_VIEW with the mms-sms type and the strShare text as sms_body.
		assertEquals("vnd.android-dir/mms-sms", it.getType());
		assertEquals(act.getString(R.string.strShare), it.getStringExtra("sms_body"));
	}
}
