/*
 * Builds a new order: the activity asks for a delivery date, loads the goods of the logged-in team
 * into a list in the background, and opens an editor for one row at a time. Rows live as maps in
 * the static nomenList, which NomenQuantityNLK reads and writes by position, so the list order
 * must not change while an editor is open. When the editor returns RESULT_OK, the adapter is told
 * to redraw. On save, rows with a positive quantity are copied to orderList and written with the
 * first delivery point and the chosen date.
 */
package com.android.createordernlk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pw008_simpleorder.MainActivity;
import com.example.pw008_simpleorder.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CreateOrderNLK extends FragmentActivity {
    /**
     * Request code for the quantity editor; onActivityResult refreshes the list only when it sees
     * this value together with RESULT_OK.
     */
    final int REQUEST_CODE_NQNLK = 1;
    /**
     * The background loading task reuses this field for the row being built; each pass assigns a
     * fresh HashMap before adding it to the list.
     */
    Map<String, Object> m;
    /**
     * Static so that NomenQuantityNLK can reach the same row maps; each map holds nomenname,
     * nomenid, nomenkol, good_ref, color and unit_name.
     */
    static ArrayList<Map<String, Object>> nomenList, orderList;
    MyCustomAdapter sAdapter;
    ListView lvCONLKnomen;
    final int DOCUMENT_TYPE = 1;                //  это для запроса в БД
    /**
     * Stays empty until the date dialog reports a choice through dialogSetData.
     */
    String delivery_date = "";
    String saved_team_ref;
    String saved_tp_ref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createordernlk);
        SharedPreferences sPref;
        // Both refs come from the "Login" preferences and default to an empty string, which then
        // matches only rows whose ref is empty.
        sPref = getSharedPreferences("Login", MODE_PRIVATE);
        saved_team_ref = sPref.getString("saved_team_ref", "");
        saved_tp_ref = sPref.getString("saved_tp_ref", "");

        // The dialog is shown before loading starts; it is not cancelable, so the user either
        // picks a date or leaves through its exit button, which finishes this activity.
        showDatePickerDialog(); // выбор даты доставки

        // The list must exist before getNomenFromDB starts, because the background task appends to
        // it and the adapter below is built on this same instance.
        nomenList = new ArrayList<Map<String, Object>>();
        getNomenFromDB();
        lvCONLKnomen = (ListView) findViewById(R.id.lvCONLK);
        // The adapter is attached to the ListView only in onPostExecute, after loading has
        // finished.
        sAdapter = new MyCustomAdapter(this, nomenList);

        lvCONLKnomen.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent nomenQuantityNLK = new Intent(CreateOrderNLK.this, NomenQuantityNLK.class);
                Log(nomenList.get(position).get("nomenname").toString());
                // Only the index is passed; the editor looks up the row in the static list itself.
                nomenQuantityNLK.putExtra("position", position);
                startActivityForResult(nomenQuantityNLK, REQUEST_CODE_NQNLK);
            }
        });
    }//  OnCreate

    public void onClickbtn(View v) {
        switch (v.getId()) {
            case R.id.btnCONLKcancel:
                finish();
                break;
            case R.id.btnCONLKsaveorder:
                orderList = new ArrayList<Map<String, Object>>();
                Map m;

                String displayText;
                // nomenkol may be the Integer 0 set at load, a Float from the editor or the string
                // "0" after a reset; going through toString and parseFloat handles all three, and
                // zero or negative quantities are left out.
                for (int j = 0; j < nomenList.size(); j++) { // заносит в orderList только строки с количеством больше нуля
                    m = nomenList.get(j);
                    if (Float.parseFloat(m.get("nomenkol").toString()) > 0) {
                        orderList.add(m);
                    }
                }

                if (orderList.size() == 0) {
                    displayText = "Пустой заказ";
                    Log(displayText);
                    Toast.makeText(CreateOrderNLK.this, "Ошибка! Пустой заказ.", Toast.LENGTH_LONG).show();
                } else {
                    // Delivery points are sorted by point_name and only the first one is used.
                    Cursor cDP = MainActivity.sqdb.query("T_point", null, "tp_ref = ?", new String[]{saved_tp_ref}, null, null, "point_name");
                    String point_ref;
                    if (cDP.moveToFirst()) {
                        point_ref = cDP.getString(cDP.getColumnIndex("point_ref"));  // берём первую точку доставки из списка

                    } else {
                        displayText = "для данного торгового не задано точек доставки ";
                        Log(displayText);
                        // With no delivery point, the literal text "null" is passed to saveOrder,
                        // not a Java null.
                        point_ref = "null";
                    }
                    cDP.close();

                    // The filtered list, the point, the date (still empty if none was chosen) and
                    // DOCUMENT_TYPE 1 go to saveOrder in one call.
                    MainActivity.db.saveOrder(orderList, point_ref, delivery_date, DOCUMENT_TYPE); // сохраняем в базу
                    finish();
                    break;
                }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String displayText = "requestCode = " + requestCode + ", resultCode = " + resultCode;
        Log(displayText);

        // The editor's exit button finishes without setting a result, which arrives here as
        // RESULT_CANCELED and skips the redraw; the row is unchanged in that case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_NQNLK:        //возвращение из  NQNLK
                    // The editor has already changed the shared row map, so only a redraw is
                    // needed.
                    sAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Fills nomenList on a worker thread and attaches the adapter on the UI thread once loading is
     * done.
     */
    public void getNomenFromDB() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log("doInBackground");
                Cursor c;
                String table = "T_good";
                String columns[] = {"_id", "good_name", "T_good.good_ref", "T_good.team_ref"};
                // Goods are filtered by team_ref, grouped by good_ref so each good yields one row,
                // and ordered by good_name.
                c = MainActivity.sqdb.query(table, columns, "T_good.team_ref = ?", new String[]{saved_team_ref}, "T_good.good_ref", null, "good_name");
                if (c.moveToFirst()) {
                    do {
                        m = new HashMap<String, Object>();
                        m.put("nomenname", c.getString(c.getColumnIndex("good_name")));
                        m.put("nomenid", c.getInt(c.getColumnIndex("_id")));
                        // Every row starts at quantity 0, a white background and no unit; the
                        // editor overwrites these three keys.
                        m.put("nomenkol", 0);
                        m.put("good_ref", c.getString(c.getColumnIndex("good_ref")));
                        m.put("color", Color.WHITE);
                        m.put("unit_name", "");
                        nomenList.add(m);
                    } while (c.moveToNext());

                } else Log("0 rows");

                c.close();
                Log("считывание завершенно");
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                lvCONLKnomen.setAdapter(sAdapter);  // UI thread
            }

        }.execute();
    }  // getNomenFromDB

    public void showDatePickerDialog() {
        // Tagged "datePicker"; the chosen date comes back through dialogSetData.
        DialogFragment dialogDatePicker = new DialogCreateOrderNLK();
        // не дает выйти из диалогового окна с помощью клавиши назад
        dialogDatePicker.setCancelable(false);
        dialogDatePicker.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Called by DialogCreateOrderNLK with the date already formatted as yyyyMMdd.
     */
    public void dialogSetData(String date) {
        delivery_date = date; // дата понадобиться при записи в базу
        Log("Choosen date " + delivery_date);
    }


    // ---------------------------------------------------------MyCustomAdapter ------------
    class MyCustomAdapter extends BaseAdapter {
        /**
         * Holds the same list instance that was passed in, so changes made to nomenList appear
         * after notifyDataSetChanged.
         */
        ArrayList<Map<String, Object>> objects;
        Context ctx;
        private LayoutInflater mInflater;

        MyCustomAdapter(Context context, ArrayList<Map<String, Object>> nomenList) {
            ctx = context;
            objects = nomenList;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // кол-во элементов
        @Override
        public int getCount() {
            return objects.size();
        }

        // элемент по позиции
        @Override
        public Object getItem(int position) {
            return objects.get(position);
        }

        // id по позиции
        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        // пункт списка
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view is inflated only when none is offered, and the
            // ViewHolder stored in its tag avoids repeated findViewById lookups.
            if (convertView == null) {
                // Создаём для каждого View в списке класс-холдер,
                // чтобы записать в него View' и их данные.
                convertView = mInflater.inflate(R.layout.itemcreateordernlk, parent, false);
                holder = new ViewHolder();
                holder.tvNnomenname = (TextView) convertView.findViewById(R.id.tvICONLK1);
                holder.tvNnomenkol = (TextView) convertView.findViewById(R.id.tvICONLK2);
                // сохранить ссылки на вью в тег для дальнейшего использования.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, Object> m = objects.get(position);
            //--- nomenname
            holder.tvNnomenname.setText(m.get("nomenname").toString());
            //--- nomenkol   && unit_name
            String str = m.get("nomenkol").toString() + " " + m.get("unit_name").toString();
            holder.tvNnomenkol.setText(str);
            //---  color
            holder.tvNnomenkol.setBackgroundColor((int) m.get("color"));
            //---
            return convertView;

        } // getView

        // ---------------------------------подкласс ---------------------------
        class ViewHolder {
            protected TextView tvNnomenname, tvNnomenkol;

        }
    }  // MyCustomAdapter class

    public void Log(String statement) {
    }

}
