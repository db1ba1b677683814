package javax.microedition.b;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog shown by the platform. brZ set means that while it is open the game counts as
 * interrupted (DialogManager reads it).
 */
public class a_2 extends Dialog {
	public boolean brZ;

	public a_2(Context context) {
		super(context);
	}
}
