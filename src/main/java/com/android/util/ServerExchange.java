/*
 * Moves files between the device and an HTTPS server: downloadFile streams a GET response into a
 * local file, and uploadFileToURL posts a local file's raw bytes as the request body. Both install
 * a process-wide default TLS socket factory first and use a hostname check that defers to the
 * platform default. The connection, stream and buffer fields are overwritten by each call. A
 * download is stopped through cancelDownloading, whose flag the download polls. Static helpers
 * check for an active network and try to switch mobile data on through hidden platform methods.
 */
package com.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

/**
 * 
 *  Класс работы с сервером по HTTPS (загрузка, закачка файлов)
 *
 */

@SuppressLint("NewApi")
public class ServerExchange {
	
	/**
	 * Bytes written so far by the current download.
	 */
	int downloadedSize;
    /**
     * Length reported by the server, or -1 when it sends none; it is only logged.
     */
    int totalSize;
    HttpsURLConnection urlConnection;
    InputStream inputStream;
    byte[] buffer;
    FileOutputStream fos = null; 
    int bufferLength;
    /**
     * Set by cancelDownloading and never cleared here, so after one cancel every later download on
     * this instance throws right after connecting.
     */
    boolean cancelDownload = false;
    
    /**
     * Applied per connection; it accepts exactly the hosts the platform's default verifier
     * accepts.
     */
    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
  
    
   /*
    *  метод закачивания файла хранится строкой request  с сервера. Закачиваемый
    *  файл записывается in outFile
    */
    
    public void downloadFile(String request, File outFile ) throws IOException, DownloadFileException{
	        
    
    	
    	URL url = new URL (request);
		
		 // Runs before openConnection so the new connection takes up the freshly installed default
		 // socket factory.
		 installDefaultTlsContext();
		
    	 urlConnection = (HttpsURLConnection) url
                .openConnection();
        urlConnection.setHostnameVerifier(hostnameVerifier);
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoOutput(true);
        // Connecting may wait up to 20 s, and each read may block up to 19 s before timing out.
        urlConnection.setReadTimeout(19000);
        urlConnection.setConnectTimeout(20000);
        
        urlConnection.connect();
             
          // The flag is polled after connect, after the response stream opens and after each chunk
          // is written; a blocked call is not interrupted.
          if(cancelDownload){
       	   Log("cancel on urlConnection.connect");
       	   throw new DownloadFileException();
          }
        
		 // Opening the output truncates any existing file, and on cancel the partial file stays in
		 // place.
		 fos = new FileOutputStream(outFile);
	        
	     inputStream = urlConnection.getInputStream();
	     
	     if(cancelDownload){
	    	 fos.close();
	       	 inputStream.close();	   
	       	 Log("cancel on urlConnection.getInputStream");
	       	 throw new DownloadFileException();
	      }	     
	     
	     totalSize = urlConnection.getContentLength();

        Log("Размер файла= "+totalSize+" kb");
         downloadedSize = 0;     
     
         buffer = new byte[1024];
         bufferLength = 0;
     
         // read returns -1 at end of stream, ending the loop, and only the bytes actually read are
         // written; e.g. reads of 1024, 1024 and 452 bytes give downloadedSize 2500.
         while ((bufferLength = inputStream.read(buffer)) > 0){                	 
    
        	 fos.write(buffer, 0, bufferLength);
             downloadedSize+=bufferLength;             
             
                if(cancelDownload){
                	fos.close();
                	inputStream.close();
                	      	       
                	Log("cancel on while inpuStream.read");
                	throw new DownloadFileException();
               }
                
                
         }
         
         Log("Файл " +outFile.getName()+" загружен download size"+ downloadedSize);
         //Если выйдет исключение, то уже не закроем порток, но эксепшен уже выйдет, а может даже сделать
         //через  finally будет лучше
         fos.close();
   	     inputStream.close();      
    	  
    }
    
    /**
     * Only sets the flag; the running download notices it at its next check and throws
     * DownloadFileException.
     */
    public void cancelDownloading() {
    	Log("cancelDownload");
        cancelDownload = true;
    }
        
    public int uploadFileToURL(String urlPath, File fileName) throws IOException 
    {    	
    	int serverResponseCode;
    	// Each upload chunk is capped at 1 MiB.
    	int maxBufferSize = 1024 * 1024;
    	
        URL url = new URL (urlPath);   
        
        installDefaultTlsContext();
        
        urlConnection=(HttpsURLConnection) url.openConnection();
        urlConnection.setHostnameVerifier(hostnameVerifier);              
       
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoInput(true); //Allow Inputs
        urlConnection.setDoOutput(true); //Allow Outputs
        urlConnection.setUseCaches(false); //Don't use a Cached Copy
        urlConnection.setConnectTimeout(20000);
       
        FileInputStream fileInputStream = new FileInputStream(fileName);
        DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
        
        int bytesAvailable = fileInputStream.available();

        // available gives the bytes left in the file, so each chunk takes all of them up to the
        // cap; e.g. a 2.5 MiB file goes out as 1 MiB, 1 MiB and 0.5 MiB, after which the size
        // becomes 0.
        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
        buffer = new byte[bufferSize];

        // read file and write it into form...
        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);  
        
        Log("bytesRead= "+bytesRead);
        
        // A zero-size read returns 0 and ends the loop, so an empty file sends an empty body.
        while (bytesRead > 0)
        {
            dos.write(buffer, 0, bufferSize);
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize); 
            
            Log("bytesRead= "+bytesRead);
        }        
        
        // Reading the response code completes the request and waits for the server's answer; this
        // code, e.g. 200, is what the caller gets.
        serverResponseCode = urlConnection.getResponseCode();
        String serverResponseMessage = urlConnection.getResponseMessage(); 
        Log("HTTP Response is : "+serverResponseMessage+": " + serverResponseCode);
       
        //close the streams //
        fileInputStream.close();
        dos.flush();
        dos.close();

        return serverResponseCode;
    }
   
    public void Log(String  statement){
    	if(Constants.isDebug){
    		// Empty statements are skipped.
    		if(!statement.isEmpty()) Log.d(Constants.LOG_TAG, "["+this.getClass().getSimpleName()+"] " +statement);
    	}
	}
    
    
    

    /**
     * Reaches the private mService field of ConnectivityManager and calls its hidden
     * setMobileDataEnabled with true; one specific release string gets the two-argument form that
     * also takes the package name, every other release the single boolean form.
     */
    public static void setMobileDataEnabled(Context context) {
        ConnectivityManager conman = (ConnectivityManager)     context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Class conmanClass;
        try {
            conmanClass = Class.forName(conman.getClass().getName());
            Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(conman);
            Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
            String androidVer = android.os.Build.VERSION.RELEASE;
            Method setMobileDataEnabledMethod = null;
            if (androidVer.equalsIgnoreCase("4.4.2")) {
                Class[] cArg = {String.class, boolean.class}; // set 2 parms
                setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", cArg);
            } else {
                setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            }
            Object[] pArg = {context.getPackageName(), true};// set 2 parms
            setMobileDataEnabledMethod.setAccessible(true);
            if (androidVer.equalsIgnoreCase("4.4.2")) {
                setMobileDataEnabledMethod.invoke(iConnectivityManager, pArg);
            } else {
                setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
            }
        } catch (ClassNotFoundException e) {
            // Each reflection failure is printed and swallowed, so the caller cannot tell whether
            // mobile data was switched on.
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    
    
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // true whenever the platform reports an active network, without checking its connected
        // state.
        return activeNetworkInfo != null;
    }
	
    /**
     * Replaces the process-wide default SSL socket factory, which affects every HttpsURLConnection
     * created afterwards anywhere in the app.
     */
    private static void installDefaultTlsContext() {
        // Install a TLS context that uses the platform's default trust managers
        final SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults.
            sslContext.init(null, null, new java.security.SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                    .getSocketFactory());
        } catch (Exception e) {

            // On failure the previous default factory stays in place.
            e.printStackTrace();
        }
    }

}
