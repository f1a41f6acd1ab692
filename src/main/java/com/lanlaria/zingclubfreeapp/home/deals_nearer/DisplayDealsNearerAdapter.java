/*
 * Adapter that builds one row per position from four parallel lists: partner name, offer title,
 * price and image URL. Each row shows the price after a currency-symbol string resource and loads
 * its image through ImageDealsLoader.
 */
package com.lanlaria.zingclubfreeapp.home.deals_nearer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.home.deals_online.ImageDealsLoader;

import java.util.ArrayList;

/**
 * The row count comes from partnerList, which is passed to super; the other three lists must be at
 * least as long, or get(position) throws.
 */
public class DisplayDealsNearerAdapter extends ArrayAdapter {


    Activity activity;
    ArrayList<String> partnerList;
    ArrayList<String> titleList;
    ArrayList<String> imageList;
    ArrayList<String> priceList;
    public  ImageDealsLoader imageDealsLoader ;

    public DisplayDealsNearerAdapter(Activity activity, ArrayList<String> partnerList, ArrayList<String> titleList, ArrayList<String> imageList,ArrayList<String> priceList) {
        super(activity, R.layout.display_deals_nearer,partnerList);
        this.activity = activity;
        this.partnerList = partnerList;
        this.titleList = titleList;
        this.imageList = imageList;
        this.priceList = priceList;
        // One loader per adapter, built from the application context rather than the activity.
        imageDealsLoader = new ImageDealsLoader(activity.getApplicationContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Reuses convertView when given; a new row is inflated without a parent.
        if(convertView==null){
            LayoutInflater inflater =(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.display_deals_nearer,null);
        }else
            view = convertView;

        TextView partnerName = (TextView)view.findViewById(R.id.partner);
        TextView titleText = (TextView)view.findViewById(R.id.basicCashBack);
        ImageView iconImageView = (ImageView)view.findViewById(R.id.searched_image);
        TextView offersTextView = (TextView)view.findViewById(R.id.offerTitle);

        partnerName.setText(partnerList.get(position));
        offersTextView.setText(titleList.get(position));
        // Example: a price of "499" is shown as the symbol followed by "499".
        titleText.setText(activity.getString(R.string.IndinaRuppeeSymbol)+priceList.get(position));


        // Called on every bind, because a reused row must get the image for its new position.
        imageDealsLoader.DisplayImage(imageList.get(position), iconImageView);

        return view;
    }

}
