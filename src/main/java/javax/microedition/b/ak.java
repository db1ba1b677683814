package javax.microedition.b;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog shown by the platform. brZ set means that while it is open the game counts as
 * interrupted (DialogManager reads it).
 */
public class ak extends Dialog {
	public boolean brZ;

	public ak(Context context) {
		super(context);
	}
}
