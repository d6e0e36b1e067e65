package com.example.pw008_simpleorder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.util.DownloadFileException;
import com.android.util.ServerExchange;
import com.android.util.XmlFileParser;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.xmlpull.v1.XmlPullParserException;

/*Данный класс гарантирует обновление базы данных
/ Если что-то пошло не так, база данных не обновляется
/ и выводится ошибка
 */
public class FileDownload {
	ServerExchange serverExchange;
	File dir;
	Context cnx;
	ProgressDialog pd;
	AsyncTask<String, Integer, Void> at;
	public interface onDatabaseUpdateListener{
		void eventDatabaseUpdate();
	}

	/**
	 * The constructor starts the download at once. fileUploadStatus is prefixed to the final
	 * dialog message.
	 */
	public FileDownload(String url, final Context context, final String fileUploadStatus){
		final ProgressDialog pd=new ProgressDialog(context); //Создаем прогрессбар
		//Создаем новый объект класса, который скачает нужные файлы
		serverExchange = new ServerExchange();	 
		cnx=context;

		//Проверяем, есть ли директория, где мы будем хранить файлы
		dir = new File(cnx.getFilesDir() + "/temp"); // папка для скачанных файлов
		if (!dir.exists()) {
			dir.mkdirs();
		}

		at = new AsyncTask<String, Integer, Void>() { 

			private Exception m_error = null; 
			@Override 
			protected void onPreExecute() { 
				pd.setMessage("Загрузка");
				pd.setCancelable(false);
				// The maximum is 8, one step per table file in tableNames.
				pd.setMax(8);
				pd.setTitle("Обмен с сервером");
				pd.setIcon(R.drawable.ic_action_download);
				//Устанавливаем прогрессбар в горизонтальное положение
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// While running, the button cancels the task and the transfer. Once finished, it
				// only closes the dialog. After success its text becomes "Ok".
				pd.setButton(DialogInterface.BUTTON_POSITIVE, "Отмена", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(at.getStatus()==AsyncTask.Status.RUNNING){
							at.cancel(true);
				    		Log("задача остановленна "+at.isCancelled());
				    		serverExchange.cancelDownloading();
							Toast.makeText(cnx, "Данные не обновленны. Обновление прерванно пользователем.", Toast.LENGTH_SHORT).show();
						}
                        if(at.getStatus()==AsyncTask.Status.FINISHED){
                            pd.hide();
                            pd.dismiss();
                        }
				    }
				 });
				pd.show(); //Отображаем
			} 

			@Override 
			protected Void doInBackground(String... params) { 
				Log("начало загрузки");
				String[] tableNames = { "T_good", "T_point", "T_price", "T_tp", "T_team", "T_quantity", "T_unit", "T_version"};
				try {
					String android_id=null;

					//Для Android 10 и выше, получаем ID устройства
					if (android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.Q)
					{
						android_id = Settings.Secure.getString(cnx.getContentResolver(), Settings.Secure.ANDROID_ID);
			            //оставляем только цифры в идентификаторе
			            android_id = android_id.replaceAll("[^0-9]", "");
					} 

					//До Android 10 ID устройства - IMEI
					TelephonyManager telephonyManager = (TelephonyManager) cnx.getApplicationContext()
							.getSystemService(Context.TELEPHONY_SERVICE);
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q)
						android_id = telephonyManager.getDeviceId();

					int i=0;
					//Скачиваем все заранее обусловленные файлы таблиц
					for (String f_name: tableNames){
						//Создаем новый объект, который соответствует файлу F_NAME
						File file = new File(dir+"/"+f_name);
						//Скачиваем файл c сервера в созданный объект
						serverExchange.downloadFile(params[0]+f_name+"&IMEI="+android_id, file);
						publishProgress(++i); //Обновляем progressbar
					}

				} catch (IOException e) {
					e.printStackTrace();
					m_error = e; 
					return null;
				} 
		        catch (DownloadFileException e) {
		        	Log("negativeFileException");
					e.printStackTrace();
					m_error = e; 
					return null;
				}
				finally{
					Log("finally download files");
				}

				//Все файлы скачаны, обновляем базу данных
				publishProgress(100);
				// Versions are cleared and reloaded in a transaction of their own, nested in one
				// that commits them only together with the other tables.
				MainActivity.sqdb.beginTransaction();
				MainActivity.sqdb.beginTransaction();
				MainActivity.db.deleteFromTable(MainActivity.sqdb, "T_version");
				Log("doInBackground start transaction");
				try {
					//Сначала загружаем версии данных отдельной транзакцией
					File T_version = new File(dir.getAbsolutePath() + "/T_version");
					XmlFileParser.parseFile(T_version);
					MainActivity.sqdb.setTransactionSuccessful();
					Log("Transaction Successful");
					MainActivity.sqdb.endTransaction();

					//Затем очищаем таблицы (кроме сохранённых заказов) и загружаем все скачанные файлы
					MainActivity.sqdb.beginTransaction();
					// Everything except saved orders is cleared and reloaded in one transaction. A
					// cancel returns without setTransactionSuccessful, and finally still runs
					// endTransaction, which rolls back the clear.
					MainActivity.db.deleteFromAllTablesExceptSavingorders(MainActivity.sqdb);
					for (File listFile : dir.listFiles()) {
						if (isCancelled()) {
							return null;
						}
						XmlFileParser.parseFile(listFile);
					}
					if (!isCancelled()) {
						MainActivity.sqdb.setTransactionSuccessful();
						Log("Transaction Successful");
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					m_error = e;
				} catch (IOException e) {
					e.printStackTrace();
					m_error = e;
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					m_error = e;
				}
				finally {
					Log("end transaction");
					MainActivity.sqdb.endTransaction();
					// a failed or cancelled nested transaction rolls back the outer one
					MainActivity.sqdb.setTransactionSuccessful();
					MainActivity.sqdb.endTransaction();
					//Удаляем скачанные файлы
					for (File listFile : dir.listFiles()) {
						if (listFile.isFile()) {
							listFile.delete();
						}
						Log(listFile.getName() + " deleted");
					}
				}
				return null; 
			} 

			@Override 
			protected void onProgressUpdate(Integer... values) { 
				// 100 is a marker for the database step. It is shown as the full bar, 8, with a
				// new message.
				if(values[0]!=100){pd.setProgress(values[0]);} 
				else{
					pd.setProgress(8);
					pd.setMessage("Обновление базы...");
				}
				} 
			

			//Показываем результат обновления
			@Override
			protected void onPostExecute(Void result) {
				// A cancelled task does not reach onPostExecute, so only failures and successes
				// are shown here.
				if (m_error != null){
					m_error.printStackTrace();
					//Обновляем progressbar 
					pd.setIcon(R.drawable.ic_action_error);           
					pd.setMessage(fileUploadStatus + "ОШИБКА! Данные не обновлены.");
					Toast.makeText(cnx, "Ошибка обновления", Toast.LENGTH_LONG).show();
				}
				else{
					//Обновляем progressbar 
					pd.setMessage(fileUploadStatus + "Данные обновленны.");
					pd.getButton(DialogInterface.BUTTON_POSITIVE).setText("Ok");
					Toast.makeText(cnx, "Данные успешно обновленны", Toast.LENGTH_LONG).show();

				    //Инициализируем интерфейс, что база данных обновленна,
					//передаём действию, что ему нужно обновить данные
				    onDatabaseUpdateListener someEventListener = (onDatabaseUpdateListener) cnx;
				    someEventListener.eventDatabaseUpdate();

				}
			}} 
		.execute(url); 
	}

	//Заглушка для логирования (ничего не делает)
	public void Log(String  message){}

}
