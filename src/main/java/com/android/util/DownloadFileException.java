/*
 * Checked exception thrown when a download is cancelled, with fixed message.
 */
package com.android.util;

public class DownloadFileException extends Exception {

    private static final long serialVersionUID = 1L;
    
	
	public DownloadFileException() {
        super("Cancel download");
    }
	
	
	
	
}
