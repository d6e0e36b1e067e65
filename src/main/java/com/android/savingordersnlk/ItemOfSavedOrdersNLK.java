/*
 * Shows the goods in one saved order. The order id arrives as an intent extra and is kept in a
 * static field, and a background loader reads it to query saved-order rows joined to goods for the
 * logged-in team. The loader callbacks hand the resulting cursor to a list adapter and empty the
 * adapter again when the loader is reset. The OK button only closes the screen.
 */
package com.android.savingordersnlk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.android.util.Constants;
import com.example.pw008_simpleorder.MainActivity;
import com.example.pw008_simpleorder.R;

public class ItemOfSavedOrdersNLK  extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	
    /**
     * Static so that the static nested loader, which holds no reference to the activity, can read
     * it; it holds the id given to the most recently created instance.
     */
    static long orderid;
    SimpleCursorAdapter scAdapter;
    Cursor cursorISO;
    ListView lvIOSO;    
	SharedPreferences sPref; 
   
   
	  static class CustomCursorLoader extends CursorLoader {

	    Context cnx;

	    public CustomCursorLoader(Context context) {
	      super(context);
	      cnx = context;
	    }

	    @Override
	    public Cursor loadInBackground() {
	    	
	    	// Read on every load, so the team saved at the current login decides which goods are
	    	// shown.
	    	SharedPreferences sPref = cnx.getSharedPreferences(Constants.PREFERENCES_LOGIN,  MODE_PRIVATE);
	 	    String saved_team_ref = sPref.getString(Constants.SAVED_TEAM_REF, "");
	    	    	    	    	
	    	// The inner join pairs each saved-order row with its good by good_ref, so a row whose
	    	// good is absent from the goods table is dropped.
	    	String table =  Constants.TABLE_SAVINGORDERS+" inner join "+Constants.TABLE_GOOD+" on "
	    					+Constants.TABLE_GOOD+".good_ref="+Constants.TABLE_SAVINGORDERS+".good_ref";
	    	    	    	
	    	// SimpleCursorAdapter requires the _id column; the third column joins quantity and
	    	// unit name with a space, e.g. 5 and kg become "5 kg", and is aliased as count to
	    	// match the adapter mapping.
	    	String[] columns = new String[] {Constants.TABLE_SAVINGORDERS+"._id",Constants.TABLE_GOOD+".good_name", 
	    			 "(count ||' '||"+Constants.ATTRIBUTE_UNIT+") AS count"};
	    	    	    	   
	      // Returns the lines whose _id equals the order id and whose good belongs to the saved
	      // team, sorted by good name; the id is bound as a string.
	      Cursor cursor = MainActivity.sqdb.query(table, columns, Constants.TABLE_SAVINGORDERS+"._id=? and "+Constants.TABLE_GOOD+".team_ref=? ",
	    	        		                                                   new String[] {orderid+"", saved_team_ref},  null, null, "good_name");
	      return cursor;
	          
	    }

	  }
	
	    // вызывается при запуске активити
	    @Override
	    protected void onCreate(Bundle savedInstanceState){
	        super.onCreate(savedInstanceState);
	     
	        // Window features must be requested before setContentView is called.
	        requestWindowFeature(Window.FEATURE_LEFT_ICON);
	        setContentView(R.layout.itemofsavedordersnlk);
	        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_menu_search);
	        
	        Intent intent = getIntent();
	        // When the extra is missing, order id 1 is used.
	        orderid = intent.getLongExtra("orderid",1);
	        
	        Log("orderid= "+orderid);
	        
	        // формируем столбцы сопоставления        
	        String[] from = new String[] {"good_name", "count"};
	        // Each name in from fills the view at the same position in to: good_name goes to the
	        // first text view and the combined count to the second.
	        int[] to = new int[] { R.id.tvICONLK1, R.id.tvICONLK2};
	        
	        // создаем адаптер и настраиваем список	        
	        scAdapter = new SimpleCursorAdapter(this, R.layout.itemcreateordernlk, null, from, to, 0);	       
	        lvIOSO = (ListView) findViewById(R.id.lvIOSONLK);
	        // The adapter starts with no cursor; onLoadFinished supplies one.
	        lvIOSO.setAdapter(scAdapter);
	              	        	        
	        // создаем лоадер для чтения данных
	        getSupportLoaderManager().initLoader(0, null, this);
	       
	    }
	 
	    // обработчик нажатия на кнопки
	    public void onClickbtn(View v){
	        switch (v.getId()) {
	        case R.id.btnIOSONLKok: 	
	        	finish();
	            break;	           
	        default:
	            break;
	        }
	    }
   
  
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Loader id and args are ignored because the loader reads orderid itself.
    return new CustomCursorLoader(this);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    // swapCursor does not close the old cursor; the loader owns and closes the cursors it
    // delivers.
    scAdapter.swapCursor(cursor); 
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
   
    // Detaches the cursor before the loader closes it, so the list never reads a closed cursor.
    scAdapter.swapCursor(null);
    
  }
  
  // Вывод в лог данных
  public void Log(String  statement){
      // With isDebug false these messages are skipped; when written they are prefixed with the
      // activity name.
      if(Constants.isDebug){
      	Log.d(Constants.LOG_TAG, "["+this.getLocalClassName()+"] " +statement);
      }
  }
  
  
  
}
