/*
 * Shows one beneficiary's details read-only, reusing the add-beneficiary form layout. onCreate
 * reads the details from intent extras, then fills and locks each form field whose extra is
 * present. A "Transfer Money" button is wired to open the amount screen with the wallet balance,
 * beneficiary id and account number, but it starts hidden.
 */
package com.lanlaria.zingclubfreeapp.beneficary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.transfer_funds_to_beneficiary.SelectAmountAndTransferToBeneficiary;

public class ViewParticularBeneficiary extends Activity{
	
	private EditText nameEditText;
    private EditText bankNameEditText;
    private EditText branchNameEditText;
    private EditText ifscCodeEditText;
    private EditText accountNumberEditText;
    private EditText cityEditText;
    private EditText stateEditText;
	private String editName;
	private String editBankName;
	private String editBranchName;
	private String editIfscCode;
	private String editAccountNumber;
	private String editCity;
	private String editState;
	private String userMobileNo;
	private Context context;
    private Button submit;
    private String editStatus;
    private String name;
    private String bankName;
    private String branchName;
    private String accountNumber;
    private String city;
    private String state;
	private String editBenefId;
	private String ifscCode;
	private String mobileNumber;
	
	
	
    
 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the add-beneficiary layout. Every findViewById below relies on these ids existing
		// there; otherwise the later setText calls throw into the catch that swallows exceptions.
		setContentView(R.layout.add_beneficary_ifsc);
		
		 nameEditText = (EditText) findViewById(R.id.name);
		 bankNameEditText = (EditText) findViewById(R.id.bankName);
		 branchNameEditText = (EditText) findViewById(R.id.branchName);
		 accountNumberEditText = (EditText) findViewById(R.id.accNo);
		 ifscCodeEditText = (EditText) findViewById(R.id.ifscCode);
		 cityEditText = (EditText) findViewById(R.id.city);
		 stateEditText = (EditText) findViewById(R.id.state);
		 
		 context = this;
	      
        // The whole setup sits in one try block whose catch discards any exception. A failure
        // part-way leaves the fields filled up to that point, and nothing is reported.
        try {
           
            getIntent().getStringExtra("userName");
        	 String ename = getIntent().getStringExtra("name");
             String ebankName = getIntent().getStringExtra("bankname");
             String ebranchName = getIntent().getStringExtra("branchname");
        	 String eifscCode = getIntent().getStringExtra("ifsccode");
             String eaccountNumber = getIntent().getStringExtra("accno");
             String ecity = getIntent().getStringExtra("city");
             String estate = getIntent().getStringExtra("state");
             getIntent().getStringExtra("mobile");
             getIntent().getStringExtra("editstatus");  
             String eBenefId =  getIntent().getStringExtra("benId");    
    
             submit = (Button) findViewById(R.id.submit);
    		 // The label and listener are set, but GONE hides the button and removes it from the
    		 // layout, so it cannot be tapped while hidden.
    		 submit.setText("Transfer Money");
    		 submit.setVisibility(View.GONE);
    		
  		submit.setOnClickListener(new View.OnClickListener() {
  			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,
						SelectAmountAndTransferToBeneficiary.class);
				// The balance is read from this screen's intent at click time. The id and account
				// number are the locals captured when onCreate ran.
				intent.putExtra("walletBalance", getIntent()
						.getStringExtra("walletBalance"));
				intent.putExtra("benefyId", eBenefId);
				intent.putExtra("accountNo", eaccountNumber);
				startActivity(intent);
				
				return;
			}
		});
    		 
    		 
    	
    		 // Show each received value read-only
    		 if(ename!=null){
    		// Each field is filled only when its extra is non-null; a null leaves that field empty
    		// and still editable. Locking takes three steps: setEnabled(false) stops focus and
    		// editing, an explicit black colour is set for the text, and TYPE_NULL stops the
    		// keyboard from offering input.
    		nameEditText.setText(ename);
    		nameEditText.setEnabled(false);
    		nameEditText.setTextColor(Color.parseColor("#000000"));
    		nameEditText.setInputType(InputType.TYPE_NULL);
    		 }
    		 if(ebankName!=null){
    		bankNameEditText.setText(ebankName);
    		bankNameEditText.setEnabled(false);
    		bankNameEditText.setTextColor(Color.parseColor("#000000"));
    		bankNameEditText.setInputType(InputType.TYPE_NULL);
    		 }
    		 if(ebranchName!=null){
    		branchNameEditText.setText(ebranchName);
    		branchNameEditText.setEnabled(false);
    		branchNameEditText.setTextColor(Color.parseColor("#000000"));
    		branchNameEditText.setInputType(InputType.TYPE_NULL);
    		 }
    		 if(eifscCode!=null){
    		ifscCodeEditText.setText(eifscCode);
    		ifscCodeEditText.setEnabled(false);
    		ifscCodeEditText.setTextColor(Color.parseColor("#000000"));
    		ifscCodeEditText.setInputType(InputType.TYPE_NULL);
    		 }
    		 if(eaccountNumber!=null){
    		accountNumberEditText.setText(eaccountNumber);
    		accountNumberEditText.setEnabled(false);
    		accountNumberEditText.setTextColor(Color.parseColor("#000000"));
    		accountNumberEditText.setInputType(InputType.TYPE_NULL);
    		 }
    		 if(ecity!=null){
    		cityEditText.setText(ecity);
    		cityEditText.setEnabled(false);
    		cityEditText.setTextColor(Color.parseColor("#000000"));
    		cityEditText.setInputType(InputType.TYPE_NULL);
    		 }
    		 if(estate!=null){
    		stateEditText.setText(estate);
    		stateEditText.setEnabled(false);
    		stateEditText.setTextColor(Color.parseColor("#000000"));
    		stateEditText.setInputType(InputType.TYPE_NULL);
    		 }
		} catch(Exception e){
		}
	}
	   


}
