/*
 * Lists saved documents, one row per document with its total, point, status, date and document
 * name, filtered by a period chosen in the action bar's list navigation. The chosen position goes
 * into a static field and the "Settings" preferences, and then loader 0 is forced to reload. The
 * static nested loader reads that field and the "Login" references to pick one of three queries.
 * Tapping a row opens ItemOfSavedOrders for that document, and the context menu cancels a document
 * whose status is still saved, then reloads.
 */
package com.android.savingorders;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.Constants;
import com.example.pw008_simpleorder.MainActivity;
import com.example.pw008_simpleorder.R;

public class SavingOrders extends ActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Item id of the single context-menu entry, matched in onContextItemSelected.
     */
    private static final int CM_DELETE_ID = 1;
    SimpleCursorAdapter scAdapter;
    /**
     * This is static so the static loader can publish its result. The click listener reads
     * document_type from the adapter's cursor, the one shown, not from this latest one.
     */
    static Cursor cursorSO;
    /**
     * Index of the chosen period: 0 all documents, 1 last 7 days, 2 last month; static so the
     * static loader can read it.
     */
    static int cursor_filter_position=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savingorders);

        // формируем столбцы сопоставления
        String[] from = { "_id", "date_time", "point_name", "sum", "status_name", "document_name"};
        // Columns and view ids pair by position; the sum view tvSO4 is also read back in getView.
        int[] to = { R.id.tvSO0, R.id.tvSO1, R.id.tvSO2, R.id.tvSO4, R.id.tvSO5, R.id.tvSO6};
        scAdapter = new SimpleCursorAdapter(this, R.layout.itemsavingorders, null, from, to, 0){

            @Override
            public View getView(int position, View convertView,ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                // SimpleCursorAdapter binds a null column as empty text, so a document with no
                // summed prices hides the tvSOsum view; the else branch restores it on recycled
                // rows.
                TextView tv =(TextView)v.findViewById(R.id.tvSO4);
                if (tv.getText().length() == 0)
                v.findViewById(R.id.tvSOsum).setVisibility(View.GONE);
                else
                v.findViewById(R.id.tvSOsum).setVisibility(View.VISIBLE);

                return v;
            }

        };

        // настраиваем список
        ListView lvData = (ListView) findViewById(R.id.lvSO);
        lvData.setAdapter(scAdapter);
        registerForContextMenu(lvData);
        lvData.setOnItemClickListener(lvOnItemClickListener);

        // создаем лоадер для чтения данных
        getSupportLoaderManager().initLoader(0, null, this);

        String[] actions = new String[] { "Все документы",
                "За последние 7 дней", "За последний месяц" };

        ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, actions);

        adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final SharedPreferences settingsPref = getSharedPreferences("Settings",
            Context.MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // The loader is created above, before this listener is registered, because the listener
        // calls getLoader(0) and needs it to exist.
        actionBar.setListNavigationCallbacks(adapterSpinner, new ActionBar.OnNavigationListener() {

            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                cursor_filter_position = itemPosition;
                SharedPreferences.Editor ed = settingsPref.edit();
                ed.putInt("filterItemSavingOrders", itemPosition);
                ed.commit();

                // forceLoad reruns loadInBackground, which picks its query from the static
                // position just set.
                getSupportLoaderManager().getLoader(0).forceLoad();
                return true;
            }
        });

        // Restores the last saved period as the selected navigation item, defaulting to 0, all
        // documents.
        actionBar.setSelectedNavigationItem(settingsPref.getInt("filterItemSavingOrders",
                0));
    }

    public void Log(String statement) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, CM_DELETE_ID, 0, "Отменить");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // acmi.id is the row's _id, which SimpleCursorAdapter takes from the _id column, so it
        // names the SavingOrders row directly.
        if (item.getItemId() == CM_DELETE_ID) {
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();

            Log(acmi.id+"");
            // формируем curSelection для получения записи
            String curSelection = "_id =" + acmi.id;

            // Reads the stored status for that id: only a saved document is changed, a sent or
            // already canceled one just gets a message, and any other status does nothing.
            Cursor cursor=MainActivity.sqdb.query("SavingOrders", null, curSelection,null,"status",null,null);
            if(cursor.moveToFirst()) {
                switch (cursor.getInt(cursor.getColumnIndex("status"))){
                    case Constants.ORDER_STATUS_SENT:{
                        Toast.makeText(this, "Документ отправлен и не может быть отменён!",
                                Toast.LENGTH_LONG).show();
                        break;}
                    case Constants.ORDER_STATUS_CANCELED:{
                        Toast.makeText(this, "Документ уже отменён",
                                Toast.LENGTH_LONG).show();
                        break;}
                    case Constants.ORDER_STATUS_SAVED:{
                        ContentValues cv=new ContentValues();
                        // Both the numeric status and its display name are written so the
                        // status_name column in the list stays in step with status.
                        cv.put("status", Constants.ORDER_STATUS_CANCELED);
                        cv.put("status_name", Constants.ORDER_STATUSNAME_CANCELED);
                        MainActivity.sqdb.update("SavingOrders", cv, "_id =" + acmi.id, null);
                        // Reloads the list so the new status name shows at once.
                        getSupportLoaderManager().getLoader(0).forceLoad();
                        break;}
                }



            }
            else Log("по данному id не найден заказ в базе");
            // Closed on every path, including when no row matched.
            cursor.close();

            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CustomCursorLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        scAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        scAdapter.swapCursor(null);
    }

    static class CustomCursorLoader extends CursorLoader {

        Context cnx;
        public CustomCursorLoader(Context context) {
            super(context);
            cnx = context;

        }

        @Override
        public Cursor loadInBackground() {
            SharedPreferences sPref = cnx.getSharedPreferences("Login",
                    Context.MODE_PRIVATE);
            String saved_team_ref = sPref.getString("saved_team_ref", "");
            String saved_tp_ref = sPref.getString("saved_tp_ref","");
            String table = "SavingOrders"+
                    " left join (SELECT DISTINCT good_ref,good_name,team_ref FROM T_good) AS T_good"+
                    " on SavingOrders.good_ref= T_good.good_ref"+
                    " left join T_point on SavingOrders.point_ref=T_point.point_ref"+
                    " left join T_price on SavingOrders.good_ref=T_price.good_ref"+
                    " and SavingOrders.document_type=1";

            String[] columns = {
                    "SavingOrders._id",
                    "sum(price*count) as sum",
                    "point_name",
                    "T_good.good_ref",
                    "SavingOrders.savingorders_ref",
                    "status_name",
                    "status",
                    "date_time",
                    "document_name", "document_type"};

            // Every case uses the same team and point filter; only the date condition differs.
            switch(cursor_filter_position){
                case 0 :{
            cursorSO = MainActivity.sqdb.query(table, columns, "T_good.team_ref= ? and T_point.tp_ref= ? ",
                    new String[]{saved_team_ref, saved_tp_ref}, "SavingOrders._id",null, null);break;
                }
                case 1 :{
                    // BETWEEN includes both ends and date('now') is in UTC, so this keeps dates
                    // from seven days ago through today, eight calendar days.
                    cursorSO = MainActivity.sqdb.query(table, columns, "T_good.team_ref= ? and T_point.tp_ref= ? and date(date_time) between date('now','-7 day') AND date('now')",
                            new String[]{saved_team_ref, saved_tp_ref}, "SavingOrders._id",null, null);break;
                }
                case 2 :{
                    cursorSO = MainActivity.sqdb.query(table, columns, "T_good.team_ref= ? and T_point.tp_ref= ? and date(date_time) between date('now','-1 month') AND date('now')",
                            new String[]{saved_team_ref, saved_tp_ref}, "SavingOrders._id",null, null);break;
                }
                // An unknown position returns null, which onLoadFinished swaps in, leaving the
                // list empty.
                default: {cursorSO=null;break;}
            }
            return cursorSO;
        }
    }

    AdapterView.OnItemClickListener lvOnItemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

        Log("position=" + position
                + "id=" + id);
        // The position indexes the cursor shown in the list.
        Cursor cursor = (Cursor) arg0.getItemAtPosition(position);
        // The document type is read from the clicked row and passed along with the row id, so the
        // detail screen can set its title and hide prices.
        final int doc_type = cursor.getInt(cursor.getColumnIndex("document_type"));

        Intent intentItemOfSavedOrders = new Intent(SavingOrders.this, ItemOfSavedOrders.class);
        intentItemOfSavedOrders.putExtra("orderid", id);
        intentItemOfSavedOrders.putExtra("doc_type",doc_type);
        startActivity(intentItemOfSavedOrders);
    }


    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The action bar's home/up button simply closes this screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }



}
