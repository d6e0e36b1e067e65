/*
 * Asks for the quantity of one nomenclature item in a dialog-sized window and returns it to the
 * caller. The intent supplies the item name, its current quantity, its multiplicity "unitmeasure"
 * and its list "position". The OK button or the keyboard Done action runs check, which accepts
 * only a positive number that is a multiple of unitmeasure. It then returns that number and the
 * position with RESULT_OK. The exit button returns result code 3 with only the position.
 */
package com.android.createorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pw008_simpleorder.R;

public class NomenQuantity  extends Activity  implements TextView.OnEditorActionListener{

	/**
	 * Starts as the multiplicity from the intent and is replaced by the parsed input in check.
	 */
	int quantity=0;
	Intent intentNomen;
	
	/**
	 * True from onCreate until onStop; static, so it is shared by every instance.
	 */
	static boolean active=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window feature has to be requested before setContentView, and the icon resource can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
	
		setContentView(R.layout.nomenquantity);
		
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                android.R.drawable.ic_dialog_alert);
		
	// The window takes the full screen width but only the height its content needs.
	getWindow().setLayout(LayoutParams.MATCH_PARENT, //  LinearLayout.LayoutParams.WRAP_CONTENT поидее тоже самое
        LayoutParams.WRAP_CONTENT);
			
		active=true;
		
		intentNomen=getIntent();
		quantity=intentNomen.getIntExtra("unitmeasure", 0);
		
		/** устанавливаем на TextView наименование номенклатуры и имеющееся количество */
		((TextView)findViewById(R.id.tvNQnomenname)).setText(intentNomen.getStringExtra("nomenname"));
		((TextView)findViewById(R.id.tvNquantity)).setText(""+intentNomen.getIntExtra("quantity", 0));
		((TextView)findViewById(R.id.tvNQmulti)).setText(""+intentNomen.getIntExtra("unitmeasure", 0));
		
		((EditText)findViewById(R.id.etNQnomenKol)).setOnEditorActionListener(this);
		
		Log("quantity "+quantity);
	}
	
	
	// нажатие ок
	public void onclickbtn(View v) {
    	
    	switch (v.getId()) { 
	    					
	    	case R.id.btnNQ:{
	    		
	    		check();
	    		
	    		break;
	    			    	
	    	}   
	    	case R.id.btnNQexit:{
	    		
	    		Intent intentexit = new Intent();
	    		intentexit.putExtra("position", intentNomen.getIntExtra("position", 0));
	    		// Code 3 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
	    		// tell a plain exit from a saved quantity and still knows which row it came from.
	    		setResult(3, intentexit);
	    		finish();
	    		break;
	    	} 
	    		
		    default: {
		    	
				
		    } 
    			    	    	
    	}
    	
    }

	
	@Override
	public void onStop() {
		super.onStop(); 
		active=false;
	}
	
	
	// указываем что ждем нажатия на done
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		// Only the Done action is consumed; returning false lets other actions take their default
		// handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			
			check();	
			
			return true;
		}
		return false;
	}
	
	/** проверка добавленных  данных и запись их в */
	private void check(){
		// An empty field shows an error toast and keeps the window open.
		if ( ((EditText)findViewById(R.id.etNQnomenKol)).getText().toString().length()!=0){
			
			quantity=Integer.parseInt(((EditText)findViewById(R.id.etNQnomenKol)).getText().toString());
			
			Intent intentresult = new Intent();
			
			// проверяем зависимость от кратности
			if ( intentNomen.getIntExtra("unitmeasure", 0)==0 ){
			
				if  ((quantity%1==0)&&(quantity>0)) {
					
					intentresult.putExtra("nomenkolresult", quantity);
					intentresult.putExtra("position", intentNomen.getIntExtra("position", 0));
					setResult(RESULT_OK, intentresult);
					finish();
					
				}else{
					Toast.makeText(this, "Ошибка! Введено не верное количество", Toast.LENGTH_SHORT).show();	
				}
			
			}else{
				
				// With unitmeasure 6, an entry of 12 gives 12 % 6 = 0 and is returned, 10 is
				// rejected, and 0 fails the quantity > 0 test.
				if ((quantity%intentNomen.getIntExtra("unitmeasure", 0)==0)&&(quantity>0) ) {
					
					intentresult.putExtra("nomenkolresult", quantity);
					intentresult.putExtra("position", intentNomen.getIntExtra("position", 0));
					setResult(RESULT_OK, intentresult);
					finish();
					
				}else{
					Toast.makeText(this, "Ошибка! Введено не верное количество", Toast.LENGTH_SHORT).show();
			
				}

			}  // кратноть

		} else {Toast.makeText(this, "Ошибка! Введите количество", Toast.LENGTH_SHORT).show();
		}
	}	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 // Returning false leaves touch events unconsumed by the activity.
		 return false;
	}
	
	
	

	
	////////////////////////////методы отладочные и ненужные//////////////////////////
			public void Log(String log_text){
			}
}
