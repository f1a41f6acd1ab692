/*
 * Shows the wallet_table layout with its title set from the "itemName" extra.
 */
package com.lanlaria.zingclubfreeapp.help;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;

public class TableList extends Activity
{

	private TextView titleTextView;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_table);
		titleTextView=(TextView)findViewById(R.id.title);
		// Any exception while reading the extra or setting the text is swallowed, which leaves the
		// layout's own title text in place.
		try{ 
		title=getIntent().getStringExtra("itemName");
		titleTextView.setText(title);
			} catch (Exception e) {
			 }
	}
}
