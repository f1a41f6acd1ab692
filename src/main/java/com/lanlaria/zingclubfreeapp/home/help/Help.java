/*
 * Shows the titles from the about_us string array in a list, and a tap opens AboutContent with the
 * tapped row's index passed as the "itemPosition" extra.
 */
package com.lanlaria.zingclubfreeapp.home.help;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.help.AboutContent;

public class Help extends Activity{
	ListView lv;
	Context context;
	String[] titlearr;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) @Override
public void onCreate(Bundle savedInstanceState) {
	
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.help);
	context=this;
	// get the listview
    lv = (ListView) findViewById(R.id.listView1);
    // The order of this array sets the positions sent on a tap, so reordering it changes which
    // index AboutContent receives for each title.
    titlearr=getResources().getStringArray(R.array.about_us);
    // preparing list data
    
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
            android.R.layout.simple_list_item_1, titlearr);
 
    // setting list adapter
    lv.setAdapter(adapter);
    
    
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			
    		// Uses the stored activity context because inside the listener "this" refers to the
    		// anonymous listener, not the activity.
    		Intent i = new Intent(context,AboutContent.class);
    		i.putExtra("itemPosition", position);
    		startActivity(i);
			
		}
    	
    });
}
}
