package com.solsatra.android2d.iap;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.Item;

/**
 * Builds, on the UI thread, the confirmation of a purchase into IapManager's purchaseDialog (which
 * DialogShowThread then shows): the catalogue's texts for the pack, in the layout its billing
 * method picks. OK buys the pack; Later or back cancels.
 */
final class PurchaseConfirmDialog implements Runnable {
    /** What the buttons act on: the pack this dialog offers. */
    final PurchaseConfirmDialog handler = this;
    private int index;
    private String type;
    private long id;

    PurchaseConfirmDialog(int index, String type, long id) {
        this.index = index;
        this.type = type;
        this.id = id;
    }

    @Override
    public void run() {
        Item item = IapManager.getCatalog().getItemsByType(type.toLowerCase()).get(index);
        Dialog dialog = new Dialog(IapUtils.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(IapManager.chooseLayout(item));
        // As wide as the screen: the window would wrap the buttons and cut the texts short
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setText(dialog, R.id.iap_confirm_title, IapManager.getDialogText(index, type, 0));
        setText(dialog, R.id.iap_confirm_message, IapManager.formatMessage(IapManager.getDialogText(index, type, 1), item));
        setText(dialog, R.id.iap_confirm_terms, IapManager.getDialogText(index, type, 4));
        setText(dialog, R.id.iap_confirm_legal, IapManager.getDialogText(index, type, 5));
        setText(dialog, R.id.iap_confirm_below_buttons, item.getBillingInfo().getText("purchase_confirm_below_buttons"));
        setText(dialog, R.id.iap_confirm_ok, IapManager.getDialogText(index, type, 2));
        setText(dialog, R.id.iap_confirm_later, IapManager.getDialogText(index, type, 3));
        ((Button) dialog.findViewById(R.id.iap_confirm_ok)).setOnClickListener(new ConfirmClickListener(this));
        ((Button) dialog.findViewById(R.id.iap_confirm_later)).setOnClickListener(new CancelClickListener(this));
        dialog.setOnKeyListener(new CancelKeyListener(this));
        IapManager.instance.purchaseDialog = dialog;
    }

    // A text the layout has no view for, or the catalogue has none of, leaves the layout's own
    private static void setText(Dialog dialog, int id, String text) {
        TextView view = (TextView) dialog.findViewById(id);

        if(view != null && IapUtils.isNonEmpty(text)) view.setText(text);
    }

    int getSelection() {
        return index;
    }

    void confirmSelection(int selection) {
        IapManager.startBilling(selection, type, id);
    }
}
