package javax.microedition.b;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog shown by the platform. brZ set means that while it is open the game counts as
 * interrupted (DialogManager reads it).
 */
public class o extends Dialog {
	public boolean brZ;

	public o(Context context) {
		super(context);
	}
}
