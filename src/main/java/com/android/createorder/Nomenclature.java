/*
 * Lists the goods of the team saved in the Login preferences, lets the user type a quantity for
 * each row, and saves the rows with quantities as an order or a return. getNomenFromDB loads one
 * map per good into nomenList on a background thread and attaches the adapter when done. The focus
 * listener checks each typed quantity, stores it under nomenkol and updates the total. A rejected
 * value opens NomenQuantity, whose answer returns through onActivityResult. getOrderList copies
 * the filled rows into the static orderList, which OrderPreview reads and
 * MainActivity.db.saveOrder stores.
 */
package com.android.createorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pw008_simpleorder.MainActivity;
import com.example.pw008_simpleorder.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Nomenclature extends FragmentActivity {
	
	/**
	 * Request code for the quantity entry screen, matched in onActivityResult.
	 */
	final int REQUEST_CODE_NQ = 1; // requestCode
    
    /**
     * Built during getNomenFromDB's background work; the adapter's section methods delegate to it,
     * so they depend on that load having run.
     */
    private AlphabetIndexer indexer;
    
	ArrayList<Map<String, Object>> nomenList;		// общий контейнер с данными
    /**
     * Static so OrderPreview can read the chosen rows; getOrderList rebuilds it and OrderPreview
     * clears it when destroyed.
     */
    static ArrayList<Map<String, Object>> orderList;
    ListView lvNnomen;
    MyCustomAdapter sAdapter;
    /**
     * Position of the row whose quantity field last lost focus; the cancel branch of
     * onActivityResult clears that row.
     */
    int lastPosition;
    
    final int ALERT_DIALOG_SAVE = 1;
    final int ALERT_DIALOG_EXIT = 2;
    
    /**
     * 1 selects order texts and checks, 2 selects return texts and hides price, stock and
     * multiplicity fields.
     */
    int doc_type;
    /**
     * Always passed to saveOrder as an empty string.
     */
    final String delivery_date = "";
    /**
     * Filled from the chosen delivery point in getDeliveryPointId; stays empty if no row matches
     * the id.
     */
    String point_ref = "";
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.nomenclature);
		
		// Defaults to 1 (order) when the extra is missing.
		doc_type = getIntent().getIntExtra("doc_type", 1);
		Button btnSave = (Button)findViewById(R.id.btnNaddNomen);
		switch (doc_type) {
		case 1:
			btnSave.setText(btnSave.getText() + " заказ");
			break;
		case 2:
			btnSave.setText(btnSave.getText() + " возврат");
			break;

		default:
			break;
		}
		
		// Both lists must exist before loading starts, because getNomenFromDB fills nomenList in
		// the background.
		nomenList = new ArrayList<Map<String, Object>>();
		orderList = new ArrayList<Map<String, Object>>();		
		getDeliveryPointId();

		// Returns at once; the rows arrive later and the adapter is set only in onPostExecute.
		getNomenFromDB();
		
		lvNnomen = (ListView) findViewById(R.id.lvNnomen);
		lvNnomen.setFastScrollEnabled(true);
		// The adapter holds the same nomenList object, so puts into its maps show after
		// notifyDataSetChanged.
		sAdapter = new MyCustomAdapter(this, nomenList);
		lvNnomen.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// On a finger-driven scroll the rows are rebound and the soft keyboard is hidden.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					Log("onScrollStateChanges");	
					sAdapter.notifyDataSetChanged();
				    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
			
		});
		
	}

	/**
	 * Shared click handler for the save, preview and cancel buttons; each first moves focus to the
	 * list so a pending quantity field is handled by its focus listener.
	 */
	public void onClickbtn(View v){
		switch (v.getId()){
		case R.id.btnNaddNomen: {	// добавить заказ (сохранить)
			// Taking focus from the edited field fires its listener, which stores or rejects the
			// value before getOrderList reads nomenList.
			lvNnomen.requestFocus();
			sAdapter.notifyDataSetChanged();
			if(getOrderList() == 1){      
				Button btn = (Button)findViewById(R.id.btnNaddNomen);
				btn.setEnabled(false);
				// The 300 ms wait gives a NomenQuantity screen opened by that focus change time to
				// start; the order is saved only if that screen is not active, otherwise the
				// button is enabled again.
				new AsyncTask<Void, Void, Void>(){
					@Override
					protected Void doInBackground(Void... voids) {	// эмулируем ожидание
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}
				
					@Override
					protected void onPostExecute(Void result) {		// если не запущено активити ввода кол-ва
						if(!NomenQuantity.active){	// затем сохраняем, иначе воз. ошибка синхронизации
							MainActivity.db.saveOrder(orderList, point_ref, delivery_date, doc_type);
							finish();
						}
						else{
							final Button btn = (Button)findViewById(R.id.btnNaddNomen);
							btn.setEnabled(true);
						}
					}
				}.execute();
			
			}
		}
			break;
		case R.id.btnNorderPreview:{	// предварительный просмотр заказа
			lvNnomen.requestFocus();
			sAdapter.notifyDataSetChanged();
			if(getOrderList()==1){
				// Same 300 ms wait as for saving, on a plain thread; the preview starts only when
				// NomenQuantity is not active.
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(300);	// задержка (завершение ввода NomenQuantity)
							if(!NomenQuantity.active){
								Intent intentOrderPreview = new Intent(Nomenclature.this, OrderPreview.class);
								intentOrderPreview.putExtra("doc_type", doc_type);
								startActivity(intentOrderPreview);	// запуск Активити предпросмотра заказа
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}							
					}
				});
				t.start();
			}
		}
			break;		
		case R.id.btnNcancel:{	// отмена
			lvNnomen.requestFocus();
			sAdapter.notifyDataSetChanged();
			finish();
		}
			break;
		}
		
				
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log("requestCode = " + requestCode + ", resultCode = " + resultCode);
		// RESULT_OK carries the corrected quantity in nomenkolresult and the row index in
		// position; the row is updated, the total recomputed, and the row shown yellow for about
		// 60 ms before turning white again.
		if(resultCode==RESULT_OK){		// если количество номенклатуры введено верно
			switch (requestCode) {
			case REQUEST_CODE_NQ:
				nomenList.get(data.getIntExtra("position", 0)).put("nomenkol", data.getIntExtra("nomenkolresult", 0));				
				sumzakaza();
				final int position = data.getIntExtra("position", 0);
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						nomenList.get(position).put("color", 0xFFFFFF00);
						sAdapter.notifyDataSetChanged();
						lvNnomen.setSelection(position);
					}
					
					@Override
					protected Void doInBackground(Void... params) {
						try {
							TimeUnit.MILLISECONDS.sleep(60);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						nomenList.get(position).put("color", 0xFFFFFFFF);
						sAdapter.notifyDataSetChanged();
					}
				};
				task.execute();				
			break;

			default:
				break;
			}
		}
		// Result code 3 marks a cancelled quantity entry: the quantity is cleared, the row flashes
		// red and a toast says the position was not added.
		if(resultCode == 3){	// если отменили ввод количества
			switch (requestCode) {
			case REQUEST_CODE_NQ:
				// Clears the row that last lost focus, while the red flash uses the position
				// returned in the intent.
				nomenList.get(lastPosition).put("nomenkol", "");
				final int position = data.getIntExtra("position", 0);
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						nomenList.get(position).put("color", 0xFFFF0000);
						sAdapter.notifyDataSetChanged();
						lvNnomen.setSelection(position);
					}
					
					@Override
					protected Void doInBackground(Void... params) {
						try {
							TimeUnit.MILLISECONDS.sleep(60);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						nomenList.get(position).put("color", 0xFFFFFFFF);
						sAdapter.notifyDataSetChanged();
					}
				};
				task.execute();
				Toast.makeText(this, "позиция не добавленна", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Sends the row's stock, the rejected text, name, multiplicity and position to NomenQuantity,
	 * clears the row's quantity and shows an error toast; the answer arrives in onActivityResult
	 * under REQUEST_CODE_NQ.
	 */
	private void openNomenQuantity(Map<String, Object> item, EditText etxt, int position){
		Intent nomenQuantity = new Intent(Nomenclature.this, NomenQuantity.class);
		nomenQuantity.putExtra("quantity", (int) item.get("quantity"));
		nomenQuantity.putExtra("nomenkol", etxt.getText().toString());
		nomenQuantity.putExtra("nomenname", item.get("nomenname").toString());
		nomenQuantity.putExtra("unitmeasure", (int) item.get("unitmeasure"));
		nomenQuantity.putExtra("position", position);
		item.put("nomenkol", "");
		sAdapter.notifyDataSetChanged();
		Toast.makeText(Nomenclature.this, "Ошибка! Введено не верное кол-во", Toast.LENGTH_SHORT).show();
		startActivityForResult(nomenQuantity, REQUEST_CODE_NQ);
	}
	
	/**
	 * Returns 1 when at least one row has a quantity; otherwise shows an empty order or return
	 * toast and returns 0. orderList holds the same map objects as nomenList.
	 */
	private int getOrderList(){	// получаем список позиций в заказе
		orderList.clear();
		for(int i = 0; i < nomenList.size(); i++){
			Map<String, Object> item = nomenList.get(i);
			if(item.get("nomenkol") != ""){
				orderList.add(item);	// добавляем в список только те номенклатуры, для кот. введено кол-во
			}
		}
		if(orderList.size() == 0){
			switch (doc_type) {
			case 1:
				Toast.makeText(Nomenclature.this, "Пустой заказ", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(Nomenclature.this, "Пустой возврат", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			return 0;
		}
		else
			return 1;
	}
	
	private void getDeliveryPointId(){
		// Defaults to 0 when the extra is missing.
		Long deliveryPointId = getIntent().getLongExtra("deliveryPointId", 0);
		Log(deliveryPointId + "");
		String[] selectionArgs = {deliveryPointId + ""};
		Cursor cursorChoosenDP = MainActivity.sqdb.query("T_point", null, "_id =?", selectionArgs, null, null, null);
		if(cursorChoosenDP.moveToFirst()){
			// Columns are chosen by their place in the T_point column list: entries 3 and 2 form
			// the two-line label, entry 1 is the point reference.
			String[] columnsNameDP = MainActivity.db.getTableColumnsName("T_point");
			String tmp = cursorChoosenDP.getString(cursorChoosenDP.getColumnIndex(columnsNameDP[3])) + "\n";						
			tmp += cursorChoosenDP.getString(cursorChoosenDP.getColumnIndex(columnsNameDP[2]));				
			((TextView) findViewById(R.id.tvNdeliveryPoint)).setText(tmp);
			point_ref = cursorChoosenDP.getString(cursorChoosenDP.getColumnIndex(columnsNameDP[1]));
			Log("point_ref= " + point_ref);
		}
		else Log("по данному id не найден клиент в базе");
		cursorChoosenDP.close();
	}
	
	public void getNomenFromDB(){
		
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				Log("doInBackground");
				
				// Goods are filtered by the team id stored in the Login preferences, or by an
				// empty string if none is stored.
				SharedPreferences sPref = getSharedPreferences("Login", Activity.MODE_PRIVATE);
				String saved_team_ref = sPref.getString("saved_team_ref", "");		// id команды из настроек приложения
				
				String table = "T_good left join T_price on T_good.good_ref=T_price.good_ref left join T_quantity on T_good.good_ref=T_quantity.good_ref";
				String[] columns = {"_id", "good_name", "multi", "price", "quantity", "T_good.good_ref", "T_good.team_ref", "T_good.type"};
				// Grouping by good_ref leaves one row per good after the joins with price and
				// quantity, and ordering by name keeps the list in alphabet-index order.
				final Cursor c = MainActivity.sqdb.query(table, columns, "T_good.team_ref = ?", new String[]{saved_team_ref}, "T_good.good_ref", null, "good_name");
				if (c.moveToFirst()) {
										
					int columnIndexGoodName = c.getColumnIndex("good_name");
					int columnIndexMulty 	= c.getColumnIndex("multi");
					int columnIndexId 		= c.getColumnIndex("_id");
					int columnIndexPrice 	= c.getColumnIndex("price");
					int columnIndexQuantity = c.getColumnIndex("quantity");
					int columnIndexGoodRef 	= c.getColumnIndex("good_ref");
					int columnIndexType 	= c.getColumnIndex("type");
					
					do {
						Map<String, Object> m = new HashMap<String, Object>();
						m.put("nomenname", c.getString(columnIndexGoodName));
						m.put("unitmeasure", c.getInt(columnIndexMulty));
						m.put("choose", false);
						m.put("nomenid", c.getInt(columnIndexId));
						// An empty nomenkol marks a row without a quantity; getOrderList and
						// sumzakaza rely on it.
						m.put("nomenkol", "");
						m.put("price", c.getFloat(columnIndexPrice));
						m.put("quantity", c.getInt(columnIndexQuantity));
						m.put("good_ref", c.getString(columnIndexGoodRef));						
						m.put("color", 0xFFFFFFFF);	// цвет выделения строки
						m.put("type", c.getInt(columnIndexType));
						m.put("unit_name", "null");
						nomenList.add(m);
					} while (c.moveToNext());	
										
				} else
					Log("0 rows");
				
				
				// Keeps only the letters that begin at least one name, in alphabet order; names
				// Вода and Сок give ВС. The test compares the exact first character.
				String alphabet = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЭЮЯ";
				String currentAlphabet = "";
				for(int j = 0; j < alphabet.length(); j++){			// находим непустые символьные группы
					for(int i = 0; i < nomenList.size(); i++){
						if(nomenList.get(i).get("nomenname").toString().charAt(0) == alphabet.charAt(j)){
							currentAlphabet+=alphabet.charAt(j);
							break;
						}
					}
				}
				
				// The indexer reads the same cursor, which is left open for it.
				indexer = new AlphabetIndexer(c, 
						c.getColumnIndex("good_name"),
						currentAlphabet
						);				
				
				
				Log("считывание завершенно");
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// Attached only after loading, so binding starts with the filled list.
				lvNnomen.setAdapter(sAdapter);
			}
			
		}.execute();		
	}
	
	@Override
	public void onBackPressed() {
		Log("onBackPressed Called");
		lvNnomen.requestFocus();
		sAdapter.notifyDataSetChanged();
		if(getOrderList()==1)
			showAlertDialog(ALERT_DIALOG_SAVE); //сохранить
		else
			showAlertDialog(ALERT_DIALOG_EXIT);	//выйти
	}	
	
	/**
	 * Negative leaves without saving; positive saves only if getOrderList still finds rows, and
	 * finishes either way.
	 */
	public void dialogClick(int which){
		switch (which) {
		case Dialog.BUTTON_NEGATIVE:
			finish();		// выйти из документа
			break;
		case Dialog.BUTTON_POSITIVE:	// ok
			if(getOrderList()==1){	
				MainActivity.db.saveOrder(orderList, point_ref, delivery_date, doc_type);
			}
			finish();
			break;

		default:
			break;
		}
	}

	void showAlertDialog(int dialogID){
		DialogFragment newFragment = DialogNomenclature.newInstance(dialogID, doc_type);
	    newFragment.show(getSupportFragmentManager(), "dialog");		
	}
	
	public void Log(String statement){
		// отладочный вывод отключён
	}
	
		
	/**
	 * Sums price times quantity over rows that have both and cuts to two decimals: 12.3456 becomes
	 * 1234.56, then 1234, then 12.34.
	 */
	private void sumzakaza(){
		TextView txtSumZakaz = (TextView) findViewById(R.id.textSumZakaz);
		float SumZZ = 0;
		
		for(int index=0; index< nomenList.size(); index++)
		{
			String price = nomenList.get(index).get("price").toString();
			String kol = nomenList.get(index).get("nomenkol").toString();

			// Rows without a quantity hold an empty nomenkol and are skipped.
			if(price.length() > 0 && kol.length() > 0)
			{
				SumZZ = SumZZ + Float.parseFloat(price) * Float.parseFloat(kol);
			}
		}
		
		SumZZ = (int)(SumZZ * 100) / (float)100;
		txtSumZakaz.setText("Сумма заказа: "+String.valueOf(SumZZ)+"р.");
	}
			
	/**
	 * Binds nomenList maps to item views and exposes the alphabet index for fast scrolling.
	 */
	class MyCustomAdapter extends BaseAdapter implements SectionIndexer{
		Context ctx;
		ArrayList<Map<String, Object>> objects;


		MyCustomAdapter(Context context, ArrayList<Map<String, Object>> nomenList){
			ctx = context;
			objects = nomenList;	
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return objects.size();
		}

		@Override
		public Object getItem(int position) {
			return objects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private LayoutInflater mInflater;

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			
			// New rows are inflated and have return fields hidden once; each bind then rewrites
			// texts, colour and the focus listener.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.itemnomenclature, parent, false);
				holder = new ViewHolder();
				holder.tvNnomenname = (TextView) convertView.findViewById(R.id.tvNnomenname);
				holder.tvNnomenprice = (TextView) convertView.findViewById(R.id.tvNnomenprice);
				holder.tvNquantity = (TextView) convertView.findViewById(R.id.tvNquantity);
				holder.tvNmulti = (TextView) convertView.findViewById(R.id.tvNmulti);
				holder.etNnomenKol = (EditText) convertView.findViewById(R.id.etNnomenKol);
					
				switch (doc_type) {			// скрытие полей в зависимости от типа документа
				case 2:
					TextView tvMultiplicity = (TextView) convertView.findViewById(R.id.tvNmultiplicity);
					tvMultiplicity.setVisibility(View.GONE);
					TextView tvRemain = (TextView) convertView.findViewById(R.id.tvNremain);
					tvRemain.setVisibility(View.GONE);
					TextView tvPrice = (TextView) convertView.findViewById(R.id.tvNprice);
					tvPrice.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				
				convertView.setTag(holder);				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> item = objects.get(position);
			holder.tvNnomenname.setText(item.get("nomenname").toString());
			// заполнение полей в зависимости от типа документа
			switch (doc_type) {
			case 1:
				holder.tvNnomenprice.setText(item.get("price").toString());
				holder.tvNquantity.setText(item.get("quantity").toString());
				holder.tvNmulti.setText(item.get("unitmeasure").toString());
				break;
			default:
				break;
			}
			
			// Shows the stored quantity, so a rebind replaces any text not yet stored by the focus
			// listener.
			String oldText = item.get("nomenkol").toString();
			holder.etNnomenKol.setText(oldText == null ? "" : oldText);
			
			convertView.setBackgroundColor((int) item.get("color"));
			// A new listener on each bind ties the reused field to the current position and map.
			holder.etNnomenKol.setOnFocusChangeListener(new nomenOnFocusChangeListener(position, item));
			
			return convertView;
		}
		
		
		class ViewHolder {
			protected EditText etNnomenKol;
			protected TextView tvNnomenname;
			protected TextView tvNnomenprice;
			protected TextView tvNquantity;
			protected TextView tvNmulti;
		}

		@Override
		public int getPositionForSection(int section) {
			return indexer.getPositionForSection(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			return indexer.getSectionForPosition(position);
		}

		@Override
		public Object[] getSections() {
			return indexer.getSections();
		}

	}

	
	/**
	 * Checks the typed quantity when the field loses focus and stores it in the row map under
	 * nomenkol.
	 */
	public class nomenOnFocusChangeListener implements View.OnFocusChangeListener {
		int position;
		Map<String, Object> item;
		
		public nomenOnFocusChangeListener(int position, Map<String, Object> item) {
			this.position = position;
			this.item = item;
		}
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			final EditText etxt = (EditText) v;
			if (!hasFocus) {  
				Log("hasFocus " + hasFocus + " ,position= " + position);
				// Remembered for the cancel branch of onActivityResult.
				lastPosition = position;

				switch (doc_type) {
				case 1:
					if (etxt.getText().length() > 0) {
						// For an order with multiplicity 0, type 1 goods accept any number. Other
						// goods need a positive whole number.
						if((int) item.get("unitmeasure") == 0){
							try {
								if((int) item.get("type") == 1){
									Float.parseFloat(etxt.getText().toString());
									item.put("nomenkol", etxt.getText().toString());
								}
								else{
									// 3 is stored, while 2.5 (remainder 0.5), 0 or a non-number
									// opens NomenQuantity.
									if(Float.parseFloat(etxt.getText().toString()) % 1 == 0 &&
									Float.parseFloat(etxt.getText().toString()) > 0){
										item.put("nomenkol", etxt.getText().toString());
									}
									else openNomenQuantity(item, etxt, position);
								}
							} catch (NumberFormatException e) {
								openNomenQuantity(item, etxt, position);
							}
						}
						else{
							try {
								// With multiplicity 6, 12 is stored, while 10 (remainder 4), 0 or
								// a non-number opens NomenQuantity.
								if (Float.parseFloat(etxt.getText().toString())
										% (int) item.get("unitmeasure") == 0
										&& Float.parseFloat(etxt.getText().toString()) > 0) {
									item.put("nomenkol", etxt.getText().toString());
								} else
									openNomenQuantity(item, etxt, position);						
							} catch (NumberFormatException e) {
								e.printStackTrace();
								openNomenQuantity(item, etxt, position);
							}
						}
						sumzakaza();
					} else
						item.put("nomenkol", "");
					// The total is recomputed also after an empty field clears the quantity.
					sumzakaza();
					break;
				case 2:
					// Returns store the typed text without any check.
					if (etxt.getText().length() > 0) {
						item.put("nomenkol", etxt.getText().toString());								
					} else
						item.put("nomenkol", "");
					break;
				default:
					break;
				}		
			}
		}

	}
}
