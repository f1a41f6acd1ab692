/*
 * Feeds the amount grid with one cell per string in the given array, showing the rupee symbol
 * resource followed by the amount. Recycled views are reused when the grid supplies them.
 */
package com.lanlaria.zingclubfreeapp.userhomepage.addtowallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlaria.zingclubfreeapp.R;

public class AddToWalletUIAdapter extends BaseAdapter {

	private Context context;
	private final String[] amounts;

	public AddToWalletUIAdapter(Context mContext, String[] amounts) {
		this.context = mContext;
		this.amounts = amounts;
	}

	@Override
	public int getCount() {

		return amounts.length;
	}

	/**
	 * The grid click handler reads amounts by position from its own array, so getItem and
	 * getItemId return placeholders.
	 */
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

		View gridView = convertView;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new cell is inflated only when there is no recycled view to reuse.
		if (convertView == null) {

			gridView = inflater.inflate(R.layout.support_wallet_loading, null);
		}

		TextView amountTextView = (TextView) gridView.findViewById(R.id.amount);
		amountTextView.setText(context.getString(R.string.IndinaRuppeeSymbol) +
                amounts[position]);

		System.out.println("adapter");

		return gridView;
	}

}
