/*
 * Builds the country and operator selection dialog into the shared StoreInfo but does not show it;
 * ShowDialogThread shows it later on the UI thread. The dialog, both spinners and the country list
 * all live on the StoreInfo owner. Every listener created here receives this thread only to reach
 * that owner. Changing the country refills the operator spinner, and OK, cancel or back dismiss
 * the dialog and report a result to IapManager.
 */
package com.solsatra.android2d.iap.store;

import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.IapUtils;

public final class AutodetectDialogThread extends Thread
{
  /**
   * Shared state holder; the dialog and spinners are written into it so the listeners and
   * ShowDialogThread can find them.
   */
  final StoreInfo owner;
  public AutodetectDialogThread(StoreInfo ownerStoreInfo)
  {
	  owner = ownerStoreInfo;
  }
  
  @Override
  public final void run()
  {
    this.owner.autodetectDialog = new Dialog(IapManager.getActivity());
    this.owner.autodetectDialog.setContentView(R.layout.iap_layout_autodetect_country);
    this.owner.autodetectDialog.setTitle(IapUtils.getStringForCurrentLanguage(R.string.cs_title));
    // Neither back nor an outside touch closes the dialog by itself; back goes through
    // BackKeyListener so that a result is still reported.
    this.owner.autodetectDialog.setCancelable(false);
    this.owner.autodetectDialog.setCanceledOnTouchOutside(false);

    ((TextView)this.owner.autodetectDialog.findViewById(R.id.tvCountry)).setText(IapUtils.getStringForCurrentLanguage(R.string.cs_label_country));
    ((TextView)this.owner.autodetectDialog.findViewById(R.id.tvOperator)).setText(IapUtils.getStringForCurrentLanguage(R.string.cs_label_operator));

    this.owner.countrySpinner = ((Spinner)this.owner.autodetectDialog.findViewById(R.id.gdc_spin_autodetect_dialog_country));
    ArrayAdapter countryAdapter = new ArrayAdapter(IapUtils.getContext(), 17367048, this.owner.countries);
    countryAdapter.setDropDownViewResource(17367049);
    this.owner.countrySpinner.setAdapter(countryAdapter);
    // The first country, alphabetically first because StoreInfo sorts the list, is preselected so
    // the operator adapter below has a country to filter by.
    this.owner.countrySpinner.setSelection(0);
    this.owner.countrySpinner.setOnItemSelectedListener(new CountrySelectedListener(this));

    this.owner.operatorSpinner = ((Spinner)this.owner.autodetectDialog.findViewById(R.id.gdc_spin_autodetect_dialog_operator));
    // Filled here as well, because the country listener refills it only once an item-selected
    // callback arrives.
    ArrayAdapter operatorAdapter = new ArrayAdapter(IapUtils.getContext(), 17367048, this.owner.getOperatorsForCountry(this.owner.countrySpinner.getSelectedItem().toString()));
    operatorAdapter.setDropDownViewResource(17367049);
    this.owner.operatorSpinner.setAdapter(operatorAdapter);
    this.owner.operatorSpinner.setOnItemSelectedListener(new OperatorSelectedListener(this));

    Button okButton = (Button)this.owner.autodetectDialog.findViewById(R.id.cs_btn_autodetect_country_ok);
    okButton.setText(IapUtils.getStringForCurrentLanguage(R.string.cs_btn_ok));
    okButton.setOnClickListener(new OkClickListener(this));

    Button cancelButton = (Button)this.owner.autodetectDialog.findViewById(R.id.cs_btn_autodetect_country_cancel);
    cancelButton.setText(IapUtils.getStringForCurrentLanguage(R.string.cs_btn_cancel));
    cancelButton.setOnClickListener(new CancelClickListener(this));

    this.owner.autodetectDialog.setOnKeyListener(new BackKeyListener(this));
  }
}
