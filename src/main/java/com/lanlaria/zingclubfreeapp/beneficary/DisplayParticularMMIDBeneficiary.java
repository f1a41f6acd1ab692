/*
 * Shows one stored MMID beneficiary read-only and offers to transfer money to it. The add-MMID
 * layout is reused with its button relabelled. Name, MMID and mobile extras fill the fields, and
 * each field that receives a non-null value is locked against editing. Pressing the button opens
 * SelectAmountAndTransferToBeneficiary with the wallet balance, the beneficiary ID and the MMID.
 */
package com.lanlaria.zingclubfreeapp.beneficary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.transfer_funds_to_beneficiary.SelectAmountAndTransferToBeneficiary;

public class  DisplayParticularMMIDBeneficiary extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_beneficary_mmid);
        final EditText etNameValue = (EditText) findViewById(R.id.beneficiary_name);
        final EditText etMMIDValue = (EditText) findViewById(R.id.mmidNo);
        final EditText etMMIDMobileNumberValue = (EditText) findViewById(R.id.mmidMobNo);
        // Declared final so the click listener below can capture these values. Either may be null
        // if the launching intent lacks the extra.
        final String editBenefId= getIntent().getStringExtra("benId");
        final String editMMID= getIntent().getStringExtra("mmid");
        
        Button submit = (Button)findViewById(R.id.submit);
        // Only the label changes. The button keeps its layout id, and its click behaviour is
        // replaced below.
        submit.setText("Transfer Money");
        
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(DisplayParticularMMIDBeneficiary.this,
                        SelectAmountAndTransferToBeneficiary.class);
                // The wallet balance is read from the launching intent when the button is pressed,
                // not when the screen is created.
                i.putExtra("walletBalance", getIntent().getStringExtra("walletBalance"));
                i.putExtra("benefyId",editBenefId);
                // The MMID is sent under the key "accountNo", so the next screen must read it from
                // that key.
                i.putExtra("accountNo",editMMID);
                startActivity(i);
            }  
        });
        // The listener is attached before this block, so transfers still work even if filling the
        // fields fails.
        try
        {
            String editIfcsNoValue = getIntent().getStringExtra("name");
            String editMMIDMobileNo = getIntent().getStringExtra("mmidMobile");
            // A field is filled and locked only when its extra is present. A null extra leaves
            // that field empty and editable.
            if(editIfcsNoValue !=null){
                etNameValue.setText(editIfcsNoValue);
                etNameValue.setEnabled(false);
                // The field is disabled, so the text colour is set explicitly to keep the locked
                // value in black.
                etNameValue.setTextColor(Color.parseColor("#000000"));
                // TYPE_NULL removes the input type, so no soft keyboard opens for the field.
                etNameValue.setInputType(InputType.TYPE_NULL);
                

            }
            if(editMMID !=null){
                etMMIDValue.setText(editMMID);
                etMMIDValue.setEnabled(false);
                etMMIDValue.setTextColor(Color.parseColor("#000000"));
                etMMIDValue.setInputType(InputType.TYPE_NULL);
                

            }
            if(editMMIDMobileNo !=null){
                etMMIDMobileNumberValue.setText(editMMIDMobileNo);
                etMMIDMobileNumberValue.setEnabled(false);
                etMMIDMobileNumberValue.setTextColor(Color.parseColor("#000000"));
                etMMIDMobileNumberValue.setInputType(InputType.TYPE_NULL);

            }
        }
        catch(Exception e)
        {
        }
        
    }
	

}
