/*
 * Shows the rows in Nomenclature.orderList as a read-only list with name, quantity and, for
 * orders, price. Touching outside the window closes it, and onDestroy clears the shared orderList,
 * which Nomenclature refills with getOrderList before the next preview or save.
 */
package com.android.createorder;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.pw008_simpleorder.R;

public class OrderPreview extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON); 
		setContentView(R.layout.orderpreview);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_menu_search);
		
		final int doc_type = getIntent().getIntExtra("doc_type", 1);
		
		ListView lvOP = (ListView) findViewById(R.id.lvOP);
		// Создаем адаптер
		String[] from;
		int[] to;
		// Other document types, such as returns, omit the price mapping.
		if(doc_type == 1){
			from = new String[] { "nomenname", "nomenkol", "price" };
			to = new int[] { R.id.tvICnomenName, R.id.tvICkol, R.id.tvICnumber };
		}else{
			from = new String[] { "nomenname", "nomenkol"};
			to = new int[] { R.id.tvICnomenName, R.id.tvICkol};
		}
		
		// Reads the static list directly, so it shows what Nomenclature put there before starting
		// this screen.
		SimpleAdapter sAdapter = new SimpleAdapter(this, Nomenclature.orderList, R.layout.itemcreateorder, from, to){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final View row = super.getView(position, convertView, parent);
				switch (doc_type) {
				case 2:
					// Hides the price label for returns.
					TextView tvPrice = (TextView) row.findViewById(R.id.tvICprice);
					tvPrice.setVisibility(View.GONE);					
					break;
		
				default:
					break;
				}
				
				return row;
			}
		};
		
		lvOP.setAdapter(sAdapter);		
	}	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        // A press outside the window bounds closes the screen; the event is still passed on.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())  && ev.getAction() == MotionEvent.ACTION_DOWN) {
	        finish();
        }
        
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the list Nomenclature also saves from; getOrderList refills it before each save.
		Nomenclature.orderList.clear();
	}

	public void Log(String statement){
		// отладочный вывод отключён
	}
}
