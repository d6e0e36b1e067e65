/*
 * Shows the delivery points from table T_point whose tp_ref equals the value saved under
 * "saved_tp_ref", sorted by owner name, and opens Nomenclature for the row the user taps. The
 * search view in the action bar writes its text into the static cursor_filter and forces loader 0
 * to run again. The loader then reads that filter on a background thread, and onLoadFinished swaps
 * the new cursor into the list adapter. initLoader must run in onCreate before any search text
 * arrives, because the search listener looks the loader up by id 0.
 */
package com.android.createorder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.pw008_simpleorder.MainActivity;
import com.example.pw008_simpleorder.R;

public class DeliveryPoint extends ActionBarActivity implements LoaderManager.LoaderCallbacks <Cursor>{
	
	SimpleCursorAdapter scAdapter;
	ListView lvData;
	/**
	 * Static so that the static CustomCursorLoader can read the filter without holding a reference
	 * to the activity; every instance shares it.
	 */
	static  String cursor_filter;
	int doc_type; //тип документа СЗ или Возврат
	

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deliverypoint);
		
		/** вынимаем тип документа */
		doc_type = getIntent().getIntExtra("doc_type", 1); //получаем значение из интента по ключу или дефолт значение
		
		// Indices 2 and 3 pick the third and fourth columns of T_point, which fill tvText and
		// tvText2 in each row.
		String[] column_name=MainActivity.db.getTableColumnsName("T_point");

		String[] from = new String[] {column_name[2],column_name[3] };
		int[] to = new int[] {R.id.tvText,R.id.tvText2 };

		// The adapter starts with no cursor; rows appear only when onLoadFinished swaps one in.
		scAdapter = new SimpleCursorAdapter(this, R.layout.itemdeliverypoint, null, from, to, 0);
		
		lvData = (ListView)findViewById(R.id.lvDP);
		lvData.setAdapter(scAdapter);
	
		/** в эту переменную будем подставлять фильтр для запроса в курсоре */
		cursor_filter=null;
		
		// The filter is cleared just above because it is static and would otherwise keep the text
		// from an earlier visit, so the first load shows every point for the saved tp_ref.
		getSupportLoaderManager().initLoader(0, null, this);
		
		
		// по нажатию на строку индекс и id строки
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The id here is the _id column of the tapped cursor row, as SimpleCursorAdapter
			// supplies it.
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
					 	
				Log("position="+position+"id="+id);
				
				Intent intent = new Intent();
				intent.putExtra("deliveryPointId", id);
				// The result is set before finish so that a caller that started this screen for a
				// result still gets the chosen id, even though control moves on to Nomenclature.
				setResult(RESULT_OK,intent);
				
				Intent intentnomen = new Intent(DeliveryPoint.this, Nomenclature.class);
				intentnomen.putExtra("deliveryPointId", id);
				intentnomen.putExtra("doc_type", doc_type);
				startActivity(intentnomen);
				// Finishing keeps this list out of the back stack, so Back in Nomenclature does
				// not return here.
				finish();
				
			}
		});
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
	}


	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {

		return new CustomCursorLoader(this);
	}

	
	
	 static class CustomCursorLoader extends CursorLoader {
	    	
	    	Context cnx;
	    	
	        public CustomCursorLoader(Context context) {
	            super(context);
	            // The context is kept because loadInBackground needs it to open the "Login"
	            // preferences.
	            cnx=context;
	          
	        }
	        
	        @Override
	        public Cursor loadInBackground() {
	            // сделаем нужный запрос
	        	SharedPreferences sPref = cnx.getSharedPreferences("Login", MainActivity.MODE_PRIVATE);
	    		String saved_tp_ref = sPref.getString("saved_tp_ref", "");
	    		
	    		// A null or empty filter takes the unfiltered query; both branches sort by
	    		// pointowner_name.
	    		if ( (cursor_filter==null) || (cursor_filter.length()==0) ) {
	    			
	    			return  MainActivity.sqdb.query("T_point", null, "tp_ref = ?", 
	                        new String[] { saved_tp_ref }, null, null, "pointowner_name");
	    		}
	    		else{
	    			// For example, the text "ab" becomes "%ab%", which matches any owner name
	    			// containing ab; it is passed as a bound argument rather than joined into the
	    			// SQL.
	    			String cursor_filter_sql = "%"+cursor_filter+"%";
	    			
	                return  MainActivity.sqdb.query("T_point", null, "tp_ref = ? and  pointowner_name like ? ", 
	                        new String[] { saved_tp_ref, cursor_filter_sql }, null, null, "pointowner_name");
	    		}
	    		
	          
	        }
	    } 
	
	
	
	public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
		scAdapter.swapCursor(arg1);
		
	}

	public void onLoaderReset(Loader<Cursor> arg0) {
		// Dropping the cursor when the loader resets keeps the adapter from using a cursor the
		// loader is about to close.
		scAdapter.swapCursor(null);
	}
	
	
    
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	
        switch (item.getItemId()) {
        	case android.R.id.home:{
    	    		
        			// The up arrow only closes the screen, and the item is still passed on to
        			// super.
        			finish();
        			break;
    	    	}    	
        	default:
    			break;
        	} 
        return super.onOptionsItemSelected(item);
    }
	 
    public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.deliverypoint_menu, menu); // это исходная page - для которое создается меню, это меню которое создается
		
		MenuItem searchItem = menu.findItem(R.id.deliverypoint_menu_search); // тссс очень важно брать меню item из меню которое будет создаваться на этой странице
		
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		
		
		
		// Each word typed into the search field starts with a capital letter.
		searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
			
			 public boolean onQueryTextChange(String s) {		        	
		    	// Each keystroke, including clearing the field, stores the text and reruns the
		    	// query at once, so the list narrows as the user types.
		    	cursor_filter = s;
		    	
		    	getSupportLoaderManager().getLoader(0).forceLoad();
		    			    	
		        return false;
		      }

		      public boolean onQueryTextSubmit(String s) {
		        // Submit does not reload, since the last text change already did; it only takes
		        // focus off the field.
		        searchView.clearFocus();
		        return false;
		      }});
		
		return super.onCreateOptionsMenu(menu);
	}
	
    
	////////////////////////////методы отладочные и ненужные//////////////////////////
		public void Log(String log_text){
		}
		
}
