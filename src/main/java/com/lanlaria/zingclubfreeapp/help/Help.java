/*
 * Lists the about_us titles in a fragment and opens a detail screen for the tapped row. Row 3 goes
 * to TableList, with the matching about_name entry as its title. Every other row goes to
 * AboutContent with its row index, and that activity uses the index on its own string arrays.
 */
package com.lanlaria.zingclubfreeapp.help;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanlaria.zingclubfreeapp.R;

@SuppressLint("NewApi")
public class Help extends Fragment
{
	Context context;
	ListView lv;
	String titlearr[];
	String arrname[];

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Inflate the layout for this fragment
		context=getActivity();
		View rootView = inflater.inflate(R.layout.help, container, false);
		lv =(ListView) rootView.findViewById(R.id.listView1);
		// The visible rows come from about_us, but the title sent on for row 3 comes from
		// about_name, so the two arrays must stay in the same order.
		titlearr=getResources().getStringArray(R.array.about_us);
		arrname=getResources().getStringArray(R.array.about_name);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titlearr);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Index 3 is routed away here, so AboutContent is never opened for that row.
				// Adding or reordering about_us entries shifts which row this catches.
				if (position == 3)
				{	
						Intent i=new Intent(context,TableList.class);
						i.putExtra("itemName",arrname[3]);
						startActivity(i);
				}
				else
				{
					Intent i = new Intent(context, AboutContent.class);
					i.putExtra("itemPosition", position);
					startActivity(i);
				}

			}
		});
		return rootView;
	}
}
