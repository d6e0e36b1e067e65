/*
 * Drives the interface 1 screens under Robolectric for rep TP1 of team T1, using tables that
 * Screens.loadTables put in. Each test goes from the main menu through the delivery point list to
 * the goods list, or to the saved documents list, and checks what the screens show and which rows
 * end up in SavingOrders. goodsOf, type and save are meant to be called in that order, because
 * type needs the goods rows laid out and save waits for the goods screen to finish. Screens
 * started for a result are fed back to their caller with answer. SavingOrders holds one row for
 * each line of a document, and all lines of a document share its _id.
 */
package com.example.pw008_simpleorder;

import static com.example.pw008_simpleorder.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.createorder.DeliveryPoint;
import com.android.createorder.NomenQuantity;
import com.android.createorder.Nomenclature;
import com.android.createorder.OrderPreview;
import com.android.savingorders.ItemOfSavedOrders;
import com.android.savingorders.SavingOrders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Interface 1: orders and returns through the delivery points and the goods list. */
@RunWith(RobolectricTestRunner.class)
public class InterfaceOneTest {

	/**
	 * The tables go in before the main screen is built, so it starts with the rep's data already
	 * present.
	 */
	static MainActivity repOne() throws Exception {
		loadTables();
		return startMain("TP1", "T1", 1);
	}

	/**
	 * Depth-first walk of the view tree that returns the first SearchView it meets, or null if
	 * there is none. The search box is found by type, starting from the window's decor view.
	 */
	static SearchView searchBox(View v) {
		if (v instanceof SearchView) return (SearchView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				SearchView found = searchBox(((ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/** From the main menu through the rep's delivery points, found by the search box if given, to the goods of one. */
	static Nomenclature goodsOf(MainActivity main, int menuButton, String search, int point) throws Exception {
		click(main, menuButton);
		final DeliveryPoint dp = next(main, DeliveryPoint.class);
		// The point list is filled through the looper and background work, so the test waits until
		// TP1's three points are laid out before reading them.
		until(() -> rows(dp, R.id.lvDP).getChildCount() == 3);
		assertEquals("ИП Сидоров", text(rows(dp, R.id.lvDP).getChildAt(0), R.id.tvText2));
		assertEquals("ООО Ромашка", text(rows(dp, R.id.lvDP).getChildAt(2), R.id.tvText2));
		if (search != null) {
			// Setting the query without submitting filters the list. "Рома" must leave one row, so
			// index 0 then means ООО Ромашка and no longer ИП Сидоров.
			searchBox(dp.getWindow().getDecorView()).setQuery(search, false);
			until(() -> rows(dp, R.id.lvDP).getChildCount() == 1);
		}
		ListView points = rows(dp, R.id.lvDP);
		// Passing the row view, its position and its adapter id imitates a tap, and the index
		// refers to the list as it is currently filtered.
		points.performItemClick(points.getChildAt(point), point, points.getItemIdAtPosition(point));
		final Nomenclature nom = next(dp, Nomenclature.class);
		// The goods list only gets its adapter after loading, so the returned screen is usable
		// only once the adapter is set.
		until(() -> ((ListView) nom.findViewById(R.id.lvNnomen)).getAdapter() != null);
		return nom;
	}

	/** Types a quantity into a row of the goods list and leaves the field. */
	static void type(Activity a, int row, String quantity) {
		ListView lv = rows(a, R.id.lvNnomen);
		EditText et = (EditText) lv.getChildAt(row).findViewById(R.id.etNnomenKol);
		// The field gets focus first and the list takes it after the text is set, so the screen
		// checks the entry as the field loses focus.
		et.requestFocus();
		et.setText(quantity);
		lv.requestFocus();
		// Laying the list out again lets its rows show what the check did, such as a cleared field
		// or a new sum.
		rows(a, R.id.lvNnomen);
	}

	static String row(Activity a, int row, int id) {
		return text(rows(a, R.id.lvNnomen).getChildAt(row), id);
	}

	static void save(final Nomenclature nom) throws Exception {
		// Tapping the save button ends the goods screen, and the test reads SavingOrders only once
		// the screen is finishing.
		click(nom, R.id.btnNaddNomen);
		until(() -> nom.isFinishing());
	}

	@Test
	public void anOrderIsTakenForAPointAndSaved() throws Exception {
		MainActivity main = repOne();
		Nomenclature nom = goodsOf(main, R.id.btnMCreateorder, "Рома", 0);
		// The point is shown with its name and its address on two lines.
		assertEquals("ООО Ромашка\nМагазин на Ленина, 5", text(nom.getWindow().getDecorView(), R.id.tvNdeliveryPoint));
		assertEquals("Кефир 1% 0,5л", row(nom, 0, R.id.tvNnomenname));
		assertEquals("Молоко 3,2% 1л", row(nom, 1, R.id.tvNnomenname));
		assertEquals("65.5", row(nom, 1, R.id.tvNnomenprice));
		assertEquals("120", row(nom, 1, R.id.tvNquantity));
		assertEquals("6", row(nom, 1, R.id.tvNmulti));
		// 12 is a multiple of milk's 6, so it is accepted: 12 × 65.5 gives the 786.0 shown as the
		// order sum.
		type(nom, 1, "12");
		assertEquals("Сумма заказа: 786.0р.", text(nom.getWindow().getDecorView(), R.id.textSumZakaz));
		save(nom);

		// One document with _id 1 and one line: milk G1 at point P1, status 1 and document type 1.
		// The second count shows that no other row was written.
		assertEquals(1, count("select count(*) from SavingOrders where _id=1 and good_ref='G1' and point_ref='P1' and count=12"
				+ " and status=1 and status_name='Сохранен' and document_type=1 and document_name='Заказ'"));
		assertEquals(1, count("select count(*) from SavingOrders"));
	}

	@Test
	public void aReturnTakesAnyQuantityWithoutPrices() throws Exception {
		MainActivity main = repOne();
		// Returns use the same goods screen, opened from the return button. With no search, point
		// 0 is ИП Сидоров, which is saved as P2.
		Nomenclature nom = goodsOf(main, R.id.btnMCreatereturn, null, 0);
		assertEquals("Сохранить возврат", text(nom.getWindow().getDecorView(), R.id.btnNaddNomen));
		// Prices are hidden on a return, and 7 is kept even though milk comes by 6, so
		// multiplicity is not checked here.
		assertEquals(View.GONE, rows(nom, R.id.lvNnomen).getChildAt(1).findViewById(R.id.tvNprice).getVisibility());
		assertEquals("", row(nom, 1, R.id.tvNnomenprice));
		type(nom, 1, "7");
		save(nom);
		// The saved line carries document type 2 and its name, in place of the order's 1.
		assertEquals(1, count("select count(*) from SavingOrders where good_ref='G1' and point_ref='P2' and count=7"
				+ " and document_type=2 and document_name='Возврат'"));
	}

	@Test
	public void aQuantityOffTheMultiplicityIsAskedAgain() throws Exception {
		MainActivity main = repOne();
		Nomenclature nom = goodsOf(main, R.id.btnMCreateorder, null, 2);
		// 8 is not a multiple of 12, so the field is cleared, a toast is shown and NomenQuantity
		// is started to ask again.
		type(nom, 0, "8");		// kefir comes by 12
		assertEquals("", ((EditText) rows(nom, R.id.lvNnomen).getChildAt(0).findViewById(R.id.etNnomenKol)).getText().toString());
		assertEquals("Ошибка! Введено не верное кол-во", ShadowToast.getTextOfLatestToast());
		NomenQuantity nq = next(nom, NomenQuantity.class);
		// The re-entry screen shows the multiplicity 12. It refuses 30 with a toast and accepts
		// 24.
		assertEquals("12", text(nq.getWindow().getDecorView(), R.id.tvNQmulti));
		((EditText) nq.findViewById(R.id.etNQnomenKol)).setText("30");
		click(nq, R.id.btnNQ);
		assertEquals("Ошибка! Введено не верное количество", ShadowToast.getTextOfLatestToast());
		((EditText) nq.findViewById(R.id.etNQnomenKol)).setText("24");
		click(nq, R.id.btnNQ);
		// answer hands 24 back to the goods row. At kefir's 42 that is 24 × 42 = 1008.0.
		answer(nom, nq);
		assertEquals("24", ((EditText) rows(nom, R.id.lvNnomen).getChildAt(0).findViewById(R.id.etNnomenKol)).getText().toString());
		assertEquals("Сумма заказа: 1008.0р.", text(nom.getWindow().getDecorView(), R.id.textSumZakaz));

		// 5 is off milk's 6. Leaving the re-entry screen by its exit button returns no quantity,
		// and a toast says the line was not added.
		type(nom, 1, "5");		// milk comes by 6; the rep gives up
		NomenQuantity again = next(nom, NomenQuantity.class);
		click(again, R.id.btnNQexit);
		answer(nom, again);
		assertEquals("позиция не добавленна", ShadowToast.getTextOfLatestToast());

		// The preview may start only after several looper passes, so the test waits until a
		// started screen is queued.
		click(nom, R.id.btnNorderPreview);
		until(() -> shadowOf(nom).peekNextStartedActivity() != null);
		OrderPreview preview = next(nom, OrderPreview.class);
		ListView lines = rows(preview, R.id.lvOP);
		// Only the kefir line reaches the preview, with 24 at 42.0. The refused milk left no line.
		assertEquals(1, lines.getCount());
		assertEquals("Кефир 1% 0,5л", text(lines.getChildAt(0), R.id.tvICnomenName));
		assertEquals("24", text(lines.getChildAt(0), R.id.tvICkol));
		assertEquals("42.0", text(lines.getChildAt(0), R.id.tvICnumber));
	}

	@Test
	public void aLonePointIsAskedAgainWithOrWithoutMultiplicity() throws Exception {
		Nomenclature nom = goodsOf(repOne(), R.id.btnMCreateorder, null, 2);
		// "." is not a quantity. Both for a good with no multiplicity and for one sold by weight,
		// it starts NomenQuantity.
		type(nom, 3, ".");		// curd: no multiplicity, by the piece
		type(nom, 2, ".");		// sour cream by weight
		// Two starts are expected, one for each row, and each getNextStartedActivity call takes
		// the next one in order.
		for (int i = 0; i < 2; i++) {
			assertEquals(NomenQuantity.class.getName(), shadowOf(nom).getNextStartedActivity().getComponent().getClassName());
		}
		// Neither refused entry adds to the order sum.
		assertEquals("Сумма заказа: 0.0р.", text(nom.getWindow().getDecorView(), R.id.textSumZakaz));
	}

	/**
	 * Idling the main looper after back lets the dialog show before the latest one is read.
	 */
	static AlertDialog back(Nomenclature nom) {
		nom.onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void backAsksWhetherToSaveAndAnEmptyOrderIsNotSaved() throws Exception {
		MainActivity main = repOne();
		Nomenclature nom = goodsOf(main, R.id.btnMCreateorder, null, 2);
		// Saving with no quantities is refused with a toast, and back then only asks whether to
		// leave.
		click(nom, R.id.btnNaddNomen);
		assertEquals("Пустой заказ", ShadowToast.getTextOfLatestToast());
		assertEquals("Выйти?", shadowOf(back(nom)).getMessage());

		type(nom, 1, "6");
		// With a quantity entered, back asks whether to save. The negative button leaves and
		// writes nothing, as the count of 0 shows.
		AlertDialog save = back(nom);
		assertEquals("Сохранить заказ?", shadowOf(save).getMessage());
		press(save, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(nom.isFinishing());
		assertEquals(0, count("select count(*) from SavingOrders"));

		// The previous goods screen finished, so a fresh one is opened from the same main screen.
		// Its positive answer writes the line.
		nom = goodsOf(main, R.id.btnMCreateorder, null, 2);
		type(nom, 1, "6");
		press(back(nom), DialogInterface.BUTTON_POSITIVE);
		assertTrue(nom.isFinishing());
		assertEquals(1, count("select count(*) from SavingOrders where good_ref='G1' and count=6"));
	}

	@Test
	public void savedDocumentsAreListedFilteredCancelledAndOpened() throws Exception {
		MainActivity main = repOne();
		// Four documents are written directly, and their _ids follow the order of the calls: 1 is
		// an order at P1 with two lines, 2 a return at P2, 3 an order at P3, 4 an order at P1.
		MainActivity.db.saveOrder(lines("null", "G1", "12", "G2", "24"), "P1", "", 1);
		MainActivity.db.saveOrder(lines("null", "G3", "2"), "P2", "", 2);
		MainActivity.db.saveOrder(lines("null", "G4", "10"), "P3", "", 1);
		MainActivity.db.saveOrder(lines("null", "G1", "6"), "P1", "", 1);
		// Document 3 is made sent and 20 days old, and document 4 cancelled and 60 days old. The
		// refusals and date filters below rely on this.
		MainActivity.sqdb.execSQL("update SavingOrders set status=2, status_name='Отправлен',"
				+ " date_time=strftime('%Y-%m-%d %H:%M', 'now', '-20 day') where _id=3");
		MainActivity.sqdb.execSQL("update SavingOrders set status=0, status_name='Отменен',"
				+ " date_time=strftime('%Y-%m-%d %H:%M', 'now', '-60 day') where _id=4");
		click(main, R.id.btnMSavingOrders);
		final SavingOrders so = next(main, SavingOrders.class);
		until(() -> rows(so, R.id.lvSO).getChildCount() == 4);
		ListView lv = rows(so, R.id.lvSO);
		View order = lv.getChildAt(0);
		assertEquals("1", text(order, R.id.tvSO0));
		assertEquals("Магазин на Ленина, 5", text(order, R.id.tvSO2));
		// The order's sum is 12 × 65.5 + 24 × 42 = 786 + 1008 = 1794.
		assertEquals("1794", text(order, R.id.tvSO4));
		assertEquals("Сохранен", text(order, R.id.tvSO5));
		assertEquals("Заказ", text(order, R.id.tvSO6));
		// Return rows hide the sum field.
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.tvSOsum).getVisibility());
		assertEquals("Возврат", text(lv.getChildAt(1), R.id.tvSO6));

		// Cancelling sent document 3 and cancelled document 4 gives their refusal messages.
		// Cancelling row 0 sets status 0 on both rows of document 1.
		assertEquals("Документ отправлен и не может быть отменён!", cancel(lv, 2, "Отменить"));
		assertEquals("Документ уже отменён", cancel(lv, 3, "Отменить"));
		cancel(lv, 0, "Отменить");
		until(() -> text(rows(so, R.id.lvSO).getChildAt(0), R.id.tvSO5).equals("Отменен"));
		assertEquals(2, count("select count(*) from SavingOrders where _id=1 and status=0"));

		lv = rows(so, R.id.lvSO);
		// Opening the cancelled order still lists its two lines, with kefir at 24 pieces and 42.
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		final ItemOfSavedOrders lines = next(so, ItemOfSavedOrders.class);
		until(() -> rows(lines, R.id.lvIOSO).getChildCount() == 2);
		View kefir = rows(lines, R.id.lvIOSO).getChildAt(0);
		assertEquals("Кефир 1% 0,5л", text(kefir, R.id.tvICnomenName));
		assertEquals("24", text(kefir, R.id.tvICkol));
		assertEquals("42", text(kefir, R.id.tvICnumber));

		// By their dates, filter item 1 leaves documents 1 and 2. Item 2 also lets in the
		// 20-day-old document 3, but not the 60-day-old document 4.
		so.getSupportActionBar().setSelectedNavigationItem(1);
		until(() -> rows(so, R.id.lvSO).getChildCount() == 2);
		so.getSupportActionBar().setSelectedNavigationItem(2);
		until(() -> rows(so, R.id.lvSO).getChildCount() == 3);
		// Reopening the list restores filter index 2, so the choice outlives the screen.
		click(main, R.id.btnMSavingOrders);
		assertEquals(2, next(main, SavingOrders.class).getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void aTapWhileTheFilterReloadsOpensTheDocumentShown() throws Exception {
		// Document 1 is a 20-day-old return and document 2 a current order. The unfiltered list
		// shows both, with the return in row 0.
		MainActivity main = repOne();
		MainActivity.db.saveOrder(lines("null", "G3", "2"), "P2", "", 2);
		MainActivity.db.saveOrder(lines("null", "G1", "6"), "P1", "", 1);
		MainActivity.sqdb.execSQL("update SavingOrders set date_time=strftime('%Y-%m-%d %H:%M', 'now', '-20 day') where _id=1");
		click(main, R.id.btnMSavingOrders);
		final SavingOrders so = next(main, SavingOrders.class);
		until(() -> rows(so, R.id.lvSO).getChildCount() == 2);
		ListView lv = rows(so, R.id.lvSO);
		// The static cursorSO is read by reflection so the test can tell when the reload's query
		// has replaced the cursor in use.
		Field latest = SavingOrders.class.getDeclaredField("cursorSO");
		latest.setAccessible(true);
		Object shown = latest.get(null);
		so.getSupportActionBar().setSelectedNavigationItem(1);	// the last 7 days: the order alone
		long end = System.currentTimeMillis() + 20000;
		// Running one main-looper task at a time reaches the point where filter item 1 is stored,
		// without idling through later tasks.
		while (so.getSharedPreferences("Settings", 0).getInt("filterItemSavingOrders", 0) != 1) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The query runs off the main thread, so the test polls with sleeps instead of running the
		// looper, which could show the new list.
		while (latest.get(null) == shown) {	// the reload has queried; its list is not shown yet
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
		// Row 0 still shows the return. The opened document must be that return, id 1 and type 2,
		// and not the order from the new cursor.
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		Intent open = shadowOf(so).getNextStartedActivity();
		assertEquals(1, open.getLongExtra("orderid", 0));
		assertEquals(2, open.getIntExtra("doc_type", 0));
	}
}
