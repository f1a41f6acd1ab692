/*
 * Binds a list of cart entries to rows that show product image, name, unit price, quantity and
 * subtotal, with a header on the first row. Each row's delete icon sends a removal request for
 * that entry's sub-order id. On a "true" status in the JSON reply, the row slides out and the
 * entry is then dropped from the shared list. Tapping the quantity opens a numeric dialog that
 * writes the new count into the entry. After either change the entry's refreshGrandTotal is
 * called, the host is told through UpdateGrandTotalProvider, and the list is redrawn.
 */
package com.lanlaria.zingclubfreeapp.home.retial_partners.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvelio.async.AsyncDataRetrieve;
import com.alvelio.async.IAsyncListener;
import com.alvelio.async.ResponseType;
import com.alvelio.async.WebserviceParams;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.home.retial_partners.common.NetworkConnectionManager;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.RemoveFromCartVO;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.ShoppingCartVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.http.ResponseEntity;

public class ShoppingCartAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * Held as given, not copied, so the removals and count changes made here show in the caller's
     * list, and getCount always reads its current size.
     */
    private List<ShoppingCartVO> shoppingCartVOList;
    /**
     * Host callback run after every removal and every dialog quantity change, so totals shown
     * outside the list stay in step.
     */
    private UpdateGrandTotalProvider updateGrandTotalProvider;
    /**
     * Sent as the user_mobile_no query value on each removal request.
     */
    private String mobileNumber;

    public ShoppingCartAdapter(final Context mContext, List<ShoppingCartVO>  shoppingCartList, UpdateGrandTotalProvider updateGrandTotalProvider, String mobileNumber) {
        this.mContext = mContext;
        this.shoppingCartVOList = shoppingCartList;
        this.updateGrandTotalProvider = updateGrandTotalProvider;
        this.mobileNumber = mobileNumber;
    }

    @Override
    public int getCount() {
        return shoppingCartVOList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the cart entry, so callers must index
        // the list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when a row above is removed, so they are declared
        // unstable.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row inflates the layout, caches its views in a holder and wires the delete
        // listener once. A recycled row reuses that holder and only retags the delete icon with
        // its new position.
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.add_to_cart_list_item, null);
            holder = new ViewHolder();
            holder.productImageIV = (ImageView) convertView.findViewById(R.id.product_image_add_to_cart_list_item);
            holder.productNameTV = (TextView) convertView.findViewById(R.id.product_name_add_to_cart_list_item);
            holder.quantityET = (TextView) convertView.findViewById(R.id.product_qty_add_to_cart_list_item);
            holder.priceTV = (TextView) convertView.findViewById(R.id.product_price_add_to_cart_list_item);
            holder.subTotalTV = (TextView) convertView.findViewById(R.id.product_sub_total_add_to_cart_list_item);
            holder.deleteBtnIV = (ImageView) convertView.findViewById(R.id.product_delete_iv_add_to_cart_list_item);
            // The click reads the position from this tag, not from the enclosing parameter, so a
            // recycled row deletes the entry it currently shows.
            holder.deleteBtnIV.setTag(position);
            // Captured for the removal callback; its itemLayout is filled in below, before any
            // click can run, and is the view the slide-out animation plays on.
            final ViewHolder itemHolder = holder;

            holder.deleteBtnIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int position = (int) view.getTag();
                    Log.d("kar", "Position" + position);
                    // A tag can be left pointing past the end after removals shrink the list; this
                    // check avoids an out-of-range get and shows a toast instead.
                    if(shoppingCartVOList.size()>position) {
                        Log.d("kar","Position<shopListSize"+position);
                        // Kept so the delayed removal drops this object from the list instead of
                        // whatever entry sits at the index by then.
                        final ShoppingCartVO removedVO = shoppingCartVOList.get(position);
                        final String url = "https://shop.example/icashcard/add_to_cart_remove.php?user_mobile_no=" + mobileNumber +
                                "&sub_order_id=" + shoppingCartVOList.get(position).getSubOrderId();

                        // One plain-text request; its result comes back in a map keyed by the same
                        // url string, which is why the callback looks up url.
                        WebserviceParams params = new WebserviceParams(url);
                        params.setExpectedResponseClass(String.class);
                        params.setResponseType(ResponseType.PLAIN_TEXT);

                        List<WebserviceParams> paramsList = new ArrayList<>();
                        paramsList.add(params);

                        AsyncDataRetrieve asyncDataRetrieve = new AsyncDataRetrieve(mContext, new IAsyncListener() {
                            @Override
                            public void onDataRetrieve(Map<String, ResponseEntity<?>> map, boolean b) {
                                // A missing map, map entry or body is treated as a failure and
                                // only shows a toast; the list is left unchanged.
                                if (map != null && map.get(url) != null && map.get(url).getBody() != null) {
                                    Log.d("kar", "" + map);
                                    ResponseEntity<String> responseEntity = (ResponseEntity<String>)map.get(url);
                                    String response = responseEntity.getBody();
                                    // The body is parsed as JSON; only a status equal to "true",
                                    // ignoring case, counts as success.
                                    RemoveFromCartVO removeFromCartVO = new Gson().fromJson(response, RemoveFromCartVO.class);

                                    if(removeFromCartVO!= null && removeFromCartVO.getStatus() != null &&
                                            "true".equalsIgnoreCase(removeFromCartVO.getStatus())) {
                                        Log.d("kar", "Removed from cart :)");
                                        Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right);
                                        // The same 500 ms is used as the delay below, so the entry
                                        // leaves the list only after the row has finished sliding
                                        // out.
                                        anim.setDuration(500);
                                        itemHolder.itemLayout.startAnimation(anim);

                                        // remove the item once the slide-out animation has finished
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ShoppingCartVO shoppingCartVO = removedVO;
                                                shoppingCartVOList.remove(shoppingCartVO);
                                                Log.d("kar", "shoppingCartVOList after delete" + String.valueOf(shoppingCartVOList));
                                                // Called on the removed entry after it has left the
                                                // list; then the host updates its total and the rows
                                                // rebind from the shorter list.
                                                shoppingCartVO.refreshGrandTotal();

                                                if(shoppingCartVOList.size() == 0) {
                                                    shoppingCartVOList.clear();
                                                }

                                                updateGrandTotalProvider.updateGrandTotal();
                                                notifyDataSetChanged();
                                            }
                                        }, anim.getDuration());

                                    } else {
                                        Toast.makeText(mContext, "Failed to remove from cart", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Log.d("kar", "Remove response null");
                                    Toast.makeText(mContext, "Failed to remove from cart", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        // The request runs on the shared thread-pool executor only when a
                        // connection is found; otherwise an error is shown and nothing is sent or
                        // removed.
                        if (NetworkConnectionManager.isInternet(mContext)) {
                            asyncDataRetrieve.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paramsList);
                        } else {
                            NetworkConnectionManager.displayNoInternetError(mContext);
                        }
                    } else {
                        Toast.makeText(mContext, "Error in removing from cart", Toast.LENGTH_LONG).show();
                    }
                }
            });

            holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.add_to_cart_list_item_header);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.add_to_cart_list_item_contents);
            convertView.setTag(holder);

            // Header visibility is set only when a row is created. Because position 0 has its own
            // view type, a recycled row for position 0 always comes from an earlier position-0
            // row, and other positions never get a header row.
            displayHeaderForFirstItem(position, holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.deleteBtnIV.setTag(position);
        }

        // Runs for new and recycled rows alike, so each bind refreshes the image, texts and the
        // quantity listener for the current position.
        populateViewItems(position, holder);
        return convertView;
    }

    private void populateViewItems(final int position, ViewHolder holder) {
        // Skips binding when the position is beyond the list, leaving whatever the row showed
        // before.
        if(shoppingCartVOList != null && shoppingCartVOList.size() > position) {
            // Initialises the global loader from the application context on every bind before the
            // singleton is used below.
            initUniversalImageLoader();

            // Options passed per call take the place of the defaults set in
            // initUniversalImageLoader, so rows use this placeholder and no fade-in.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .resetViewBeforeLoading(true)
                    .showImageForEmptyUri(R.drawable.zingclubfirstscreen)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnFail(R.drawable.zingclubfirstscreen)
                    .showImageOnLoading(R.drawable.zingclubfirstscreen).build();

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(shoppingCartVOList.get(position).getProductImage(), holder.productImageIV, options);

            holder.productNameTV.setText((shoppingCartVOList.get(position).getProductName()));
            holder.priceTV.setText(mContext.getString(R.string.rupeeSymbol) + shoppingCartVOList.get(position).getProductPrice());
            holder.quantityET.setText("" + shoppingCartVOList.get(position).getProductCount());

            // A fresh listener each bind captures the current position and replaces the one set by
            // any earlier bind of this recycled row.
            holder.quantityET.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final EditText input = new EditText(mContext);
                    // Only unsigned digits are accepted. Empty text becomes 0, and a value
                    // outside int range is ignored.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);

                    new AlertDialog.Builder(mContext)
                            .setTitle("Enter Count")
                            .setView(input)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Editable value = input.getText();
                                    if (value != null) {
                                        Log.d("kar", "calling refresh view");
                                        String text = value.toString();
                                        // Example: an empty entry becomes "0", parses to 0 and
                                        // sets the count to 0, so the entry stays in the cart
                                        // instead of being removed.
                                        if("".equalsIgnoreCase(text)) {
                                            text = "0";
                                        }
                                        int qty;
                                        try {
                                            qty = Integer.parseInt(text);
                                        } catch (NumberFormatException e) {
                                            return;
                                        }
                                        if (qty < 0) {
                                            return;
                                        }
                                        // Updates the entry at the captured position, refreshes
                                        // its totals, tells the host, and redraws, which rebinds
                                        // the subtotal text below.
                                        shoppingCartVOList.get(position).setProductCount(qty);
                                        shoppingCartVOList.get(position).refreshGrandTotal();
                                        updateGrandTotalProvider.updateGrandTotal();
                                        notifyDataSetChanged();
                                    }
                                }
                            }).show();

                }
            });

            // Shows whatever subtotal the entry reports, prefixed by the rupee symbol string
            // resource.
            holder.subTotalTV.setText(mContext.getString(R.string.rupeeSymbol) + shoppingCartVOList.get(position).getProductSubTotal());
        }
    }

    private void displayHeaderForFirstItem(int position, ViewHolder holder) {
        if(position == 0) {
            // Only the row created for position 0 shows the header; every other new row hides it.
            holder.headerLayout.setVisibility(View.VISIBLE);
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Puts position 0 in its own view type so its header row is recycled only for position 0.
        if(position == 0 ) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two distinct values, 0 and 1, returned by getItemViewType.
        return 2;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when the list has no entries.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Caches a row's views after one round of findViewById calls; stored as the row's tag and read
     * back on recycle. quantityET is a TextView here and opens the count dialog when tapped.
     */
    class ViewHolder {
        ImageView productImageIV;
        TextView productNameTV;
        TextView quantityET;
        TextView priceTV;
        TextView subTotalTV;
        ImageView deleteBtnIV;
        LinearLayout headerLayout;
        LinearLayout itemLayout;
    }

    private void initUniversalImageLoader() {

        // Defaults for display calls that pass no options: fade in over 300 ms and a different
        // placeholder drawable.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300))
                .showImageForEmptyUri(R.drawable.zingclub)
                .showImageOnFail(R.drawable.zingclub)
                .showImageOnLoading(R.drawable.zingclub).build();

        // Built from the application context rather than mContext.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                mContext.getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .discCacheSize(200 * 1024 * 1024).build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Writes typed text as the quantity of the entry at the given position and redraws through the
     * given adapter; unlike the dialog path it neither refreshes totals nor calls the host.
     */
    public class ShoppingCartTextWatcher implements TextWatcher {

        private EditText editText;
        private TextView subTotalTV;
        private int position;
        private BaseAdapter baseAdapter;

        public ShoppingCartTextWatcher(EditText editText, TextView subTotalTV, int position, BaseAdapter baseAdapter) {
            this.editText = editText;
            this.subTotalTV = subTotalTV;
            this.position = position;
            this.baseAdapter = baseAdapter;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.d("kar", "start : " + start + " before : " + before + " count : " + count);
            // A change replacing exactly one character with one is skipped. Example: typing "2"
            // over a selected "1" gives before 1, count 1 and no refresh, while adding a digit
            // (before 0, count 1) or deleting one (before 1, count 0) refreshes.
            if(before == 1 && count == 1) {
                Log.d("kar", "not calling refresh view");
            } else {
                Log.d("kar", "calling refresh view");
                String text = charSequence.toString();
                // Empty text counts as a quantity of 0.
                if("".equalsIgnoreCase(text)) {
                    text = "0";
                }
                int qty = Integer.parseInt(text);
                shoppingCartVOList.get(position).setProductCount(qty);
                // Redraws through the adapter passed in rather than this one.
                baseAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Implemented by the host and called after each removal and each dialog quantity change, so it
     * can refresh the cart's grand total.
     */
    public interface UpdateGrandTotalProvider {
        void updateGrandTotal();
    }
}
