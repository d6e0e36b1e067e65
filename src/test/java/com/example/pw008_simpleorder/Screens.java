package com.example.pw008_simpleorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Helpers for the screen tests: the device's ANDROID_ID, a logged-in rep, the server's tables. */
public class Screens {

	/** Starts the launcher screen as a device would, with the rep saved by a former login. */
	public static MainActivity startMain(String tpRef, String teamRef, int iface) {
		Context app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// as Android 10 and later, which refuse an ordinary app the IMEI
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		if (tpRef != null) {
			app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
					.putString("saved_tp_ref", tpRef).putString("saved_team_ref", teamRef)
					.putString("tp_name", tpRef).putInt("saved_interface", iface).commit();
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	static Map<Activity, ActivityController<?>> started = new HashMap<Activity, ActivityController<?>>();

	/** Builds the screen that the given one started last, with the intent it was started with. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		started.put(screen.get(), screen);
		return screen.get();
	}

	/** Puts the stand-in server's tables into the app's database, as a download would. */
	public static void loadTables() throws Exception {
		SQLiteDatabase db = new DB(RuntimeEnvironment.getApplication(), "vkt", Constants.VERSIONDB).getWritableDatabase();
		for (String table : new String[] {"T_good", "T_point", "T_price", "T_tp", "T_team", "T_quantity", "T_unit", "T_version"}) {
			List<String> lines = Files.readAllLines(Paths.get("stubs/tables/" + table + ".txt"), StandardCharsets.UTF_8);
			String[] columns = lines.get(0).split(";");
			for (String line : lines.subList(1, lines.size())) {
				String[] values = line.split(";", -1);
				ContentValues cv = new ContentValues();
				for (int i = 0; i < columns.length; i++) cv.put(columns[i], values[i]);
				db.insert(table, null, cv);
			}
		}
		db.close();
	}

	/** Runs the main looper and waits for background work until the condition holds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void press(AlertDialog dialog, int button) {
		assertTrue(dialog.getButton(button).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Lays the list out so that its rows exist as views. */
	public static ListView rows(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv;
	}

	/** Long-presses a row, picks the context menu's first item and gives the latest message. */
	public static String cancel(ListView lv, int row, String item) {
		assertTrue(lv.showContextMenuForChild(lv.getChildAt(row)));
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(item, menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Hands the result that a screen finished with back to the screen that asked for it. */
	public static void answer(Activity asking, Activity answering) {
		Intent asked = shadowOf(asking).getNextStartedActivityForResult().intent;
		assertEquals(answering.getIntent().getComponent(), asked.getComponent());
		shadowOf(asking).receiveResult(asked, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
		started.remove(answering).pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static int count(String sql) {
		Cursor c = MainActivity.sqdb.rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** Lines of a document as the order screens hand them to DB.saveOrder: good and quantity pairs. */
	public static ArrayList<Map<String, Object>> lines(String unit, Object... goodAndCount) {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < goodAndCount.length; i += 2) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("good_ref", goodAndCount[i]);
			m.put("nomenkol", goodAndCount[i + 1]);
			m.put("unit_name", unit);
			list.add(m);
		}
		return list;
	}
}
