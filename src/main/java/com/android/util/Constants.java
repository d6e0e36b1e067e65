/*
 * Central constants shared by the app: database and table names, column names, preference files
 * and keys, server request prefixes, the debug switch, and order status codes with their display
 * names.
 */
package com.android.util;

//Здесь собраны константы!!!

public class Constants {
		
	 //DATABASE
	 public static final Integer VERSIONDB= 3;
	 public static final String DATABASE_NAME = "vkt";
	 
	 // Tables
	 public static final String TABLE_TEAM = "T_team";
	 public static final String TABLE_TP = "T_tp";
	 public static final String TABLE_POINT = "T_point";
	 public static final String TABLE_GOOD = "T_good";
	 public static final String TABLE_UNIT = "T_unit";
	 public static final String TABLE_PRICE = "T_price";
	 public static final String TABLE_QUANTITY = "T_quantity";
	 public static final String TABLE_VERSION = "T_version";
	 
	 /**
	  * Holds one row per order line; rows of the same order share _id, and the goods join uses
	  * good_ref.
	  */
	 public static final String TABLE_SAVINGORDERS = "SavingOrders";
	 
	 public static final String  ATTRIBUTE_ID = "nomenid";
	 public static final String  ATTRIBUTE_GOODREF = "good_ref";	 
	 public static final String  ATTRIBUTE_NOMENNAME = "nomenname";	
	 public static final String  ATTRIBUTE_COLOR = "color";	
	 public static final String  ATTRIBUTE_PRICE = "price";
	 public static final String  ATTRIBUTE_TYPE = "type";
	 public static final String  ATTRIBUTE_UNITMEASURE = "unitmeasure";
	 public static final String  ATTRIBUTE_NOMENKOL = "nomenkol";
     public static final String  ATTRIBUTE_QUANTITY  = "quantity";
     public static final String  ATTRIBUTE_CHOOSE  = "choose";
     /**
      * Concatenated after the quantity in the order-lines query, giving values such as 5 kg.
      */
     public static final String  ATTRIBUTE_UNIT  = "unit_name";
	 
	 // debug
	 public static final boolean isDebug = false;
	 /**
	  * Every Log helper checks isDebug first, so with it false nothing is written under this tag.
	  */
	 public final static String LOG_TAG = "myLogs"; // тэг для log
	 
	 // URL сервера
	 public static final String SERVER_URL = "https://orders.example:4343/";
	 /**
	  * Ends with a query parameter name, so a value is appended to it to form a request.
	  */
	 public static final String SERVER_URL_GETXML = "https://orders.example:4343/android.php?tab=";
	 public static final String SERVER_URL_PUT = "https://orders.example:4343/put.php?comp=";
	 
	 // SharedPreferences
	 public static final String PREFERENCES_LOGIN = "Login";
	 public static final String PREFERENCES_SETTINGS = "Settings";
	 
	 /**
	  * Key in the Login preferences; the order-lines loader filters goods by this team reference.
	  */
	 public static final String SAVED_TEAM_REF = "saved_team_ref";
	 public static final String SAVED_INTERFACE = "saved_interface";
	 public static final String SAVED_ITEMSAVINGORDERS = "filterItemSavingOrders";
	 public static final String SAVED_TP_REF = "saved_tp_ref";
	 
	 // Заказ
	 public static final int ORDER_STATUS_CANCELED = 0;
	 /**
	  * Codes stored in the status column; SavingOrdersNLK cancels only code 1 and writes the
	  * matching name into status_name.
	  */
	 public static final int ORDER_STATUS_SAVED = 1;
	 public static final int ORDER_STATUS_SENT = 2;
	 
	 public static final String ORDER_STATUSNAME_CANCELED = "Отменен";
	 public static final String ORDER_STATUSNAME_SAVED = "Сохранен";
	 public static final String ORDER_STATUSNAME_SENT = "Отправлен";
		 
}
