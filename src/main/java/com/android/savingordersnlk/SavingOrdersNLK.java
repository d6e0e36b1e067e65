/*
 * Lists saved orders, one row per order id, and lets the user open an order's lines or cancel the
 * order. A background loader queries the saved-orders table and delivers the cursor to a list
 * adapter. Tapping a row passes its order id to the order-lines screen, and a long press opens a
 * context menu whose only entry cancels the order. Cancelling reads the order's current status,
 * rewrites status and status_name only for a saved order, and forces the loader to reload. The
 * home button and a layout button both close the screen.
 */
package com.android.savingordersnlk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.android.util.Constants;
import com.example.pw008_simpleorder.MainActivity;
import com.example.pw008_simpleorder.R;

// Сохраненные заказы
public class SavingOrdersNLK  extends ActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor>{
	
	/**
	 * Created in onCreate and fed cursors by the loader callbacks.
	 */
	SimpleCursorAdapter scAdapter;
	
	
	  // создаем свой CursorLoader и переопределяем в нём loadInBackground
	  // для возвращения объекта Cursor
	  static class CustomCursorLoader extends CursorLoader {

	    Context cnx;

	    public CustomCursorLoader(Context context) {
	      super(context);
	      cnx = context;
	    }

	    @Override
	    public Cursor loadInBackground() {
	      String table = Constants.TABLE_SAVINGORDERS;      	    	
	      // Grouping by _id collapses all lines of one order into a single list row; the remaining
	      // columns come from one row of each group.
	      Cursor cursor = MainActivity.sqdb.query(table, null, null,  null,  Constants.TABLE_SAVINGORDERS+"._id", null, null);	      
	      return cursor;
	    }

	  }
	
	
	    // вызывается при запуске активити
	    @Override
	    protected void onCreate(Bundle savedInstanceState){
	        super.onCreate(savedInstanceState);
	             
	        setContentView(R.layout.savingordersnlk);
	      
	        
	        // формируем столбцы сопоставления     
	        
	        String[] from = new String[] {"_id", "date_time", "status_name", "delivery_date"};
	        // _id is both shown and required by SimpleCursorAdapter; the row id passed to the
	        // click listener comes from that column.
	        int[] to = new int[] {R.id.tvSONLK0, R.id.tvSONLK1, R.id.tvSONLK5, R.id.tvSONLK6};
	        
	        // создаем адаптер и настраиваем список
	        scAdapter = new SimpleCursorAdapter(this, R.layout.itemsavingordersnlk, null, from, to, 0);
	        ListView lvData = (ListView) findViewById(R.id.lvSONLK);
	        lvData.setAdapter(scAdapter);
	      
	        
	        // создаем лоадер для чтения данных
	        getSupportLoaderManager().initLoader(0, null, this);   
	        
	        // After this, long presses on list rows raise onCreateContextMenu.
	        registerForContextMenu(lvData);	        

	        lvData.setOnItemClickListener(new OnItemClickListener() {	
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {					
					Log("position="+position+"id="+id);
				
			        Intent intentItemOfSavedOrders = new Intent(SavingOrdersNLK.this, ItemOfSavedOrdersNLK.class);			         			        	        
			        // id is the order's _id, which the detail screen reads back as the orderid
			        // extra.
			        intentItemOfSavedOrders.putExtra("orderid", id);		        
			        startActivity(intentItemOfSavedOrders);	
				}
			});  
	        
	        // The up arrow's press arrives as android.R.id.home in onOptionsItemSelected.
	        getSupportActionBar().setHomeButtonEnabled(true);
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	       
	    }
	 
	 
	    /**
	     * Item id of the cancel entry, compared in onContextItemSelected.
	     */
	    private static final int  CM_DELETE_ID = 1;
	    
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			
			menu.add(0, CM_DELETE_ID, 0, "Отменить заказ");
			
		}
		
		
		@Override
		public boolean onContextItemSelected(MenuItem item) {
			// Only the cancel entry is handled here; every other item goes to the superclass.
			if (item.getItemId() == CM_DELETE_ID) {
	          // получаем инфу о пункте списка
	          AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) item.getMenuInfo();	  
	          // извлекаем id записи и отменяем соответствующий заказ в БД	          
	          Log(""+acmi.id);
	     
	        
              // Grouping by status yields one row per distinct status among the order's lines, and
              // only the first row is examined; the long id is concatenated into the clause.
              Cursor cursor = MainActivity.sqdb.query(Constants.TABLE_SAVINGORDERS, null, "_id ="+acmi.id, null, "status", null, null);           
              if (cursor.moveToFirst()) {    
            	  // Codes are the ORDER_STATUS constants; an unknown code does nothing.
            	  switch (cursor.getInt(cursor.getColumnIndex("status"))) {
            	  	case Constants.ORDER_STATUS_SAVED:
             		  ContentValues cv = new ContentValues();          		 

             		  cv.put("status", Constants.ORDER_STATUS_CANCELED);
             		  cv.put("status_name",Constants.ORDER_STATUSNAME_CANCELED);         		 

             		  // Updates every line carrying this _id, so the whole order changes together;
             		  // e.g. an order of three lines with status 1 becomes three lines with status
             		  // 0.
             		  MainActivity.sqdb.update(Constants.TABLE_SAVINGORDERS, cv, "_id ="+acmi.id, null);	          	
             		  // Reruns the loader query so the list shows the new status name.
             		  getSupportLoaderManager().getLoader(0).forceLoad();   
            		  break;
            	  	// Cancelled and sent orders are left unchanged and the user is told why.
            	  	case Constants.ORDER_STATUS_CANCELED:
                	    Toast.makeText(this, "Заказ уже отменён", Toast.LENGTH_LONG).show();
            		  break;
            	  	case Constants.ORDER_STATUS_SENT:
                	    Toast.makeText(this, "Заказ отправлен и не может быть отменён!", Toast.LENGTH_LONG).show();
            		  break;
            	  	default:
            		  break;          		 
            	  }

            	  
                } else Log("по данному id не найден заказ в базе");  
                // Closed on both paths; the update does not need this cursor.
                cursor.close();

	   

	          // true marks the item as handled even when no order was found.
	          return true;
	        }
			
			return super.onContextItemSelected(item);
		}
	    
	    // обработчик нажатия на кнопки
	    public void onClickbtn(View v){
	        switch (v.getId()) {
	        case R.id.btnSONLKhome: 	
	        	finish();
	            break;	           
	        default:
	            break;
	        }
	    }
	   
	
	  @Override
	  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	    return new CustomCursorLoader(this);
	  }

	  @Override
	  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
	    // The new cursor replaces the adapter's current one; the loader closes the old one.
	    scAdapter.swapCursor(cursor); 
	  }

	  @Override
	  public void onLoaderReset(Loader<Cursor> loader) {
	   
	    // Clears the adapter before the loader closes its cursor.
	    scAdapter.swapCursor(null);
	    
	  }
	  
	  @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	  
	        // finish runs first, and the superclass result is still returned.
	        if (item.getItemId() == android.R.id.home) {
	            finish();
	        }
	  
	        return super.onOptionsItemSelected(item);
	    }
	  
	  
	  // Вывод в лог данных
	  public void Log(String  statement){
	      // Messages reach logcat only when isDebug is true, tagged with the activity name.
	      if(Constants.isDebug){
	      	Log.d(Constants.LOG_TAG, "["+this.getLocalClassName()+"] " +statement);
	      }
	  }
	  
}
