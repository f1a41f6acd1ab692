/*
 * Lists IFSC beneficiaries by name, one row per entry of a set of parallel lists. Index i of every
 * list describes the same beneficiary. The ID list given to ArrayAdapter fixes the row count, and
 * getView reads the name at the row's position.
 */
package com.lanlaria.zingclubfreeapp.beneficary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;

import java.util.ArrayList;

public class DisplayBeneficiaryAdapter extends ArrayAdapter{
	Activity activity;
	/**
	 * These are the caller's own list objects, assigned and not copied. Every list must stay
	 * aligned with benificaryIdList index for index.
	 */
	private ArrayList<String> benificaryIdList,benificaryNameList,bankNameList,
	brachNameList,cityList,stateList,ifscCodeList,accNoList,benificaryStatusList,ifscStatusList,impsIfscList,impsNeftList,deleteStatusList;
	private String userNum;

	public DisplayBeneficiaryAdapter(Activity activity,ArrayList<String> benificaryIdList,ArrayList<String> benificaryNameList,ArrayList<String> bankNameList,
			ArrayList<String> brachNameList,ArrayList<String> cityList,ArrayList<String> stateList,ArrayList<String> ifscCodeList,ArrayList<String> accNoList,
			ArrayList<String> benificaryStatusList,ArrayList<String> ifscStatusList,ArrayList<String> impsIfscList,ArrayList<String> impsNeftList,ArrayList<String> deleteStatusList,
			String userNum) {
		// Row count comes from benificaryIdList. With 3 IDs there are 3 rows, and getView asks for
		// names 0 to 2. If the name list holds only 2 entries, row 2 throws
		// IndexOutOfBoundsException.
		super(activity,R.layout.beneficiary_details,benificaryIdList);
		
		this.activity=activity;
		this.benificaryIdList=benificaryIdList;
		this.benificaryNameList=benificaryNameList;
		this.bankNameList=bankNameList;
		this.brachNameList=brachNameList;
		this.cityList=cityList;
		this.stateList=stateList;
		this.ifscCodeList=ifscCodeList;
		this.accNoList=accNoList;
		this.benificaryStatusList=benificaryStatusList;
		this.ifscStatusList=ifscStatusList;
		this.impsIfscList=impsIfscList;
		this.impsNeftList=impsNeftList;
		this.deleteStatusList=deleteStatusList;
		this.userNum=userNum;
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A non-null convertView is a recycled row that already has this layout, so inflation
		// happens only for new rows.
		if (convertView == null) {
			//LayoutInflater class used for instantiating layout xml file into its corresponding View object

			LayoutInflater inflater = (LayoutInflater)activity.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.beneficiary_details, null);

		}

		// The lookup runs for every row, recycled ones included. It relies on the
		// beneficiary_details layout containing a TextView with this id.
		TextView beneficiaryName = (TextView)convertView.findViewById(R.id.beneficiaryName);

		// Only the name at this position is shown. The text is overwritten each time, so a
		// recycled row never keeps an earlier beneficiary's name.
		beneficiaryName.setText(benificaryNameList.get(position));

		return convertView;
	}



}
