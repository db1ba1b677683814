/*
 * Visibility codes; PopUpView.isVisible compares its derived state with E_VS_VISIBLE.
 */
package com.solsatra.android2d.popup;

public enum VisibilityState {
	E_VS_UNDEFINED(-1), E_VS_NOT_DOWNLOAD(0), E_VS_INVISIBLE(1), E_VS_VISIBLE(2);
	final int code;
    private VisibilityState(int code) {
    	this.code = code;
    }
}
