/*
 * Lets the user pick a trading-point record and enter a password derived from the current time,
 * then returns the chosen record to the calling activity. onCreate ensures a temp folder exists
 * and starts downloadTP. Its background task clears table T_tp inside a transaction, downloads the
 * table's XML into the temp folder, parses it and commits only on success. On completion the UI
 * thread queries T_tp into the spinner, and selecting a row copies its columns into the fields
 * that the choose button returns as result extras.
 */
package com.example.pw008_simpleorder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.DownloadFileException;
import com.android.util.ServerExchange;
import com.android.util.XmlFileParser;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class LoginPassword extends Activity {

	/**
	 * Cursor over T_tp. It is kept open after the spinner is filled because the selection listener
	 * reads rows from it by position, and it is closed in onDestroy or before a requery.
	 */
	Cursor c;
	EditText etPassword;
	/**
	 * Spinner labels: index 0 is the placeholder and each later index holds one cursor row's
	 * tp_name.
	 */
	String[] data;
	ArrayList<Map<String, Object>> tplist;
	SimpleAdapter scAdapter;

	File dir;
	Context cnx;

	ServerExchange serverExchange;
	AsyncTask<String, Integer, Void> at;
	Map<String, Object> m;

	/**
	 * Stays null until a real spinner row is selected, and the choose button refuses to proceed
	 * while it is null.
	 */
	String tp_ref = null;
	String team_ref = null;
	String tp_name = null;
	int get_interface = 0;

	ArrayAdapter<String> adapter;
	/**
	 * Base address; downloadTP's task appends the table name and a device identifier to it.
	 */
	String url = "https://shop.example:4343/android.php?tab=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.loginpassword);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_action_add_person);
		// Kept so the anonymous task and listener classes can reach the activity as a Context.
		cnx = LoginPassword.this;

		String path = getFilesDir().toString();
		// Every file in this folder is parsed as downloaded XML and then deleted, so it serves
		// only as scratch space for one download.
		dir = new File(path + "/temp");
		Log("путь к SD= " + path); // Указываем папку для файла
		if (!dir.exists()) {
			Log("Папка temp не создана");
			dir.mkdirs(); // Если директории нет, создаем директорию
		}

		// The list is fetched as soon as the screen opens, before the user can choose anything.
		downloadTP();

	}

	// нажатие кнопок в активности
	public void onclickbtn(View v) {
		switch (v.getId()) {
		// обновить список торг ап
		case R.id.btnLP:
		    downloadTP();
			break;
		case R.id.btnLPchoose:
			if (tp_ref != null) {
				// Узнаем текущую дату на устройстве
				String TimeStamp = new SimpleDateFormat("hhddMMyyyy")
						.format(Calendar.getInstance().getTime());
				// Получаем квадратный корень, а затем берём
				// первые 6 знаков после точки
				String sqrtTime = "" + Math.sqrt(Double.parseDouble(TimeStamp));

				// The password is the first six digits after the decimal point of the square root
				// of the time stamp. For example, a root printed as 12345.6789012345 gives 678901.
				// Because the pattern uses hh (12-hour clock), the expected value changes every
				// hour.
				String password = sqrtTime.substring(
						sqrtTime.indexOf(".") + 1, sqrtTime.indexOf(".") + 7);
				Log(password);
				// Здесь проверяем. ..
				if (etPassword.getText().toString().equals(password)) {
					Log("Верный пароль");
					Intent intent = new Intent();
					intent.putExtra("tp_ref", tp_ref);
					intent.putExtra("team_ref", team_ref);
					intent.putExtra("tp_name", tp_name);
					intent.putExtra("get_interface", get_interface);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					// Если пароль не верный, то выводим соответствующее
					// сообщение
					Toast.makeText(LoginPassword.this,
							"Введён не верный пароль", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(LoginPassword.this, "Не выбран ТП",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnLPcloseProgram:
			// отправляем данные обратно в основную активность
			Intent intent = new Intent();
			// Tells the caller to shut down instead of using a selection.
			intent.putExtra("finish", true);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (c != null)
			c.close();
	}

	// ***********получаем торговые площадки с сайта
		private void downloadTP() {
			// Final so the anonymous task and its cancel listener can update the same dialog.
			final ProgressDialog progressDialog;
			progressDialog = new ProgressDialog(this);
			// создаем класс для загрузки переданного в execute() файла с сайта
			serverExchange = new ServerExchange();
			// создаем AsyncTask: вторым параметром передаем тип данных
			// прогресса (целочисленный), третий параметр - тип данных
			// результата (Void)
			at = new AsyncTask<String, Integer, Void>() {
				// Set by the catch blocks on the worker thread and read in onPostExecute to choose
				// the error or success path.
				private Exception m_error = null; // переменная исключения
				@Override
				protected void onPreExecute() {
					// вид прогрессБара - строкой
					progressDialog
							.setMessage("Загрузка");
					// Back cannot dismiss the dialog, so the Отмена button is the only way to stop
					// the exchange.
					progressDialog.setCancelable(false);
					// The bar has one step: progress 0 is published per table, and the marker
					// value 100 later fills it.
					progressDialog.setMax(1);
					progressDialog.setTitle("Обмен с сервером");
					progressDialog.setIcon(android.R.drawable.stat_notify_sync);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							"Отмена", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// /Проверяем состояние AsyncTask
									if (at.getStatus() == AsyncTask.Status.RUNNING) {
										// Cancelling makes doInBackground return before
										// setTransactionSuccessful, so the deletion of T_tp rows
										// is rolled back when the transaction ends.
										// cancelDownloading stops the transfer that is in
										// progress.
										at.cancel(true);
										Log("задача остановлена "
												+ at.isCancelled());
										// Останавливаем загрузку
										serverExchange.cancelDownloading();
										Toast.makeText(
												cnx,
												"Данные не обновленные. Обновление прерванно пользователем.",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
					progressDialog.show();
				}
				@Override
				protected Void doInBackground(String... params) {
					String[] names;
					int i = 0;
					String android_id=null;
					// The delete runs inside the transaction, so old rows survive unless the whole
					// download and parse succeed.
					MainActivity.sqdb.beginTransaction();
					MainActivity.db.deleteFromTable(MainActivity.sqdb, "T_tp");
					try {
						Log("начало загрузки");
						// названия таблиц, которые надо обновить
						names = new String[] { "T_tp"};
						// получение ID устройства
						TelephonyManager telephonyManager = (TelephonyManager) cnx
								.getApplicationContext().getSystemService(
										Context.TELEPHONY_SERVICE);
						// From Android Q onward, ANDROID_ID is used with every non-digit character
						// removed; older versions send the telephony device ID.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							android_id=Settings.Secure.getString(cnx.getContentResolver(), Settings.Secure.ANDROID_ID);
							android_id=android_id.replaceAll("[^0-9]", "");
						} else
							android_id=telephonyManager.getDeviceId();
						for (String fileName : names) {
							// загружаем файл на устройство с сервера
							File file = new File(dir + "/" + fileName); // путь + файл
							// Request address is base + table name + "&IMEI=" + id, with the file
							// saved under the same table name in the temp folder.
							serverExchange.downloadFile(params[0]
									+ fileName + "&IMEI=" + android_id, file);
							// передаем значения в прогрессбар
							publishProgress(i);
							i++;
						}
						// 100 is a marker rather than a percentage; onProgressUpdate turns it into
						// a full bar and a new message.
						publishProgress(100);
						Log("doInBackground start transaction");
						// парсим каждый скаченный xml
						for (File uriP : dir.listFiles()) {
							//если была отмена загрузки, то досрочно выходим из цикла
							if (isCancelled())
								return null;
							XmlFileParser.parseFile(uriP);
						}
						// A last cancel check before the commit keeps a cancelled run from saving
						// a partial table.
						if (isCancelled())
							return null;
						MainActivity.sqdb.setTransactionSuccessful();
						Log("Transaction Successful");
						return null; // в случае успеха
					} catch (MalformedURLException mue) {
						mue.printStackTrace();
						// Each failure type is handled the same way: stored for onPostExecute,
						// leaving the transaction uncommitted.
						m_error = mue; // возвращаем исключения
						return null; // ошибка
					} catch (IOException ie) {
						ie.printStackTrace();
						m_error = ie; // возвращаем исключения
						return null; // ошибка
					} catch (XmlPullParserException xppe) {
						xppe.printStackTrace();
						m_error = xppe; // возвращаем исключения
						return null; // ошибка
					} catch (DownloadFileException dfe) {
						dfe.printStackTrace();
						m_error = dfe; // возвращаем исключения
						return null; // ошибка
					} finally {
						// Runs on every exit path: endTransaction commits or rolls back, and the
						// temp files are removed so the next run parses only fresh downloads.
						Log("end transaction");
						// завершаем транзакцию
						MainActivity.sqdb.endTransaction();
						// удаляем все файлы из папки temp
						for (File file : dir.listFiles()) {
							if (file.isFile())
								file.delete();
							Log(file.getName() + " deleted");
						}
					}
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					if (values[0] != 100) {
						progressDialog.setProgress(values[0]);
					} else {
						progressDialog.setProgress(1);
						progressDialog.setMessage("Обновление базы...");
					}
				}

				@Override
				protected void onPostExecute(Void result) {
					// On error the method returns before the spinner and password field are set
					// up.
					if (m_error != null) {
						m_error.printStackTrace();
						progressDialog
								.setMessage("ОШИБКА! Данные не загружены!");
						Toast.makeText(cnx, "Ошибка обновления",
								Toast.LENGTH_LONG).show();
						((TextView) findViewById(R.id.tvLPinfo))
								.setText("Проверьте подключение к интернету");
						return;
					}
					((TextView) findViewById(R.id.tvLPinfo))
							.setText("\tВыберите пользователя и введите пароль");
					progressDialog.setMessage(" Данные обновленны");
					progressDialog.hide();
					progressDialog.dismiss();
					Toast.makeText(cnx, "Данные успешно обновленны",
							Toast.LENGTH_LONG).show();
					// делаем доступными компоненты
					findViewById(R.id.btnLPchoose).setEnabled(true);
					findViewById(R.id.spinnerLP).setVisibility(View.VISIBLE);
					// Refresh is disabled once a list has loaded; the next check re-enables it if
					// the table came back empty.
					findViewById(R.id.btnLP).setEnabled(false);
					// ***********показываем поле ввода пароля
							etPassword = (EditText) findViewById(R.id.etLPpassword);
							etPassword.setVisibility(View.VISIBLE);
							etPassword.requestFocus(); // курсор
					tplist = new ArrayList<Map<String, Object>>(); // список
																	// торговых
																	// площадок
					// ***********ищем все строки
					// Получим данные из таблицы
					// с помощью метода query и кладем в переменную cursor
					if (c != null)
						c.close();
					// Rows are sorted by tp_name, so spinner order and cursor order agree.
					c = MainActivity.sqdb.query("T_tp", null, null, null, null, null, "tp_name");
					// если таблица тп пуста, то включаем кнопку обновления
					if (c.getCount()==0)
						findViewById(R.id.btnLP).setEnabled(true);
					// One extra slot for the placeholder. For example, 3 rows give 4 labels, and
					// cursor row k appears at spinner position k+1.
					data = new String[c.getCount()+1];
					data[0]="Не выбран";
					int i = 1;
					// ставим позицию на первую строку выборки
					// метод moveToFirst() вернет false,если в выборке 0 строк
					if (c.moveToFirst()) {
						do {
							data[i]=c.getString(c
									.getColumnIndex("tp_name"));
							i++;
						} while (c.moveToNext());
					} else
						Log("0 rows");

					// адаптер
					adapter = new ArrayAdapter<String>(cnx,
							android.R.layout.simple_spinner_item, data);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// находим список
					Spinner spinner = (Spinner) findViewById(R.id.spinnerLP);
					// Привязываем к списку адаптер
					spinner.setAdapter(adapter);
					spinner.setPrompt("Имя");

					// реагируем на выбор пункта в списке
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(
								AdapterView<?> parent, View view,
								int position, long id) {
							Log("position= " + position + ", id= " + id);
							if (position > 0) {
								// Undoes the placeholder offset: spinner position 2 reads cursor
								// row 1.
								c.moveToPosition(position-1);
								tp_ref = c.getString(c
										.getColumnIndex("tp_ref"));
								team_ref = c.getString(c
										.getColumnIndex("team_ref"));
								tp_name = c.getString(c
										.getColumnIndex("tp_name"));
								get_interface = c.getInt(c
										.getColumnIndex("interface"));
								Log("tp_ref= " + tp_ref + ", team_ref= "
										+ team_ref + ", interface= "
										+ get_interface);
							} else
								tp_ref = null;
						}
						@Override
						public void onNothingSelected(
								AdapterView<?> arg0) {
							Log("nothing selected");
						}
					});

				}
			}.execute(url);
		}

	@Override
	public void onBackPressed() {
		// Back is swallowed, so this screen can be left only through the choose or close buttons.
		Log("onBackPressed Called");
	}

	// на нажатие
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Every Log call in this class ends here and produces no output.
	 */
	public void Log(String s) {
	}
}
