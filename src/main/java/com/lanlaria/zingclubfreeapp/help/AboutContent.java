/*
 * Shows one about-page entry. The title and body come from the about_name and about_content string
 * arrays, at the index passed in the "itemPosition" extra.
 */
package com.lanlaria.zingclubfreeapp.help;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;

public class AboutContent extends Activity
{
	private TextView content, title;
	String[] contentArr, titleArr;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_content);
		
		content=(TextView)findViewById(R.id.content);
		title=(TextView)findViewById(R.id.title);
		// A missing extra falls back to 0. Both arrays must have an entry at this index, or the
		// lookups below throw ArrayIndexOutOfBoundsException.
		int position=getIntent().getIntExtra("itemPosition", 0);
		contentArr=getResources().getStringArray(R.array.about_content);	
		titleArr=getResources().getStringArray(R.array.about_name);
		
		title.setText(titleArr[position]);
		content.setText(contentArr[position]);
		
	}
}
