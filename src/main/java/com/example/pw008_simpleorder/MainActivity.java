/*
 * Main menu screen of an order-taking app. onCreate opens the "vkt" database into static fields,
 * loads the saved login from the "Login" preferences and shows the digits of the device's Android
 * ID. If no sales rep reference is stored, it launches LoginPassword for a result;
 * onActivityResult saves the returned values and re-runs checkLogId. Button clicks route to order,
 * return and saved-document screens, upload orders, or download a newer app build. onResume and
 * the database-update callback both refresh the version label by comparing the installed
 * versionCode with the T_version row for the current team.
 */
package com.example.pw008_simpleorder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.createorder.DeliveryPoint;
import com.android.createordernlk.CreateOrderNLK;
import com.android.savingorders.SavingOrders;
import com.android.savingordersnlk.SavingOrdersNLK;
import com.android.util.Constants;
import com.android.util.ServerExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * As an onDatabaseUpdateListener, eventDatabaseUpdate is called after a database update and
 * re-runs the version check.
 */
public class MainActivity extends ActionBarActivity implements FileDownload.onDatabaseUpdateListener {
	private TextView androidIdTextView;
	
	/**
	 * A value of 1 selects the DeliveryPoint and SavingOrders screens and reveals the return
	 * button; any other value selects the NLK screens.
	 */
	static int saved_interface = 1;
		
	/**
	 * Static so that checkTable and other code can reach the open database as MainActivity.sqdb;
	 * it is opened in onCreate and closed in onDestroy.
	 */
	public static DB db;  	
    public static SQLiteDatabase sqdb;
	
    /**
     * Identifies the LoginPassword request when its result arrives in onActivityResult.
     */
    final int REQUEST_CODE_LP=1;
    SharedPreferences sPref;
    SharedPreferences sPrefLog;
   
    /**
     * saved_team_ref filters T_version lookups in both checkVersion and the download button.
     */
    static String saved_tp_ref, saved_team_ref;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        androidIdTextView = (TextView) findViewById(R.id.AnIdOrIMEI);
        db = new DB(this, "vkt", Constants.VERSIONDB);
        // The writable handle must be open before onResume runs checkVersion, which queries sqdb.
        sqdb = db.getWritableDatabase();
        checkLogId();
        displayAndroidId();
    }
    
    private void displayAndroidId() {
        String androidID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);        
        // Keeps only the digits, so an ID such as "a1b2" is displayed as "12".
        androidID = androidID.replaceAll("[^0-9]", "");
        androidIdTextView.setText("Android ID: " + androidID); 
    }

    public void onclickbtn(View v){
    	Intent intent;
    	
    	switch(v.getId()){

    		case R.id.btnMCreateorder:
  			   // Creating an order needs at least one row in both T_good and T_point; otherwise
  			   // the user is told to repeat the server exchange.
  			   if(checkTable("T_good") == true && checkTable("T_point") == true){
  		   		   switch (saved_interface){
  		   		   		case 1: 	    	    
  		   		   					intent = new Intent(this, DeliveryPoint.class);
  		   		   					startActivity(intent);  		   			
		  		   			break;
		  		   		
  		   		   		default:
		  		   					intent = new Intent(this, CreateOrderNLK.class);
		  		   					startActivity(intent);
		  		   					
		  		   			break;
  		   			}  		   		  		   
  			   }else{
    		   		   Toast.makeText(this, "Повторите обмен с сервером для создания заказа!", Toast.LENGTH_LONG).show();
    		   			}
    			break;
    			
    		case R.id.btnMCreatereturn:
    			if(checkTable("T_good") == true && checkTable("T_point") == true){
	   		   		intent = new Intent(this, DeliveryPoint.class);
	   		   		// Returns always use DeliveryPoint, whatever the interface, and are marked
	   		   		// with doc_type 2; the order path passes no doc_type.
	   		   		intent.putExtra("doc_type",2);
	   		   		startActivity(intent); 			
    		   }else{
    		   		Toast.makeText(this, "Повторите обмен с сервером для создания возврата!", Toast.LENGTH_LONG).show();
    		   			}    			
    			break;
    			
    		case R.id.btnMSavingOrders:
    			switch (saved_interface){
    	   		   		case 1: 	    	    
    	   		   					intent = new Intent(this, SavingOrders.class);
    	   		   					startActivity(intent);  		   			
		  		   			break;
		  		   		
    	   		   		default:
    	   		   					intent = new Intent(this, SavingOrdersNLK.class);
    	   		   					startActivity(intent);
    	   		   					
    	   		   			break;
    	   			}  
    			break;
    					   		
    		case R.id.btnMServerExchange:
    			try{
    			   if(!ServerExchange.isNetworkAvailable(this)){ 
    			   		Toast.makeText(this, "Ошибка! Проверьте сетевое соединение и повторите попытку", Toast.LENGTH_LONG).show();
    			   		}else{
    			   				Calendar cal = Calendar.getInstance();
    			   				// The kk pattern writes the hour as 1 to 24, and the trailing
    			   				// space becomes part of the timestamp given to FileUpload.
    			   				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy kk.mm ");
    			   				String TimeStamp = sdf.format(cal.getTime());
    			   			
    			   				// Uploads orders labelled with the timestamp; an IOException is
    			   				// caught below and reported with a toast.
    			   				new FileUpload(TimeStamp, this);		// Выгрузка заказов на сервер
    			   			
    			   				}
    	    	}catch(IOException e){
    				Log("Ошибка в считывании файла");
    				e.printStackTrace();						
    				Toast.makeText(this, "Ошибка! Заказы не отправленны!", Toast.LENGTH_LONG).show();
    				}
    			break;  
    						        
    		case R.id.btnMgetNewVersion:
    			// The download runs only while external storage is mounted.
    			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        			Cursor cV;
            	    // Takes the first T_version row for the team and appends its trimmed name to
            	    // the update server base address.
            	    cV = sqdb.query("T_version", null, "team_ref =?", new String[] { saved_team_ref }, null, null, null);
            	    if(cV.moveToFirst()){	// Нашли нужную запись            	    
               	    	String program_name = cV.getString(cV.getColumnIndex("name")).trim();            	                    	    
               	    	new FileDownloadApp(
    								"https://updates.example:4343/"+program_name, this);		// Загрузка приложения	   				  				   				   				  		
            	        }
            	    cV.close();
    				}else{
    					Toast.makeText(this, "Sd карта не доступна", Toast.LENGTH_LONG).show();
    				}
    				break;
    				
    		default:
    			break;    		
    	}    	
    }
    
    public void checkLogId(){    	
        sPref = getSharedPreferences("Login", MODE_PRIVATE);
        saved_tp_ref = sPref.getString("saved_tp_ref", "");
        saved_team_ref = sPref.getString("saved_team_ref", "");        
    	// Without a stored value, the interface defaults to 2, so the NLK screens are used.
    	saved_interface = sPref.getInt("saved_interface", 2);    	    	
    	
    	// An empty reference means nobody is logged in; the login screen runs for a result and
    	// checkLogId runs again once that result is saved.
    	if (saved_tp_ref.equals("")){ 
    		Intent intent = new Intent(this, LoginPassword.class);
    		startActivityForResult(intent,REQUEST_CODE_LP);    		
    	}else{
    		Toast.makeText(this, "Пользователь= " + sPref.getString("tp_name", ""), Toast.LENGTH_SHORT).show();
    		}
    	
    	// Only interface 1 changes the layout: it shows the return button and relabels the
    	// saved-orders button; other values keep the inflated layout.
    	switch (saved_interface){
    		case 1:
    				Button btn;
    				btn = (Button) findViewById(R.id.btnMCreatereturn);
    				btn.setVisibility(View.VISIBLE);    			
    				btn = (Button) findViewById(R.id.btnMSavingOrders);
    				btn.setText(R.string.saving_doc);
					break;
    	}
    }
    
    protected void onResume(){
    	super.onResume();  	
    	if(!ServerExchange.isNetworkAvailable(this)){
    		// Tries to switch on mobile data when no network is available, then refreshes the
    		// version display.
    		ServerExchange.setMobileDataEnabled(this);
    	}
    	checkVersion();
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    	
    		Log("requestCode = " + requestCode + ", resultCode = " + resultCode);
        	// Any result other than RESULT_OK re-runs checkLogId, which starts the login screen
        	// again if still no reference is stored.
        	switch(resultCode){
        		case RESULT_OK: 	
        			switch(requestCode){
        				case REQUEST_CODE_LP: 
        						// A "finish" flag from the login screen closes this activity as
        						// well.
        						boolean fl = data.getBooleanExtra("finish", false);
        						if(fl==true){
        							finish();
        						}else{
        							saved_tp_ref = data.getStringExtra("tp_ref");
        							saved_team_ref = data.getStringExtra("team_ref");
        							saved_interface = data.getIntExtra("get_interface", 2);	
        		    	    
									SharedPreferences.Editor ed = sPref.edit();
	                        		ed.putString("saved_tp_ref", saved_tp_ref);                       			
	                        		ed.putString("saved_team_ref", saved_team_ref);  
	                        		ed.putString("tp_name", data.getStringExtra("tp_name"));
	                        		ed.putInt("saved_interface", saved_interface);		                      			
	                        		// commit writes synchronously, so the checkLogId call below
	                        		// rereads the new values from the same preferences.
	                        		ed.commit(); 
	                        		
	                        		Toast.makeText(this, "Пользователь с id= " + saved_tp_ref, Toast.LENGTH_SHORT).show();	                        	
        						
        							checkLogId();
        							}
        					break;
        				default:
        					break;
        				}
        				break;
        		default:
        			checkLogId();
        			break;
        		}  
    		}
    
    protected void onDestroy() {
    	super.onDestroy();
    	db.close();
    	sqdb.close();
    	}  
    
    /**
     * Builds the query by appending the table name and reports false only when the table has zero
     * rows.
     */
    public boolean checkTable(String Table){    	
    	String selectQuery = "SELECT * FROM " + Table;
    	Cursor c = MainActivity.sqdb.rawQuery(selectQuery, null);
    	boolean result = true;
    	Log("c.getCount() = " + c.getCount());
    	if (c.getCount() == 0) {
    		result = false;
    		}
    	c.close(); 
    	return result;
    	}
    
    public void checkVersion(){
    	// Stays 0 if the package lookup fails, so any positive stored version then counts as
    	// newer.
    	int versionCode = 0;
    	try{
    			versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;    			
    			}catch(PackageManager.NameNotFoundException e){    		
    				e.printStackTrace();
    				}
		// Проверяем актуальность версии приложения
		Cursor cV;
	    // The first query only checks whether T_version has any rows, which separates "no server
	    // data yet" from "no row for this team".
	    cV = sqdb.query("T_version", null, null, null, null, null, null);
	    if(cV.moveToFirst()){	// Есть версии
	    	Cursor c;
    	    c = sqdb.query("T_version", null, "team_ref =?", new String[] { saved_team_ref }, null, null, null);
    	    if(c.moveToFirst()){	// Нашли нужную запись
    	    	int v = c.getInt(c.getColumnIndex("version"));
    	    	// For example, installed 5 and stored 7 shows the download button and both
    	    	// numbers; installed 7 and stored 7 shows only the installed version.
    	    	if(versionCode < v){	// Версия программы устарела                    	    	
    	    		Button btn = (Button) findViewById(R.id.btnMgetNewVersion);
    	    		btn.setVisibility(View.VISIBLE);
    	    		TextView tv = (TextView) findViewById(R.id.tvMversionProgram);
    	    		tv.setText("Версия программы: " + versionCode + "\nАктуальная версия: " + v);
    	    		}else{
    	    			TextView tv = (TextView) findViewById(R.id.tvMversionProgram);
    	    			tv.setText("Версия программы: " + versionCode + "\n");    	    			    	    				    	    			
    	    			}
    	        }else{
    	        	TextView tv = (TextView) findViewById(R.id.tvMversionProgram);
    	        	tv.setText("Версия программы: " + versionCode + "\n"
    	        				+ " Ошибка! Для данного пользователя \n не найденно актуальной версии программы");    	        	        	
    	        	}
    	    c.close();
	        }else{
	        	TextView tv = (TextView) findViewById(R.id.tvMversionProgram);
	        	tv.setText("Необходимо получить данные с сервера");
	        	}
    	cV.close();
    	}

	public void eventDatabaseUpdate() {
		Log("Event Successful Database Update");
		checkVersion();
		}
	
	/**
	 * The body is empty, so every message passed to Log is discarded.
	 */
	public static void Log(String str){		
		}    
}
