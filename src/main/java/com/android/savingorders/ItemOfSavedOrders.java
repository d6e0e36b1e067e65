/*
 * Shows the goods lines of one saved document in a dialog-styled window. The caller passes the
 * document id and type as intent extras. onCreate stores the id in a static field, sets the title
 * by type and starts loader 0. That loader's background query reads the id along with the team and
 * point references saved in the "Login" preferences. The loaded cursor is swapped into a list
 * adapter, which hides the price view for type 2, and a touch outside the window closes it.
 */
package com.android.savingorders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.example.pw008_simpleorder.MainActivity;
import com.example.pw008_simpleorder.R;

public class ItemOfSavedOrders extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    ListView lvIOSO;
    SimpleCursorAdapter scAdapter;
    Cursor cursorDP;
    SharedPreferences sPref;
    /**
     * Static so the static nested loader can read it; every onCreate overwrites it, so it holds
     * the id of the most recently opened document, and it defaults to 1 when the extra is missing.
     */
    static long orderid;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.itemofsavedorders);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_menu_search);

        Intent intent = getIntent();
        orderid = intent.getLongExtra("orderid", 1);
        final int doc_type = intent.getIntExtra("doc_type", 1);
        // Only types 1 and 2 set a title; any other value keeps the window's default title.
        switch (doc_type) {
            case 1:
                setTitle("Заказ");
                break;
            case 2:
                setTitle("Возват");
                break;
        }

        // формируем столбцы сопоставления
        String[] from = {"good_name", "count", "price"};
        // Columns and view ids pair by position, so good_name, count and price fill these three
        // views in this order and both arrays must stay aligned.
        int[] to = {R.id.tvICnomenName, R.id.tvICkol, R.id.tvICnumber};

        // создаем адаптер и настраиваем список
        scAdapter = new SimpleCursorAdapter(this, R.layout.itemcreateorder, null,from, to, 0) {

            @Override
            public View getView(int position, View convertView,ViewGroup parent) {
                // The row is bound by the superclass first, and doc_type is fixed for the whole
                // window, so a recycled row never needs its price view made visible again.
                View v = super.getView(position, convertView, parent);

                // у возврата цена не показывается
                if (doc_type == 2)
                    v.findViewById(R.id.tvICprice).setVisibility(View.GONE);
                return v;
            }
        };

        lvIOSO = (ListView) findViewById(R.id.lvIOSO);
        lvIOSO.setAdapter(scAdapter);

        // создаем лоадер для чтения данных
        getSupportLoaderManager().initLoader(0, null, this);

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

            SharedPreferences sPref = cnx.getSharedPreferences("Login", Context.MODE_PRIVATE);
            String saved_team_ref = sPref.getString("saved_team_ref", "");
            String saved_tp_ref = sPref.getString("saved_tp_ref","");

            // The price join carries document_type=1 in its ON clause, so for any other type the
            // price columns come back null instead of the line being dropped.
            String table = "SavingOrders"
                    +" left join T_good on T_good.good_ref=SavingOrders.good_ref"
                    +" left join T_point on SavingOrders.point_ref=T_point.point_ref"
                    +" left join T_price on T_good.good_ref=T_price.good_ref"
                    +" and SavingOrders.document_type=1";

            String[] columns = { "DISTINCT SavingOrders._id",
                "T_good.good_name", "T_point.point_name",
            		"count", "price", "T_good.good_ref", "document_type"};

            // Because the good and point filters sit in WHERE, lines whose good or point has no
            // match (null after the left join) or belongs to another team or point are excluded.
            String selection = "SavingOrders._id=? and T_good.team_ref=? and T_point.tp_ref=?";
            // The id is converted to a string because every selection argument is passed as text.
            String[] selectionArgs = { ""+orderid, saved_team_ref, saved_tp_ref };
            String sortOrder = "good_name";
            return MainActivity.sqdb.query(table, columns, selection, selectionArgs, null, null, sortOrder);
        }
    }

    public void Log(String statement) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // касание за пределами окна закрывает его
        Rect dialog_bounds = new Rect();
        getWindow().getDecorView().getHitRect(dialog_bounds);
        // The touch point is checked against the decor view's hit rectangle; only a press outside
        // it closes the window, and the event is still handed to the superclass afterwards.
        if (!dialog_bounds.contains((int) ev.getX(), (int) ev.getY())
                && ev.getAction() == MotionEvent.ACTION_DOWN) {

            finish();

        }
        return super.dispatchTouchEvent(ev);
    }
}
