package com.example.pw008_simpleorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.util.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Helper for the app database. Every table is dropped and recreated on any version change, so no
 * data survives an upgrade.
 */
public class DB extends SQLiteOpenHelper { //Обертка для основной базы данных

	public final String TABLE_GOOD = "T_good"; //Представление "Товары"
	public final String TABLE_POINT = "T_point"; //Представление "Точки покупки"
	public final String TABLE_PRICE = "T_price"; //Представление для цен
	public final String TABLE_TP = "T_tp"; //Представление "Торговые представители"
	public final String TABLE_TEAM = "T_team"; //Представление "Команды" 
	public final String TABLE_QUANTITY = "T_quantity"; //Представление для остатков
	public final String TABLE_UNIT = "T_unit"; //Представление для еденицы хранения
	public final String TABLE_VERSION = "T_version"; //Представление для версий
	public final String TABLE_SAVINGORDERS = "SavingOrders"; //Представление для заказов

	public DB(Context context, String DB_NAME, int DB_VERSION) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Column lists in getTableColumnsName must name the columns created here. _id in SavingOrders
	 * is filled by saveOrder, not by autoincrement.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		Log("---onCreateDatabase---");

		//Создаем представление "Товары"
		db.execSQL("create table " + TABLE_GOOD + "("
				+ "  _id integer primary key autoincrement,"
				+ "team_ref text,"
				+ "good_ref text,"
				+ "good_name text,"
				+ "multi real,"
				+ "type integer"
				+")"
				);

		//Создаем представление "Точки Покупки"
		db.execSQL("create table " + TABLE_POINT + "("
				+ "  _id integer primary key autoincrement,"
				+ "tp_ref text,"
				+ "point_ref text,"
				+ "point_name text,"
				+ "pointowner_name text"
				+")"
				);

		//Создаем "Цены"
		db.execSQL("create table " + TABLE_PRICE + " ("
				+ "team_ref text,"
				+ "good_ref text,"
				+ "price real"
				+");");

		//Создаем"Торговые представители"
		db.execSQL("create table " + TABLE_TP + " ("
				+ "team_ref text,"
				+ "tp_ref text,"
				+ "tp_name text,"
				+ "interface integer"
				+");");

		//Создаем "Команды" (справочник)
		db.execSQL("create table " + TABLE_TEAM + " ("
				+ "team_ref text,"
				+ "team_name text"
				+");");

		//Создаем "Остатки"
		db.execSQL("create table " + TABLE_QUANTITY + " ("
				+ "team_ref text,"
				+ "good_ref text,"
				+ "quantity real"
				+");");

		//Создаем "Единицы хранения"
		db.execSQL("create table " + TABLE_UNIT + " ("
				+ "good_ref text,"
				+ "unit_name text"
				+");");

		//Создаем "Версии  загружаемых данных"
		db.execSQL("create table " + TABLE_VERSION + " ("
				+ "team_ref text,"
				+ "version integer,"
				+ "name text"
				+");");

		//Создаем "Оформленный заказ"
		db.execSQL("create table " + TABLE_SAVINGORDERS + " ("
				+ "_id integer,"
				+ "good_ref text," //Товар
				+ "point_ref text," //Точка покупки (контрагент)
				+ "count real," //Количество
				+ "status integer,"
				+ "savingorders_ref text,"
				+ "status_name text,"
				+ "unit_name text," //Едиенца хранения
				+ "date_time text," //Дата и время
				+ "delivery_date text," //Дата доставки
				+ "document_type integer," //Тип документа
				+ "document_name text" //Наименование документа
				+");");

	}

	//Возвращает массив с именами полей таблиц
	public String[] getTableColumnsName(String TableName) {
		// Returns null for a table name not listed below.
		String[] TableColumns = null;
		//в зависимости от имени таблицы создаем список полей
		if (TableName.equals(TABLE_GOOD)) {
			TableColumns = new String[] {"team_ref", "good_ref", "good_name", "multi","type"};
		}
		if (TableName.equals(TABLE_POINT)) {
			TableColumns = new String[] {"tp_ref", "point_ref", "point_name", "pointowner_name"};
		}
		if (TableName.equals(TABLE_PRICE)) {
			TableColumns = new String[] {"team_ref ", "good_ref", "price"};
		}	
		if (TableName.equals(TABLE_TP)) {
			TableColumns = new String[] {"team_ref", "tp_ref", "tp_name", "interface"};	
		}
		if (TableName.equals(TABLE_TEAM)) {
			TableColumns = new String[] {"team_ref", "team_name"};
		}
		if (TableName.equals(TABLE_QUANTITY)) {
			TableColumns = new String[] {"team_ref", "good_ref", "quantity"};
		}
		if (TableName.equals(TABLE_UNIT)) {
			TableColumns = new String[] {"good_ref", "unit_name"};
		}
		if (TableName.equals(TABLE_VERSION)) {
			TableColumns = new String[] {"team_ref", "version", "name"};
		}
		if (TableName.equals(TABLE_SAVINGORDERS)) {
			TableColumns = new String[] {"good_ref", "point_ref", "count", "status", "savingorders_ref","status_name","unit_name","date_time","delivery_date","document_type", "document_name"};
		}
		return TableColumns;
	}
	/**
	 * Drops everything, including saved orders, and rebuilds the schema from onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//Удалить все таблицы при апгрейде базы
		Log("Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GOOD);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_POINT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRICE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TP);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEAM);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUANTITY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_UNIT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VERSION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAVINGORDERS);
		onCreate(db);
	}

	//Читаем Таблицу из базы данных
	public Cursor readFromTable(SQLiteDatabase sqdb, String TableName) {
		// Returns all rows and columns of the table. The caller owns the cursor and must close it.
		Cursor c = sqdb.query(TableName, null, null, null, null, null, null); //Читаем таблицу
		return c;
	}

	//Сохраняем список заказов
	public void saveOrder(ArrayList<Map<String, Object>> orderlist, String point_ref, String delivery_date, Integer document_type) {

		//Готовим объект вставки данных в БД
		ContentValues cv = new ContentValues();
		int kolOrders = 0;

		//Ищем кол-во сохранённых заказов в базе
		String[] columns = { "max(_id)" }; //задаём колонки
		// Grouping and sorting by _id puts the largest order number in the first row. On an empty
		// table there is no row, kolOrders stays 0, and the first order gets 1.
		Cursor c = MainActivity.sqdb.query(TABLE_SAVINGORDERS, columns, null, null, "_id", null, "_id DESC");  
		if (c != null) {
			if (c.moveToFirst()) {
				kolOrders = c.getInt(0);
				Log(""+kolOrders);
			}
			c.close();
		}
		else Log("Нет сохранённых заказов");

		// All lines of one order share this _id. The column has no key constraint, so several rows
		// per order are allowed.
		kolOrders++;
		Calendar cal = null;
		String date_time = null;
		String TimeStamp = null;
		int randNumber = 0;

		// All lines go in one transaction. If anything throws before setTransactionSuccessful,
		// endTransaction in finally rolls back every line.
		MainActivity.sqdb.beginTransaction();
		try {

			//Получаем текущую дату
			cal = Calendar.getInstance();
			// "kk" is the hour from 1 to 24. For example, 5 March at 14:07:09 gives "0305140709".
			TimeStamp = new SimpleDateFormat("MMddkkmmss").format(cal.getTime());
			date_time = new SimpleDateFormat("yyyy-MM-dd kk:mm").format(cal.getTime());
			// Math.random()*9000 is in [0, 9000), so after the cast and +1000 this is always 1000
			// to 9999, always four digits.
			randNumber =(int) (Math.random()*9000) + 1000;

			//Записываем каждую позицию заказа в базу данных
			for(int i=0;i<orderlist.size();i++){
				Map<String, Object> order=orderlist.get(i);
				// cv is reused for every line, and each key below is overwritten on every pass.
				cv.put("_id", kolOrders); //Добавляем заказ с увеличиванием счётчика
				// A line map without good_ref, nomenkol or unit_name throws NullPointerException
				// here, which rolls back the whole order.
				cv.put("good_ref", order.get("good_ref").toString());
				cv.put("point_ref", point_ref);
				cv.put("count", order.get("nomenkol").toString());
				cv.put("status", Constants.ORDER_STATUS_SAVED);
				cv.put("status_name", Constants.ORDER_STATUSNAME_SAVED);
				cv.put("unit_name", order.get("unit_name").toString());
				// Ten time digits plus four random digits give a 14-character ref, for example
				// "03051407094821". Every line of the order gets the same ref.
				cv.put("savingorders_ref", TimeStamp+randNumber); //Уникальный Ref заказа: время и случайное число
				cv.put("date_time", date_time);
				cv.put("delivery_date", delivery_date); 
				cv.put("document_type", document_type); 
				// For document types other than 1 and 2, document_name is never put and stays
				// null.
				switch (document_type){
				case 1:
					cv.put("document_name","Заказ");
					break;
				case 2:
					cv.put("document_name","Возврат");
					break;
				}				
				MainActivity.sqdb.insert(TABLE_SAVINGORDERS, "id", cv);
			}

			MainActivity.sqdb.setTransactionSuccessful();

		} finally {

			MainActivity.sqdb.endTransaction();

		}
	}

	//Удаляем данные таблицы
	public void deleteFromTable(SQLiteDatabase sqdb, String TableName) {
		// A null where clause deletes every row. The return value is the number of rows removed.
		Log("--- Clear "+TableName);
		// удаляем все записи
		int clearCount = sqdb.delete(TableName, null, null);
		Log("deleted rows count = " + clearCount);
	}

	//Удаляем данные во всех таблицах
	public void deleteFromAllTables(SQLiteDatabase sqdb) {

		// Clears saved orders too.
		String[] alltables = new String[] {TABLE_GOOD, TABLE_POINT, TABLE_PRICE, TABLE_TP, TABLE_TEAM, TABLE_QUANTITY, TABLE_UNIT, TABLE_SAVINGORDERS, TABLE_VERSION};

		for (String TABLE_NAME : alltables){
			Log("--- Clear "+TABLE_NAME);
			// удаляем все записи
			int clearCount = sqdb.delete(TABLE_NAME, null, null);
			Log("deleted rows count = " + clearCount);
		}

	}

	//Ф-я подчищает данные из таблиц, кроме сохранёнки заказов 
	public void deleteFromAllTablesExceptSavingorders(SQLiteDatabase sqdb) {
		// Used before reloading downloaded data, so saved orders survive a refresh.
		String[] alltables = new String[] {TABLE_GOOD, TABLE_POINT, TABLE_PRICE, TABLE_TP, TABLE_TEAM, TABLE_QUANTITY, TABLE_UNIT, TABLE_VERSION};

		for (String TABLE_NAME : alltables){
			Log("--- Clear "+TABLE_NAME);
			// удаляем все записи
			int clearCount = sqdb.delete(TABLE_NAME, null, null);
			Log("deleted rows count = " + clearCount);
		}
	}
	//Заглушка для записи логов (ничего не делает)
	public void Log(String  message){}
}
