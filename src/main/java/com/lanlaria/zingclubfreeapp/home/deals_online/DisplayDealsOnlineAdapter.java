/*
 * Binds two parallel lists, deal names and image URLs, to grid cells inflated from the
 * deals_online layout, and hands image loading to an ImageDealsLoader. Both lists are read at the
 * same position, so imageUrlList must be at least as long as nameList, whose size alone sets
 * getCount.
 */
package com.lanlaria.zingclubfreeapp.home.deals_online;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;

import java.util.ArrayList;

public class DisplayDealsOnlineAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<String> nameList;
	private ArrayList<String> imageUrlList;
	public ImageDealsLoader imageDealsLoader;
	public DisplayDealsOnlineAdapter(Context context,ArrayList<String> nameList,ArrayList<String> imageUrls)
	{
		this.context=context;
		this.nameList=nameList;
		this.imageUrlList=imageUrls;
		// The loader receives the application context, not the context passed to the adapter.
		imageDealsLoader=new ImageDealsLoader(context.getApplicationContext());
		
	}
	@Override
	public int getCount() {
		return nameList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridView;
		// Reuses a recycled cell when one is given. The view lookups below still run on every
		// call, so each bind resets both the text and the image.
		if(convertView==null)
		{
			gridView=inflater.inflate(R.layout.deals_online, null);
		}
		else{
			gridView=convertView;
		}
			
		ImageView images=(ImageView)gridView.findViewById(R.id.image);
		
		TextView dealsName = (TextView) gridView.findViewById(R.id.dealsName);
		
		dealsName.setText(nameList.get(position));
		imageDealsLoader.DisplayImage(imageUrlList.get(position), images);
		
		System.out.println("adapter");
		
		return gridView;
	}
	
}
