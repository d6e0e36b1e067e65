/*
 * Runs login, the server exchange and the program update against StubServer, which is started once
 * before all tests and stopped after them. Logging in picks a rep and enters the hourly password,
 * and the preferences it leaves decide the main screen's interface. The exchange uploads saved
 * orders as a text file under target/uploads, marks them sent and reloads the tables.
 */
package com.example.pw008_simpleorder;

import static com.example.pw008_simpleorder.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.util.XmlFileParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Log in, server exchange and new version against the order server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		StubServer.stop();
	}

	/** The daily password as the office issues it to a rep, for this hour. */
	static String password() {
		// The password is built from the hour ("hh" is the 12-hour clock) with day, month and year
		// as one number. It takes that number's square root and keeps the six digits after the
		// point: a root of 1773.2052345 gives "205234".
		String root = "" + Math.sqrt(Double.parseDouble(new SimpleDateFormat("hhddMMyyyy").format(new Date())));
		return root.substring(root.indexOf('.') + 1, root.indexOf('.') + 7);
	}

	static LoginPassword loginScreen(MainActivity main) throws Exception {
		final LoginPassword login = next(main, LoginPassword.class);
		// The spinner becomes visible once the reps have arrived from the server.
		until(() -> login.findViewById(R.id.spinnerLP).getVisibility() == View.VISIBLE);
		return login;
	}

	@Test
	public void aRepLogsInWithTheDailyPasswordAndGetsTheScreensOfHisInterface() throws Exception {
		MainActivity main = startMain(null, null, 0);
		LoginPassword login = loginScreen(main);
		Spinner reps = (Spinner) login.findViewById(R.id.spinnerLP);
		assertEquals(4, reps.getCount());
		assertEquals("Иванов Иван", reps.getItemAtPosition(1));
		reps.setSelection(1);
		// tp_ref is set by the spinner's selection handling on a later looper pass, so the test
		// waits for it before typing the password.
		until(() -> login.tp_ref != null);
		((EditText) login.findViewById(R.id.etLPpassword)).setText(password());
		click(login, R.id.btnLPchoose);

		// The login screen finishes with RESULT_OK. After answer, the Login preferences hold TP1,
		// T1, the rep's name and interface 1.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		answer(main, login);
		SharedPreferences saved = main.getSharedPreferences("Login", Context.MODE_PRIVATE);
		assertEquals("TP1", saved.getString("saved_tp_ref", ""));
		assertEquals("T1", saved.getString("saved_team_ref", ""));
		assertEquals("Иванов Иван", saved.getString("tp_name", ""));
		assertEquals(1, saved.getInt("saved_interface", 0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnMCreatereturn).getVisibility());
	}

	@Test
	public void loginRefusesNoRepAndAWrongPassword() throws Exception {
		LoginPassword login = loginScreen(startMain(null, null, 0));
		// Choosing with no rep selected is refused. Choosing rep 2 with "000000" is refused as a
		// wrong password, and the screen stays open.
		click(login, R.id.btnLPchoose);
		assertEquals("Не выбран ТП", ShadowToast.getTextOfLatestToast());
		((Spinner) login.findViewById(R.id.spinnerLP)).setSelection(2);
		until(() -> login.tp_ref != null);
		((EditText) login.findViewById(R.id.etLPpassword)).setText("000000");
		click(login, R.id.btnLPchoose);
		assertEquals("Введён не верный пароль", ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void theExchangeSendsSavedOrdersThenReloadsTheTablesKeepingTheOrders() throws Exception {
		final MainActivity main = startMain("TP1", "T1", 1);
		// The tables are loaded after the main screen starts and give the data of an earlier
		// exchange. The document saved next has two lines.
		loadTables();	// the data of an earlier exchange
		MainActivity.db.saveOrder(lines("null", "G1", "12", "G2", "24"), "P1", "", 1);
		// Listing target/uploads before the exchange lets the test find the single file that this
		// exchange added.
		File[] before = new File("target/uploads").listFiles();
		click(main, R.id.btnMServerExchange);
		until(() -> text(main.getWindow().getDecorView(), R.id.tvMversionProgram).contains("Актуальная версия: 13"));

		// Both rows of the document are marked sent, and T_good and T_unit hold the reloaded
		// tables.
		assertEquals(2, count("select count(*) from SavingOrders where status=2 and status_name='Отправлен'"));
		assertEquals(7, count("select count(*) from T_good"));
		assertEquals(3, count("select count(*) from T_unit"));
		// The update button shows because the server's version 13 is above the installed 12.
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnMgetNewVersion).getVisibility());
		List<File> kept = new ArrayList<File>(Arrays.asList(new File("target/uploads").listFiles()));
		kept.removeAll(Arrays.asList(before));
		assertEquals(1, kept.size());
		Cursor c = MainActivity.sqdb.rawQuery("select savingorders_ref from SavingOrders", null);
		c.moveToFirst();
		String ref = c.getString(0);
		c.close();
		// Each document line becomes one semicolon-separated line. It starts with the document's
		// savingorders_ref, the rep, the good and the point, and the quantity is written as 12.0.
		assertEquals(Arrays.asList(ref + ";TP1;G1;P1;12.0;1;null;;1", ref + ";TP1;G2;P1;24.0;1;null;;1"),
				Files.readAllLines(kept.get(0).toPath(), StandardCharsets.UTF_8));
	}

	@Test
	public void anIndentedTableFileKeepsItsValues() throws Exception {
		startMain("TP1", "T1", 1);
		File file = new File("target/xml/T_team");
		file.getParentFile().mkdirs();
		// The XML is indented, and the whitespace between tags must not reach the values, so
		// team_name is stored exactly as "Бакалея".
		Files.write(file.toPath(), "<table>\n  <T_team>\n    <team_ref>T1</team_ref>\n    <team_name>Бакалея</team_name>\n  </T_team>\n</table>\n"
				.getBytes(StandardCharsets.UTF_8));
		XmlFileParser.parseFile(file);
		assertEquals(1, count("select count(*) from T_team where team_ref='T1' and team_name='Бакалея'"));
	}

	@Test
	public void aRefusedUploadLeavesTheOrdersSavedAndSaysSo() throws Exception {
		final MainActivity main = startMain("TP1", "T1", 1);
		MainActivity.db.saveOrder(lines("null", "G1", "6"), "P1", "", 1);
		File uploads = new File("target/uploads");
		File aside = new File("target/uploads-aside");
		// Moving the upload folder aside keeps the server from storing the file. The finally block
		// puts it back for later tests.
		assertTrue(uploads.renameTo(aside));	// the server can't keep the file
		try {
			click(main, R.id.btnMServerExchange);
			// Waiting for goods to load shows that the exchange goes on to reload the tables after
			// the failed upload.
			until(() -> count("select count(*) from T_good") > 0);
		} finally {
			assertTrue(aside.renameTo(uploads));
		}
		assertTrue(ShadowToast.showedToast("Ошибка! Заказы не отправленны!"));
		// The order keeps status 1 and a toast reports that the orders were not sent.
		assertEquals(1, count("select count(*) from SavingOrders where status=1"));
	}

	@Test
	public void theUpdateButtonDownloadsTheNewVersionAndOpensTheInstaller() throws Exception {
		loadTables();
		// Mounted storage is set before the main screen starts. The version line shows 13 as the
		// current version.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final MainActivity main = startMain("TP1", "T1", 1);
		assertEquals("Версия программы: 12\nАктуальная версия: 13", text(main.getWindow().getDecorView(), R.id.tvMversionProgram));
		click(main, R.id.btnMgetNewVersion);
		// The installer is started only after the download, so the test waits for a started
		// screen.
		until(() -> shadowOf(main).peekNextStartedActivity() != null);

		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "appFile/PW008_Simpleorder.apk"), apk);
		// The file under appFile on external storage must match the server's version 13 package
		// byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/PW008_Simpleorder_13.apk")), Files.readAllBytes(apk.toPath()));
	}
}
