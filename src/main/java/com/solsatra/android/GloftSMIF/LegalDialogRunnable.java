/*
 * Builds and shows a full-screen agreement dialog from a custom layout. A ButtonHolder first
 * gathers the app name as title, the legal text as message, and the agree and disagree texts with
 * their listeners; those values then drive a DialogHolder whose inflated view is filled and wired.
 * The message is split at its link tag into a plain part and a clickable link part, both rendered
 * as HTML. Agree runs AgreeClickListener, which reaches the model through owner, while disagree
 * and Back both exit the app.
 */
package com.solsatra.android.GloftSMIF;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solsatra.android.wrapper.ActivityWrapper;

final class LegalDialogRunnable implements Runnable {

  /**
   * Read by AgreeClickListener to clear the confirmed flag and save its enterConfirmed value.
   */
  final SmsModel owner;

  LegalDialogRunnable(SmsModel sModel) {
    owner = sModel;
  }

  @Override
  public final void run() {
    // Fixed at 0, so the first entry of each LegalDialogConfig array is used whatever the device
    // language.
    final int currentLang = 0;
    new StringBuilder(" Utils.getDeviceLanguage() ").append(SMSLocaleManager.getOriginalLocale().getLanguage());
    new StringBuilder(" currentLang ").append(currentLang);
    new StringBuilder(" Start.s_instStart.getResources().getString(R.string.MIDlet_Name) ")
        .append(Start.currentActivity.getResources().getString(R.string.MIDlet_Name));
    new StringBuilder(" Popup_dusclaimer_agreement_Config.MAIN_CONTENT[currentLang]) ").append(LegalDialogConfig.mainContent[currentLang]);
    new StringBuilder(" Popup_dusclaimer_agreement_Config.AGREE[currentLang] ").append(LegalDialogConfig.agree[currentLang]);
    new StringBuilder(" Popup_dusclaimer_agreement_Config.DISAGREE[currentLang] ").append(LegalDialogConfig.disagree[currentLang]);
    // Gathers texts and listeners only; the dialog actually shown is the DialogHolder built below.
    ButtonHolder materialDialog = new ButtonHolder(Start.currentActivity);
    materialDialog.title = Start.currentActivity.getResources().getString(R.string.MIDlet_Name);
    materialDialog.message = Start.currentActivity.getResources().getString(LegalDialogConfig.mainContent[currentLang]);
    String string = Start.currentActivity.getResources().getString(LegalDialogConfig.agree[currentLang]);
    AgreeClickListener agreeClickListener = new AgreeClickListener(this);
    materialDialog.positiveText = string;
    materialDialog.positiveListener = agreeClickListener;
    string = Start.currentActivity.getResources().getString(LegalDialogConfig.disagree[currentLang]);
    ExitDialogClickListener exitDialogClickListener = new ExitDialogClickListener(this);
    materialDialog.negativeText = string;
    materialDialog.negativeListener = exitDialogClickListener;
    // Back on this dialog exits the app instead of dismissing it.
    materialDialog.keyListener = new ExitDialogBackKeyListener(this);
    LayoutInflater inflater = (LayoutInflater) materialDialog.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Uses the Theme_Dialog style; the inflated view is added to it here and set again as its
    // content before show.
    final DialogHolder materialDialog2 = new DialogHolder(materialDialog.context, R.style.Theme_Dialog);
    View view = inflater.inflate(R.layout.custom_alert_dialog, null);
    materialDialog2.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // The full-screen flag keeps the status bar hidden while the dialog is up.
    materialDialog2.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    if (materialDialog.title != null) {
      // For Arabic the title is right-aligned with right-to-left text direction; both message
      // views get the same below.
      if (ActivityWrapper.getCurrentLanguage().equals("ar")) {
        ((TextView) view.findViewById(R.id.title_dialog)).setGravity(Gravity.RIGHT);
        ((TextView) view.findViewById(R.id.title_dialog)).setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
      }
      ((TextView) view.findViewById(R.id.title_dialog)).setText(materialDialog.title);
    } else {
      // Without a title the whole title row is hidden.
      view.findViewById(R.id.dialog_layout_title).setVisibility(View.GONE);
    }
    // Split the message into the plain text and the trailing link part.
    int linkStart = materialDialog.message.indexOf("<a href=");
    // Precondition: the message must contain the anchor tag, since an index of -1 makes substring
    // throw.
    String text = materialDialog.message.substring(0, linkStart);
    // The link part drops the message's last character; e.g. for "Read <a href=x>T</a>." the text
    // is "Read " and the link is "<a href=x>T</a>".
    String link = materialDialog.message.substring(linkStart, materialDialog.message.length() - 1);
    if (materialDialog.message != null) {
      // Newlines are turned into <br> before Html.fromHtml, which would otherwise fold them into
      // spaces.
      if (ActivityWrapper.getCurrentLanguage().equals("ar")) {
        ((TextView) view.findViewById(R.id.tv_dialog_message_content)).setGravity(Gravity.RIGHT);
        ((TextView) view.findViewById(R.id.tv_dialog_message_content)).setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        ((TextView) view.findViewById(R.id.tv_dialog_message_content_link)).setGravity(Gravity.RIGHT);
        ((TextView) view.findViewById(R.id.tv_dialog_message_content_link)).setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
      }
      ((TextView) view.findViewById(R.id.tv_dialog_message_content))
          .setText(Html.fromHtml(text.replace("\n", "<br>")));
      ((TextView) view.findViewById(R.id.tv_dialog_message_content_link))
          .setText(Html.fromHtml(link.replace("\n", "<br>")));
      ((TextView) view.findViewById(R.id.tv_dialog_message_content_link))
          .setMovementMethod(LinkMovementMethod.getInstance());
    } else {
      view.findViewById(R.id.tv_dialog_message_content).setVisibility(View.GONE);
      view.findViewById(R.id.tv_dialog_message_content_link).setVisibility(View.GONE);
    }
    // Each button shows only when its text is set, and gets a click listener only when its
    // listener is also set.
    if (materialDialog.positiveText != null) {
      ((Button) view.findViewById(R.id.btn_dialog_positive)).setText(materialDialog.positiveText);
      if (materialDialog.positiveListener != null) {
        ((Button) view.findViewById(R.id.btn_dialog_positive)).setOnClickListener(new PositiveButtonClickListener(materialDialog, materialDialog2));
      }
      view.findViewById(R.id.btn_dialog_positive).setVisibility(View.VISIBLE);
    } else {
      view.findViewById(R.id.btn_dialog_positive).setVisibility(View.GONE);
    }
    if (materialDialog.negativeText != null) {
      ((Button) view.findViewById(R.id.btn_dialog_negative)).setText(materialDialog.negativeText);
      if (materialDialog.negativeListener != null) {
        ((Button) view.findViewById(R.id.btn_dialog_negative)).setOnClickListener(new NegativeButtonClickListener(materialDialog, materialDialog2));
      }
      view.findViewById(R.id.btn_dialog_negative).setVisibility(View.VISIBLE);
    } else {
      view.findViewById(R.id.btn_dialog_negative).setVisibility(View.GONE);
    }
    view.findViewById(R.id.dialog_icon).setVisibility(View.GONE);
    // Cancelable state and key listener are copied onto DialogHolder's own fields before it is
    // shown.
    materialDialog2.cancelable = materialDialog.cancelable;
    if (materialDialog.keyListener != null) {
      materialDialog2.keyListener = materialDialog.keyListener;
    }
    // Sets the same view as the sole content, replacing what addContentView attached above.
    materialDialog2.setContentView(view);
    materialDialog2.show();
  }
}
