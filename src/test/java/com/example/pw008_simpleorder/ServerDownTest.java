/*
 * Runs screens with StubServer down, the network gone or no mounted storage, and checks the
 * messages shown and that the data stays. The server is started only inside the login test and
 * stopped in a finally block, so the other tests see it down.
 */
package com.example.pw008_simpleorder;

import static com.example.pw008_simpleorder.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What the user sees when the order server can't be reached, the network is off or there is no SD card. */
@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {

	@Test
	public void loginWithoutTheServerAsksForTheInternetAndCanRefreshOrCloseTheProgram() throws Exception {
		MainActivity main = startMain(null, null, 0);
		final LoginPassword login = next(main, LoginPassword.class);
		// With no server, the login screen asks the user to check the internet, hides the rep
		// spinner and leaves its button enabled for a retry.
		until(() -> text(login.getWindow().getDecorView(), R.id.tvLPinfo).equals("Проверьте подключение к интернету"));
		assertEquals(View.INVISIBLE, login.findViewById(R.id.spinnerLP).getVisibility());
		assertTrue(login.findViewById(R.id.btnLP).isEnabled());

		StubServer.start();
		try {
			// Retrying with the server up makes the spinner visible. It then holds 4 entries.
			click(login, R.id.btnLP);
			until(() -> login.findViewById(R.id.spinnerLP).getVisibility() == View.VISIBLE);
		} finally {
			StubServer.stop();
		}
		assertEquals(4, ((android.widget.Spinner) login.findViewById(R.id.spinnerLP)).getCount());

		// Closing the program ends the login screen, and answering its result makes the main
		// screen finish.
		click(login, R.id.btnLPcloseProgram);
		answer(main, login);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aFailedExchangeKeepsTheDataAndSaysSo() throws Exception {
		loadTables();
		final MainActivity main = startMain("TP1", "T1", 1);
		click(main, R.id.btnMServerExchange);
		// The exchange fails, yet the 7 loaded goods remain. The version line keeps the 13 from
		// the loaded tables.
		until(() -> ShadowToast.showedToast("Ошибка обновления"));
		assertEquals(7, count("select count(*) from T_good"));
		assertEquals("Версия программы: 12\nАктуальная версия: 13", text(main.getWindow().getDecorView(), R.id.tvMversionProgram));

		// With no active network, the exchange is refused at once with a toast, so no waiting is
		// needed.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(main, R.id.btnMServerExchange);
		assertEquals("Ошибка! Проверьте сетевое соединение и повторите попытку", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAnSdCardTheUpdateIsRefused() throws Exception {
		loadTables();
		MainActivity main = startMain("TP1", "T1", 1);
		// External storage is not set to mounted here, unlike in the update test, so the update
		// button shows a toast and starts nothing.
		click(main, R.id.btnMgetNewVersion);
		assertEquals("Sd карта не доступна", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
