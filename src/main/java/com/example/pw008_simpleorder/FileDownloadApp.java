package com.example.pw008_simpleorder;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.xmlpull.v1.XmlPullParserFactory;

public class FileDownloadApp {
	File dir;
	ProgressDialog pd; 
	Context cnx;
	@SuppressWarnings("unused")
	XmlPullParserFactory factory;

	ContentValues cv = new ContentValues();
	
	public FileDownloadApp(String url, Context mCnx) { //URL к файлу, Контекст
		  
		  this.cnx = mCnx; 
		    // папка для сохранения загруженного файла
		  dir = new File(Environment.getExternalStorageDirectory()+"/appFile"); 
		  // если папки не существует
		  if (!dir.exists()) { 
		      dir.mkdirs(); 
		    } 
		  // стартуем закачку
		  TaskDownloadApp task = new TaskDownloadApp();
		  task.execute(url);
	}
	
	// проверка имени хоста в ssl сертификате
	HostnameVerifier hostnameVerifier = new HostnameVerifier() {
	   @Override
	   public boolean verify(String hostname, SSLSession session) {
	       return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	   }
	};
	  
	private static void installDefaultTlsContext() {
			// Install a TLS context that uses the platform's default trust managers
			try {
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, null, new java.security.SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	  
	public void Log(String statement){	 
	}
	
	public class TaskDownloadApp extends AsyncTask<String, Integer, Void> {

		final ProgressDialog progressDialog = new ProgressDialog(cnx);
		// поле, где будем хранить Exception, если он возникнет
		  private Exception m_error = null;
		  
		@Override
		protected void onPreExecute() { 
			//диалог с полосой загрузки
			progressDialog.setMessage("Загрузка"); 
			progressDialog.setCancelable(false); 
			progressDialog.setMax(100);
			progressDialog.setTitle("Загрузка обновления");
			progressDialog.setIcon(R.drawable.ic_action_download);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        
			progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "Отмена", 
			new DialogInterface.OnClickListener() 
			{ 
				@Override 
				public void onClick(DialogInterface dialog, int which) 
				{ 
					// отменяем закачку
					if (getStatus()==Status.RUNNING)
					{
						cancel(true);
						Log("задача остановленна "+isCancelled());
						Toast.makeText(cnx, "Данные не обновленны. Обновление прерванно пользователем.", Toast.LENGTH_SHORT).show();
					}
				} 
			}); 
			progressDialog.show(); 
		}
		
		//закачка файла в отдельном потоке 
		@Override
		protected Void doInBackground(String... urls) { 
			try { 
				Log("начало загрузки");
				// имена файлов списка обновления
				String[] updateFileNames= new String[] { 
				      "PW008_Simpleorder.apk"
				};
				// для каждого имени файла
				for (String name:updateFileNames ) 
				{
					// если закачка прервана, выходим
					if(isCancelled()) return null;
					
					URL url = new URL(urls[0]);  
					installDefaultTlsContext(); // настройка TLS
					HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
					//имя хоста в SSL сертификате проверяется стандартным способом
					urlConnection.setHostnameVerifier(hostnameVerifier); 
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(true);
					urlConnection.setReadTimeout(19000); 
					urlConnection.setConnectTimeout(20000);
					  // соединяемся
					urlConnection.connect();
				    // создаем новый файл во внешнем хранилище
					File outputFile = new File(dir+"/"+name); 
					  // создаем поток для записи в файл
					FileOutputStream fos = new FileOutputStream(outputFile); 
					  // поток для чтения данных ответа сервера
					InputStream inputStream = urlConnection.getInputStream(); 
					  // получаем размер файла 
					int totalSize = urlConnection.getContentLength();
					Log("Размер файла= "+totalSize+" kb");
					  // переменная для хранения сколько байт считали
					int downloadedSize = 0; 
					  // массив для считываемых данных
					byte[] buffer = new byte[1024];
					  // переменная для хранения временных данных
					int bufferLength = 0; 
					  // считываем с сервера в цикле пока не считаем файл полностью

					while ( (bufferLength = inputStream.read(buffer)) > 0 ) 
					  {
						// записываем в файл
						fos.write(buffer, 0, bufferLength); 
						// подсчитываем количество считанных байт
						downloadedSize += bufferLength; 
						// вызываем для обновления
						publishProgress(downloadedSize, totalSize); 
					  }
					Log("Файл "+name+" загружен");
					// закрываем файл 
					fos.close(); 
					inputStream.close(); 
				}
					// если закачка прервана, выходим
					if(isCancelled()) return null;
					
				} catch (MalformedURLException e) { 
					e.printStackTrace(); 
					m_error = e;
				} catch (IOException e) { 
					e.printStackTrace(); 
					m_error = e;
				} 
				return null;
			} 
        
			  // обновлено кол-во закачанных байт (процент от размера файла)
			@Override
			protected void onProgressUpdate(Integer... progress) { 
				//устанавливаем размер полосы 
				progressDialog.setProgress((int)(((float)progress[0]/progress[1]) * 100)); 
			} 
        
			@Override 
			protected void onPostExecute(Void result) { 
				// вывод ошибки
				if(this.m_error!=null){    
					this.m_error.printStackTrace();
					progressDialog.setMessage("Ошибка загрузки!");
					Toast.makeText(cnx, "Ошибка загрузки", Toast.LENGTH_LONG).show();
				}else{

					Log("обновление "+Environment.getExternalStorageDirectory()+"/appFile/PW008_Simpleorder.apk");
            
					//запускаем установщик приложения
					Intent intentUpdate = new Intent("android.intent.action.VIEW"); 
					intentUpdate.setDataAndType(Uri.fromFile(new File (Environment.getExternalStorageDirectory()+"/appFile/PW008_Simpleorder.apk")), 
						                                  "application/vnd.android.package-archive"); 
					cnx.startActivity(intentUpdate);
					
					progressDialog.setMessage("Приложение загруженно"); 
					progressDialog.hide(); 
					progressDialog.dismiss(); 
					Toast.makeText(cnx, "Приложение загруженно", Toast.LENGTH_LONG).show();  
				}
            
		} 
	}
}
