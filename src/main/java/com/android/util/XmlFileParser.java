package com.android.util;

import android.content.ContentValues;
import android.util.Log;

import com.example.pw008_simpleorder.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// класс, реализующий парсинг Xml файлов

public class XmlFileParser {

	/**
	 * The file name is both the table name and the record element name. Each closing tag with that
	 * name inserts the collected values as one row. Nothing happens unless xmlfile is a regular
	 * file.
	 */
	public static void parseFile(File xmlfile) throws XmlPullParserException, IOException{

		 
		if(xmlfile.isFile()){ 
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			
			FileInputStream fis;			
			ContentValues cv = new ContentValues();
			
			 // Only elements whose names match a column, ignoring case, are stored; others are
			 // skipped.
			 String []columnName = MainActivity.db.getTableColumnsName(xmlfile.getName());
			 
			 fis = new FileInputStream(xmlfile);
			 try {
			 xpp.setInput(new InputStreamReader(fis, "UTF-8"));
			
			 String tag_name = "";
			 while (xpp.getEventType()!= XmlPullParser.END_DOCUMENT) {
					switch (xpp.getEventType())
					{
					// начало документа		
					case XmlPullParser.START_DOCUMENT:
						Log("START_DOCUMENT");
						break;
					// начало тэга
					case XmlPullParser.START_TAG:
						// Holds the name of the open field; text events are assigned to it. An end
						// tag clears it, so white space between elements is not assigned.
						tag_name = xpp.getName();
						break;
					// конец тэга
					case XmlPullParser.END_TAG:
						tag_name = "";
						// конец записи: тэг совпадает с именем таблицы
						if(xpp.getName().equalsIgnoreCase(xmlfile.getName())){
						// сохранение в базе	
							MainActivity.sqdb.insert(xmlfile.getName(), null, cv);
							// Cleared after every insert so a record missing a field does not
							// inherit the previous record's value.
							cv.clear();
						}
						break;
						
						//содержимое между тэгами
					case XmlPullParser.TEXT:
						// к каждому значению искать подходящее поле в базе и возвращать его в  cv.put	
						for(String column: columnName){							
							if( column.equalsIgnoreCase(tag_name)){								
								// If the same column gets text more than once before the record
								// ends, the last value wins.
								cv.put(column, xpp.getText());
							}							
						}						
						break;
					default:
						break;
					}
					// переход к следующему элементу
					xpp.next();
				}
			
			Log("считывание"+xmlfile.getName()+" завершенно");
			 } finally {
			fis.close();	
			 }
		}		
		 	
	}
	
	
	// Вывод в лог данных
		 public static void Log(String  statement){
		        if(Constants.isDebug){
		           
		          	Log.d(Constants.LOG_TAG, "[" +XmlFileParser.class.getSimpleName()+ "] " +statement);
		             
		        }
		  }
	
	
}
