/*
 * Keeps a static list of open dialogs and derives one shared interrupt flag from it. Every method
 * that adds, removes or changes a dialog calls update(), which recomputes dialogInterrupt by
 * OR-ing the brZ field of each listed dialog that is an o, ak or a_2. checkInterrupt lets callers
 * replace their own state with true while that flag is set. currentDialog follows the dialog last
 * passed to setDialogFlag, or the newest remaining entry after a removal.
 */
package com.solsatra.android.wrapper;

import android.app.Dialog;

import java.util.ArrayList;

import javax.microedition.b.a_2;
import javax.microedition.b.ak;
import javax.microedition.b.o;

public final class DialogManager
{
	private static ArrayList<Dialog> dialogs = new ArrayList();
	private static Dialog currentDialog = null;
	public static boolean dialogInterrupt = false;
	
	public static void addDialog(Dialog dialog)
	{
		dialogs.add(dialog);
        update();
	}
	
	public static void setDialogFlag(Dialog dialog, Boolean flag)
	{
		// The dialog must already be in the list: indexOf returns -1 otherwise, and get(-1) throws
		// IndexOutOfBoundsException. updateDialogFlag is the form that tolerates unlisted dialogs.
		Dialog dial = dialogs.get(dialogs.indexOf(dialog));
		
		if(dial instanceof o)
			((o) dial).brZ = flag;
		
		if(dial instanceof ak)
			((ak) dial).brZ = flag;
		
		if(dial instanceof a_2)
			((a_2) dial).brZ = flag;
		
		currentDialog = dialog;
        update();
	}
	
	/**
	 * Example: with dialogInterrupt true, checkInterrupt(false) returns true; with it false, the
	 * argument comes back unchanged.
	 */
	public static boolean checkInterrupt(boolean state)
	{
		if(dialogInterrupt)
		{
			new StringBuilder().append("Dialog interrupt: ").append(dialogInterrupt);
			return true;
		}
		
		return state;
	}
	
	public static void removeDialog(Dialog dialog)
	{
		dialogs.remove(dialog);
        update();
		// The newest remaining dialog becomes current; when the list is empty, currentDialog is
		// left as it was.
		if(dialogs.size() > 0)
			currentDialog = dialogs.get(dialogs.size() - 1);
	}
	
	public static void updateDialogFlag(Dialog dialog, Boolean flag)
	{
		int pos = dialogs.indexOf(dialog);
		if (pos >= 0)
		{
			Dialog dial = dialogs.get(pos);

			if (dial instanceof o)
				((o) dial).brZ = flag;

			if (dial instanceof ak)
				((ak) dial).brZ = flag;

			if (dial instanceof a_2)
				((a_2) dial).brZ = flag;
		}
        update();
	}
	
	public static boolean isCurrentDialog(Dialog dialog)
	{
		if(currentDialog != null && currentDialog.equals(dialog))
		{
			new StringBuilder().append("is Current Dialog ").append(dialog);
			return true;			
		}
		
		return false;
		
	}
	
	private static void update()
	{
		// Resetting first lets the flag drop back to false. For example, with two dialogs whose
		// brZ are true and false the flag is true, and after removing the first one it is false.
		dialogInterrupt = false;
		for (int i = 0; i < dialogs.size(); ++i)
        {
			Dialog dial = dialogs.get(i);
			
			if(dial instanceof o)
				dialogInterrupt |= ((o) dial).brZ;
			
			if(dial instanceof ak)
				dialogInterrupt |= ((ak) dial).brZ;
			
			if(dial instanceof a_2)
				dialogInterrupt |= ((a_2) dial).brZ;
        }
	}
}
