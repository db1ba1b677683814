/*
 * Keeps the operator spinner in step with the country spinner by rebuilding its adapter from
 * StoreInfo each time a country is picked.
 */
package com.solsatra.android2d.iap.store;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.solsatra.android2d.iap.utils.IapUtils;

final class CountrySelectedListener implements AdapterView.OnItemSelectedListener
{
  private AutodetectDialogThread parent;
  
  CountrySelectedListener(AutodetectDialogThread dialogThread)
  {
	parent = dialogThread;
  }
  
  // Refills the operator list for the newly selected country
  @Override
  public final void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
	  // The listener is attached before run assigns operatorSpinner, so a callback that arrives
	  // earlier is skipped.
	  if (parent.owner.operatorSpinner != null) {
		  ArrayAdapter<String> adapter = new ArrayAdapter(IapUtils.getContext(), 17367048,parent.owner.getOperatorsForCountry(parent.owner.countrySpinner.getSelectedItem().toString()));
	      adapter.setDropDownViewResource(17367049);	
	      parent.owner.operatorSpinner.setAdapter(adapter);
	      // Resets to the first operator, because the old position may not exist in the new list.
	      parent.owner.operatorSpinner.setSelection(0);
	  }
  }
  
  @Override
  public final void onNothingSelected(AdapterView<?> parentView){}
}
