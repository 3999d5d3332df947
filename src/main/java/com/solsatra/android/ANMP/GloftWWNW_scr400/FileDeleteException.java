/*
 * Checked exception for a failed file deletion, with an optional message.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr400;

public class FileDeleteException extends Exception {

	public FileDeleteException() {
		super();
	}

	public FileDeleteException(String message) {
		super(message);
	} 

}
