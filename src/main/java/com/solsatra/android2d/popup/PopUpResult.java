/*
 * Status codes for pop-up calls; showPopUp and displayPopUp return the code value, not the
 * constant.
 */
package com.solsatra.android2d.popup;

public enum PopUpResult {
	E_UNDEFINED(-1), 
	E_SUCCESSFUL(0), 
	E_FILE_NOT_VALID(1), 
	E_FILE_DOWNLONDING(2), 
	E_FILE_DOWNLOND_FAILED(3), 
	E_BRIDGE_CLASS_NEVER_INIT(4), 
	E_UNZIP_FAILED(5), 
	E_FAILED_TO_CREATE_WEBVIEW(6);
	
	final int code;
    private PopUpResult(int code) {
    	this.code = code;
    }
}
