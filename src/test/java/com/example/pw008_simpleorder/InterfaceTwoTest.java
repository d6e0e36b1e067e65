/*
 * Drives the interface 2 screens for rep TP2 of team T2. The order screen opens with a delivery
 * date dialog, each good's quantity and unit are entered on NomenQuantityNLK, and answer hands
 * that screen's result back. Saved orders are then listed, cancelled and opened in
 * SavingOrdersNLK. Orders go into SavingOrders with the unit name and the delivery date written as
 * yyyyMMdd.
 */
package com.example.pw008_simpleorder;

import static com.example.pw008_simpleorder.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.createordernlk.CreateOrderNLK;
import com.android.createordernlk.NomenQuantityNLK;
import com.android.savingordersnlk.ItemOfSavedOrdersNLK;
import com.android.savingordersnlk.SavingOrdersNLK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Interface 2: orders with a delivery date and units, and the saved orders. */
@RunWith(RobolectricTestRunner.class)
public class InterfaceTwoTest {

	static MainActivity repTwo() throws Exception {
		loadTables();
		return startMain("TP2", "T2", 2);
	}

	/** Opens the order screen from the menu; the delivery date dialog comes first. */
	static CreateOrderNLK orderScreen(MainActivity main) throws Exception {
		click(main, R.id.btnMCreateorder);
		final CreateOrderNLK order = next(main, CreateOrderNLK.class);
		// The goods list gets its adapter after loading, so the screen is returned only once the
		// adapter is set.
		until(() -> ((ListView) order.findViewById(R.id.lvCONLK)).getAdapter() != null);
		return order;
	}

	/** Taps a good, types the quantity, picks the unit and confirms. */
	static NomenQuantityNLK quantity(CreateOrderNLK order, int row, String quantity, int unit) {
		ListView lv = rows(order, R.id.lvCONLK);
		// The row index serves as both position and id.
		lv.performItemClick(lv.getChildAt(row), row, row);
		NomenQuantityNLK nq = next(order, NomenQuantityNLK.class);
		((EditText) nq.findViewById(R.id.etNQNLKnomenKol)).setText(quantity);
		// A unit of 0 presses no radio button, so the unit the screen has already checked stays,
		// such as кг for sugar below.
		if (unit != 0) nq.findViewById(unit).performClick();
		click(nq, R.id.btnNQ);
		return nq;
	}

	@Test
	public void anOrderWithADeliveryDateAndUnitsIsSavedToTheFirstPoint() throws Exception {
		MainActivity main = repTwo();
		CreateOrderNLK order = orderScreen(main);
		// The date dialog is already showing when the order screen opens, and it defaults to
		// tomorrow. Pressing its positive button keeps that date.
		DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), date.getDatePicker().getDayOfMonth());
		press(date, DialogInterface.BUTTON_POSITIVE);

		ListView lv = rows(order, R.id.lvCONLK);
		assertEquals("Вода питьевая", text(lv.getChildAt(0), R.id.tvICONLK1));
		assertEquals("Сахар песок", text(lv.getChildAt(2), R.id.tvICONLK1));
		// Sugar is row 2. After the answer, its quantity shows as "5.0 кг" on a yellow background.
		answer(order, quantity(order, 2, "5", 0));
		View sugar = rows(order, R.id.lvCONLK).getChildAt(2).findViewById(R.id.tvICONLK2);
		assertEquals("5.0 кг", ((android.widget.TextView) sugar).getText().toString());
		assertEquals(Color.YELLOW, ((ColorDrawable) sugar.getBackground()).getColor());
		// Saving finishes the screen at once, with no point list. The line is written for point
		// P5.
		click(order, R.id.btnCONLKsaveorder);
		assertTrue(order.isFinishing());

		// The stored delivery date is tomorrow formatted as yyyyMMdd, which is how the query
		// matches it.
		String day = new SimpleDateFormat("yyyyMMdd").format(tomorrow.getTime());
		assertEquals(1, count("select count(*) from SavingOrders where _id=1 and good_ref='G5' and point_ref='P5' and count=5"
				+ " and unit_name='кг' and delivery_date='" + day + "' and document_type=1 and status=1"));
		assertEquals(1, count("select count(*) from SavingOrders"));
	}

	@Test
	public void theQuantityScreenOffersTheGoodsUnitsAndRefusesNoQuantity() throws Exception {
		CreateOrderNLK order = orderScreen(repTwo());
		ListView lv = rows(order, R.id.lvCONLK);
		// Water offers only radios 1 and 2, and radio 0 is hidden.
		lv.performItemClick(lv.getChildAt(0), 0, 0);		// water: л and шт
		NomenQuantityNLK nq = next(order, NomenQuantityNLK.class);
		assertEquals(View.GONE, nq.findViewById(R.id.radioNQNLK0).getVisibility());
		assertEquals(View.VISIBLE, nq.findViewById(R.id.radioNQNLK1).getVisibility());
		assertEquals(View.VISIBLE, nq.findViewById(R.id.radioNQNLK2).getVisibility());
		// An empty quantity and "." are each refused with their own toast, and the screen stays
		// open.
		click(nq, R.id.btnNQ);
		assertEquals("Ошибка! Введите количество", ShadowToast.getTextOfLatestToast());
		((EditText) nq.findViewById(R.id.etNQNLKnomenKol)).setText(".");
		click(nq, R.id.btnNQ);
		assertEquals("Ошибка! Введено не верное количество", ShadowToast.getTextOfLatestToast());
		assertTrue(!nq.isFinishing());

		// The exit button and answer return to the order screen with nothing added.
		click(nq, R.id.btnNQexit);
		answer(order, nq);
		// Flour lists no units, so all three radios show. Radio 2 gives "л", so 3 shows as "3.0
		// л".
		lv.performItemClick(lv.getChildAt(1), 1, 1);		// flour: no units given, all three
		nq = next(order, NomenQuantityNLK.class);
		for (int unit : new int[] {R.id.radioNQNLK0, R.id.radioNQNLK1, R.id.radioNQNLK2}) {
			assertEquals(View.VISIBLE, nq.findViewById(unit).getVisibility());
		}
		((EditText) nq.findViewById(R.id.etNQNLKnomenKol)).setText("3");
		nq.findViewById(R.id.radioNQNLK2).performClick();
		click(nq, R.id.btnNQ);
		answer(order, nq);
		assertEquals("3.0 л", text(rows(order, R.id.lvCONLK).getChildAt(1), R.id.tvICONLK2));
		// Entering 0 for flour turns its cell back to "0 ", which leaves the order empty.
		answer(order, quantity(order, 1, "0", 0));
		assertEquals("0 ", text(rows(order, R.id.lvCONLK).getChildAt(1), R.id.tvICONLK2));

		// Saving an empty order shows a toast and a dialog. Only the dialog's negative button
		// closes the order screen.
		click(order, R.id.btnCONLKsaveorder);
		assertEquals("Ошибка! Пустой заказ.", ShadowToast.getTextOfLatestToast());
		assertTrue(!order.isFinishing());
		press((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);	// "Выход"
		assertTrue(order.isFinishing());
	}

	@Test
	public void savedOrdersAreListedCancelledAndOpened() throws Exception {
		MainActivity main = repTwo();
		// Three one-line orders at P5 with units кг, л and шт and Float quantities. Document 2 is
		// then marked sent and document 3 cancelled.
		MainActivity.db.saveOrder(lines("кг", "G5", 5f), "P5", "20261217", 1);
		MainActivity.db.saveOrder(lines("л", "G6", 2f), "P5", "20261218", 1);
		MainActivity.db.saveOrder(lines("шт", "G6", 1f), "P5", "20261219", 1);
		MainActivity.sqdb.execSQL("update SavingOrders set status=2, status_name='Отправлен' where _id=2");
		MainActivity.sqdb.execSQL("update SavingOrders set status=0, status_name='Отменен' where _id=3");
		click(main, R.id.btnMSavingOrders);
		final SavingOrdersNLK so = next(main, SavingOrdersNLK.class);
		until(() -> rows(so, R.id.lvSONLK).getChildCount() == 3);
		View first = rows(so, R.id.lvSONLK).getChildAt(0);
		assertEquals("1", text(first, R.id.tvSONLK0));
		assertEquals("Сохранен", text(first, R.id.tvSONLK5));
		// The list shows each order's delivery date as stored.
		assertEquals("20261217", text(first, R.id.tvSONLK6));

		ListView lv = rows(so, R.id.lvSONLK);
		// Cancelling sent order 2 and cancelled order 3 gives their refusal messages. Cancelling
		// row 0 marks order 1 cancelled.
		assertEquals("Заказ отправлен и не может быть отменён!", cancel(lv, 1, "Отменить заказ"));
		assertEquals("Заказ уже отменён", cancel(lv, 2, "Отменить заказ"));
		cancel(lv, 0, "Отменить заказ");
		until(() -> text(rows(so, R.id.lvSONLK).getChildAt(0), R.id.tvSONLK5).equals("Отменен"));

		lv = rows(so, R.id.lvSONLK);
		// The cancelled order 1 still opens with its single line, sugar at "5.0 кг".
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		final ItemOfSavedOrdersNLK lines = next(so, ItemOfSavedOrdersNLK.class);
		until(() -> rows(lines, R.id.lvIOSONLK).getChildCount() == 1);
		assertEquals("Сахар песок", text(rows(lines, R.id.lvIOSONLK).getChildAt(0), R.id.tvICONLK1));
		assertEquals("5.0 кг", text(rows(lines, R.id.lvIOSONLK).getChildAt(0), R.id.tvICONLK2));
		// The OK button finishes the lines screen, and the home button finishes the list.
		click(lines, R.id.btnIOSONLKok);
		assertTrue(lines.isFinishing());
		click(so, R.id.btnSONLKhome);
		assertTrue(so.isFinishing());
	}
}
