/*
 * Lists MMID beneficiaries by name from parallel lists that are indexed by row position. Index i
 * of each list refers to one beneficiary. The ID list passed to ArrayAdapter fixes the row count,
 * and getView writes only the name at that index into the reused beneficiary_details row.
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

public class DisplayMMIDBeneficiaryAdapter extends ArrayAdapter{
	Activity activity;
	/**
	 * These are the caller's list objects, held by reference. Every list must match
	 * benificaryIdList entry for entry.
	 */
	private ArrayList<String> benificaryIdList,benificaryNameList,mmidList,
	mobileList,benificaryStatusList,mmIDStatusList,impsMMIDList,impsNeftList,deleteStatusList;
	private String mobileNumber;

	public DisplayMMIDBeneficiaryAdapter(Activity activity,ArrayList<String> benificaryIdList,ArrayList<String> benificaryNameList,ArrayList<String> mmidList,
			ArrayList<String> mobileList,ArrayList<String> benificaryStatusList,ArrayList<String> mmIDStatusList,ArrayList<String> impsMMIDList,ArrayList<String> impsNeftList,
			ArrayList<String> deleteStatusList,String mobileNumber) {
		// The ID list sets the number of rows. Five IDs mean getView is asked for positions 0 to
		// 4, so the name list needs at least five entries.
		super(activity,R.layout.beneficiary_details,benificaryIdList);
		
		this.activity=activity;
		this.benificaryIdList=benificaryIdList;
		this.benificaryNameList=benificaryNameList;
		this.mmidList=mmidList;
		this.mobileList=mobileList;
		this.benificaryStatusList=benificaryStatusList;
		this.mmIDStatusList=mmIDStatusList;
		this.impsMMIDList=impsMMIDList;
		this.impsNeftList=impsNeftList;
		this.deleteStatusList=deleteStatusList;
		this.mobileNumber=mobileNumber;
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Recycled rows are reused as they are, and only a null convertView causes a new
		// inflation.
		if (convertView == null) {
			//LayoutInflater class used for instantiating layout xml file into its corresponding View object

			LayoutInflater inflater = (LayoutInflater)activity.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.beneficiary_details, null);

		}

		TextView beneficiaryName = (TextView)convertView.findViewById(R.id.beneficiaryName);

		// The name is written on every call, so a recycled row shows the current beneficiary and
		// not the previous one.
		beneficiaryName.setText(benificaryNameList.get(position));

		return convertView;
	}



}
