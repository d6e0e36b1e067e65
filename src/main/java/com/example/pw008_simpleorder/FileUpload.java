/*
 * Exports saved orders from the local SavingOrders table to a semicolon-separated CSV file in the
 * app's private Savingorders folder, uploads it on a background task, and then starts a
 * FileDownload update check. The constructor runs the query and writes the file on the calling
 * thread while a non-cancelable progress dialog is shown. uploadFile posts the file and, on HTTP
 * 200, marks pending orders as sent. The dialog, the folder and the fileUploadStatus text are
 * fields shared between the constructor and the task's callbacks, so on the upload path the status
 * text is set in onPostExecute before it is passed to FileDownload.
 */
package com.example.pw008_simpleorder;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.util.Constants;
import com.android.util.ServerExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;

public class FileUpload {
	Context cnx;   
	
    ProgressDialog dialog = null;
    /**
     * Result text for the upload, passed to FileDownload; stays empty when there were no orders to
     * send.
     */
    String fileUploadStatus ="";
    
    SharedPreferences sPref;
	File dir;
	
	public FileUpload(String fileName, Context ctx) throws IOException{
        cnx = ctx;
        
        dialog = ProgressDialog.show(ctx, "", "Загрузка ...", true);

        dialog.setCancelable(false); 
        
        String filesDir= ctx.getFilesDir().toString();
        String directory="/Savingorders";
		
		// Created if absent so the CSV can be written; onPostExecute later deletes every regular
		// file in it.
		dir=new File(filesDir+directory); 
		// если папки не существует
		if (!dir.exists()) { 
			dir.mkdirs(); 
		} 
		
		/*Пишем заказы во временный файл для отправки на сервер*/
		  try { 	
        	
			// Selects pending orders (status 1) plus the newest rows counted back from the current
			// maximum _id; e.g. with max _id 100 the subquery gives 80, so rows 81 to 100 are
			// included whatever their status.
			String query="SELECT * FROM  Savingorders WHERE status=1 OR _id >(SELECT max(_id) FROM SavingOrders)-20";   
				Cursor mrs = MainActivity.sqdb.rawQuery(query, null);
				String id,good_ref,point_ref,unit_name,delivery_date;
				float count; int status;	int document_type;
				
				if(mrs!=null)
				{
					// Ставим позицию курсора на первую строку выборки
		            // если в выборке нет строк, вернется false
					if (mrs.moveToFirst()) 
						//теперь нужно записать заказы в файл
						{
						//создаем файл
						File myFile = new File(filesDir+directory+"/"+fileName+".csv");
						myFile.createNewFile();
						FileOutputStream fOut = new FileOutputStream(myFile);
						OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
						/*
						id;tp_ref;good_ref;point_ref(organization_ref);quantity;status;unit_name;delivery_date; 
						document_type; */
						String tp_ref = "";//организация
						//вставка организации
						sPref = cnx.getSharedPreferences("Login", Context.MODE_PRIVATE);
						// Company reference from the Login preferences; empty string when none was
						// saved, and it is repeated in every CSV line.
						tp_ref = sPref.getString("saved_tp_ref", "");
										
						do 
						{
							// теперь читаем каждый из столбцов текущей строки
				            // обращение идет по индексу столбца 
				            //(надо получить id заказа, товар, адресс, количество, статус)
							id = mrs.getString(5);
							// Columns are read by position, so a change in the table's column
							// order changes which values land in each CSV field.
							good_ref = mrs.getString(1);//id товара
							point_ref = mrs.getString(2); //адрес
							// Read as float, so a quantity of 2 is written as 2.0.
							count = mrs.getFloat(3);  //количество
							status = mrs.getInt(4); //статус
							unit_name = mrs.getString(7);
							delivery_date = mrs.getString(9);
							document_type = mrs.getInt(10);
									
							myOutWriter.append(
							id+";"+tp_ref+";"+good_ref+";"+point_ref+";"+
							count+";"+status+";"+unit_name+";"+delivery_date+";"+document_type );
							myOutWriter.append("\n");
						} while (mrs.moveToNext());
						
				            
				         // Closing the writer flushes the buffered text before the file is checked
				         // and sent.
				         myOutWriter.close();
				            
				         fOut.close();
				            
				            
				         if(myFile.isFile()){
				            //отсылаем файл на сервер
							uploadFile(filesDir+directory+"/"+fileName+".csv");
				         }
				          else{
				        	  Toast.makeText(ctx, "Не найден файл для отправки!", Toast.LENGTH_LONG).show();
				        	  dialog.dismiss();
				          }
						}
						else
						{
							Log(" нет заказов ожидающих отправки");
							// No rows matched, so no file is written or sent, and the update check
							// gets an empty status text.
							dialog.dismiss();
							//-----проверить на обновление
							new FileDownload("https://express.shop.example:4343/android.php?tab=", ctx, fileUploadStatus);
						}
					}
			mrs.close();
			Log("Запись завершенна");
		  		}
		  	catch (SQLiteException ex) 
		  	{
		  		Log("Could not readfrom db database"); 
		  	}  
	}
	
	public void Log(String statement){	 
	}
	
	public void uploadFile(String sourceFileUri) { 
	
		final File sourceFile = new File(sourceFileUri); 
		
		new AsyncTask<Void, Void, Integer>() { 
			@Override 
			protected Integer doInBackground(Void... args) { 

				// Stays 0 if the package lookup fails; it is sent as the v parameter.
				int versionCode=0;
				int responseCode=0;
				int status=0;
				
				try { 
					PackageInfo pinfo = cnx.getPackageManager().getPackageInfo(cnx.getPackageName(), 0);
					versionCode=pinfo.versionCode;

				} catch (PackageManager.NameNotFoundException e1) {
				}
								
				try { 
					sPref = cnx.getSharedPreferences("Login", Context.MODE_PRIVATE);
					String saved_tp_ref = sPref.getString("saved_tp_ref", "");
										
					ServerExchange sexc = new ServerExchange();
					responseCode=sexc.uploadFileToURL(
							"https://express.shop.example:4343/put.php?comp="+saved_tp_ref+"&v="+versionCode, 
							sourceFile);
					
					// Only HTTP 200 counts as success; any other code or an exception leaves
					// status 0.
					if (responseCode==200)
					{
						Log("File upload completed");
						status=1;	
					}
					// The CSV is removed once the request returns, whatever its code; a file left
					// after an exception is cleared by onPostExecute.
					sourceFile.delete();
				}catch (MalformedURLException ex) { 
					ex.printStackTrace(); 
				}catch (IOException e) { 
					e.printStackTrace(); 
				}
					return status; 
				} 
				
				protected void onPostExecute(Integer result) { 
				if(result == 1)
					{ 
						Toast.makeText(cnx, "Заказы отправленны!", Toast.LENGTH_SHORT).show();
						
						/*ставим всем заказам со статусом 1 статус 2 (отправлен)*/
						ContentValues cv = new ContentValues();
						cv.put("status", Constants.ORDER_STATUS_SENT);
						cv.put("status_name", Constants.ORDER_STATUSNAME_SENT);
						// Moves every status 1 row to the sent status, so those rows drop out of
						// the next export unless they are among the newest rows.
						MainActivity.sqdb.update("SavingOrders", cv, "status = 1", null);						
						fileUploadStatus="Заказы отправленны. \n";
					}
					else
					{ 
						Toast.makeText(cnx, "Ошибка! Заказы не отправленны!", Toast.LENGTH_SHORT).show();
						fileUploadStatus="Ошибка! Заказы не отправленны! \n";
					} 
					// Runs on the UI thread after the upload, so the dialog shown by the
					// constructor closes here on both outcomes.
					dialog.dismiss(); 
					
					/*надо удалить все файлы, которые уже отправлены*/
					File[] files = dir.listFiles();
				    // Clears each regular file in the Savingorders folder, including the CSV just
				    // sent.
				    for (File file : files) {
					        if (file.isFile())
					        	file.delete();
					        Log(file.getName()+" deleted");
					    }
				    
				    //-----проверить на обновление
					new FileDownload("https://express.shop.example:4343/android.php?tab=", cnx, fileUploadStatus);
				} 
			}.execute(); 
	} 
}
