/*
 * Checks the main screen at start. With no saved rep it starts LoginPassword for a result. With a
 * saved rep it shows the device line, the version line and the buttons of the rep's interface:
 * interface 1 offers returns and saved documents, while interface 2 hides returns and lists saved
 * orders.
 */
package com.example.pw008_simpleorder;

import static com.example.pw008_simpleorder.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void withNoSavedRepTheLoginScreenOpensForAResult() {
		MainActivity main = startMain(null, null, 0);
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginPassword.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void withASavedRepTheMenuShowsTheDeviceTheVersionLineAndTheRepsButtons() {
		MainActivity main = startMain("TP1", "T1", 1);
		assertEquals("Android ID: 1234", text(main.getWindow().getDecorView(), R.id.AnIdOrIMEI));
		// Without loaded tables, the version line asks for data from the server and the update
		// button stays hidden.
		assertEquals("Необходимо получить данные с сервера", text(main.getWindow().getDecorView(), R.id.tvMversionProgram));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnMCreatereturn).getVisibility());
		assertEquals("Сохранённые документы", text(main.getWindow().getDecorView(), R.id.btnMSavingOrders));
		assertEquals(View.GONE, main.findViewById(R.id.btnMgetNewVersion).getVisibility());
	}

	@Test
	public void theVersionLineComparesTheInstalledVersionWithTheTeamsAndInterfaceTwoKeepsItsButtons() throws Exception {
		loadTables();
		MainActivity same = startMain("TP2", "T2", 2);
		// Installed version 12 matches team T2's, so no update button shows. Team T9 has no
		// version row, so an error is added to the line.
		assertEquals("Версия программы: 12\n", text(same.getWindow().getDecorView(), R.id.tvMversionProgram));
		assertEquals(View.GONE, same.findViewById(R.id.btnMgetNewVersion).getVisibility());
		assertEquals(View.GONE, same.findViewById(R.id.btnMCreatereturn).getVisibility());
		assertEquals("Сохранённые заказы", text(same.getWindow().getDecorView(), R.id.btnMSavingOrders));
		MainActivity unknown = startMain("TP9", "T9", 2);
		assertEquals("Версия программы: 12\n Ошибка! Для данного пользователя \n не найденно актуальной версии программы",
				text(unknown.getWindow().getDecorView(), R.id.tvMversionProgram));
	}
}
