/*
 * Shows a user's shopping cart for one retailer at a time, and turns that cart into an order that
 * leads to the payment screen. onCreate fills a retailer spinner from one request, and picking a
 * retailer loads that retailer's cart into a list shared with the list adapter. The parsed cart
 * response, kept in a field, supplies the grand total and the data for every later upload. Leaving
 * by back or the up button sends the current counts to the server on a plain thread. Ordering
 * sends them the same way and sends the order request only after that thread ends. On success the
 * user number, wallet balance, retailer and server grand total go to the payment activity.
 */
package com.lanlaria.zingclubfreeapp.home.retial_partners.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvelio.async.AsyncDataRetrieve;
import com.alvelio.async.IAsyncListener;
import com.alvelio.async.ResponseType;
import com.alvelio.async.WebserviceParams;
import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.home.paytomerchant.EnterMerchantAmountAndPay;
import com.lanlaria.zingclubfreeapp.home.retial_partners.adapters.ShoppingCartAdapter;
import com.lanlaria.zingclubfreeapp.home.retial_partners.common.NetworkConnectionManager;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.AddItemToCartVO;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.AddToCartRetailerDetailsVO;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.OrderCartItemsVO;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.Result;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.ShoppingCartVO;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.restservicevo.AddToCartRetailerResponseVO;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.restservicevo.ShoppingCartListResponseVo;
import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.restservicevo.UpdateCartResponseVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.springframework.http.ResponseEntity;

/**
 * State is spread across fields that the callbacks fill at different times: mobileNumber and
 * walletBalance from the starting intent, the retailer lists from the first request, and
 * shoppingCartListResponseVo from the latest cart fetch.
 */
public class ShoppingCartActivity extends ActionBarActivity {
    ListView listView;
    Button orderNowBtn;
    /**
     * Read from the starting intent's "userNumber" extra and put unescaped into every request URL
     * as user_mobile_no.
     */
    private String mobileNumber;
    /**
     * Taken from the "walletBalance" extra and only passed on unchanged as "balance" to the
     * payment screen.
     */
    private String walletBalance;
    private TextView grandTotal, emptyListTV;
    /**
     * The one list instance the adapter was built with; fetches clear and refill it in place, so
     * the adapter always reads the rows currently held here.
     */
    private List<ShoppingCartVO> shoppingCartVOList;
    ShoppingCartAdapter shoppingCartAdapter;
    private Spinner retailerSpinner;
    private ArrayAdapter spinnerArrayAdapter;
    /**
     * Spinner rows: the placeholder title at index 0, then retailer names in the order of
     * addToCartRetailerDetailsList, so spinner position p maps to list index p - 1.
     */
    private List<String> retailSpinnerValues;
    /**
     * Retailers from the last retailer request; null until that reply arrives, which the spinner
     * listener checks.
     */
    private List<AddToCartRetailerDetailsVO> addToCartRetailerDetailsList;
    /**
     * Maps the spinner's selected text to its retailer for ordering; the placeholder title is a
     * key too, mapped to a newly constructed AddToCartRetailerDetailsVO.
     */
    private Map<String, AddToCartRetailerDetailsVO> retailersNameMap;
    /**
     * Parsed reply of the latest cart fetch; its result list is what updateCart sends and its
     * total is what the grand total shows. It stays null until a fetch body parses, which
     * handleOrderNow and updateCart both check.
     */
    private ShoppingCartListResponseVo shoppingCartListResponseVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_cart);
        getSupportActionBar().setTitle("Shopping Cart");
        mobileNumber = getIntent().getStringExtra("userNumber");
        walletBalance = getIntent().getStringExtra("walletBalance");
        grandTotal = (TextView) findViewById(R.id.activity_add_to_cart_grand_total);
        emptyListTV = (TextView) findViewById(R.id.activity_add_to_cart_no_data_text);
        orderNowBtn = (Button)findViewById(R.id.activity_add_to_cart_order_now_btn);
        // Orders only when the selected spinner text is a key of retailersNameMap; since the
        // placeholder is a key, tapping with no retailer chosen still reaches handleOrderNow.
        orderNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("kar", "Coming to order now");
                if(retailersNameMap.containsKey(retailerSpinner.getSelectedItem())) {
                    Log.d("kar", "Checking retailer Name success : " +retailerSpinner.getSelectedItem() );
                    handleOrderNow(retailersNameMap.get((String) retailerSpinner.getSelectedItem()));
                }
            }
        });
        // Must run before the listener is set: on its first call it finds retailerSpinner and
        // attaches its adapter, so the field would still be null on the next line otherwise.
        addToCartRetail();
        retailerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the "select retailer" placeholder
                if (addToCartRetailerDetailsList != null && (addToCartRetailerDetailsList.size() > (position - 1)) && position > 0) {
                    // With three retailers, picking position 2 fetches the cart of the retailer at
                    // list index 1; the size check keeps position - 1 inside the list.
                    fetchCartItems(addToCartRetailerDetailsList.get(position - 1).getRetailId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        listView = (ListView) findViewById(R.id.activity_add_to_cart_shopping_cart_list);
        // Always true here since the field starts null; the adapter receives this exact list plus
        // the total callback below.
        if (shoppingCartVOList == null) {
            shoppingCartVOList = new ArrayList();
            shoppingCartAdapter = new ShoppingCartAdapter(this, shoppingCartVOList, new ShoppingCartAdapter.UpdateGrandTotalProvider() {
                @Override
                public void updateGrandTotal() {
                    // Rows the adapter drops from shoppingCartVOList are dropped from the
                    // response's result list too, matched by equals, so updateCart no longer sends
                    // them. The shown total is read back from the response object, not summed
                    // here.
                    shoppingCartListResponseVo.getResult().retainAll(shoppingCartVOList);
                    Log.d("kar", "Grand Total" + shoppingCartListResponseVo.getTotalAmount());
                    grandTotal.setText(getString(R.string.rupeeSymbol)+shoppingCartListResponseVo.getTotalAmount());
                    // An emptied list forces both the stored and the shown total to zero, so
                    // handleOrderNow's total check then fails.
                    if(shoppingCartVOList != null && shoppingCartVOList.size() == 0){
                        shoppingCartListResponseVo.setTotalAmount(0.0);
                        grandTotal.setText(getString(R.string.rupeeSymbol)+" 0");
                    }
                }
            }, mobileNumber);
            listView.setAdapter(shoppingCartAdapter);
            // Built in code and set as the list's empty view; the layout's own no-data text is
            // toggled separately in fetchCartItems.
            TextView emptyTV = new TextView(this);
            emptyTV.setText("No Data Available");
            emptyTV.setGravity(Gravity.CENTER);
            listView.setEmptyView(emptyTV);

        }
    }

    /**
     * Reached from the Order Now button with the retailer found by the spinner's selected text.
     */
    private void handleOrderNow(AddToCartRetailerDetailsVO selectedRetailer) {
        Log.d("kar", "Coming to handleOrderNow : "+selectedRetailer);
        // A retailer (not the placeholder), the server total and the local list are all needed.
        // Otherwise the shown total is reset instead of ordering.
        if(selectedRetailer.getRetailId() != null && shoppingCartListResponseVo != null && shoppingCartListResponseVo.getTotalAmount() > 0 && shoppingCartVOList != null && shoppingCartVOList.size() > 0) {
            Log.d("kar", "Balance Check Success : "+shoppingCartListResponseVo.getTotalAmount());
            try{
                updateCart(true, selectedRetailer);
            } catch(Exception e){
                Log.e("kar", "Exception", e);
                Toast.makeText(this, R.string.something_went_wrong_pls_try_later, Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.d("kar", "shoppingCartVOList"+shoppingCartVOList);
            // Only the shown text is reset; the stored total is left unchanged.
            grandTotal.setText(getString(R.string.rupeeSymbol)+" 0");
            Toast.makeText(this, "No item to Order...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads one retailer's cart for this user; the spinner listener calls it each time a real
     * retailer is picked.
     */
    private void fetchCartItems(String retailId) {
        String url = "https://api.example/cart/add_to_cart_list.php?user_mobile_no=" + mobileNumber + "&retail_id=" + retailId;
        Log.d("kar", "URL FOR fetchCartItems : " + url);
        // The callback looks its reply up in the response map by this same URL string.
        final WebserviceParams params = new WebserviceParams(url);
        params.setResponseType(ResponseType.PLAIN_TEXT);
        params.setExpectedResponseClass(String.class);
        List<WebserviceParams> paramsList = new ArrayList<WebserviceParams>();
        paramsList.add(params);
        AsyncDataRetrieve asyncDataRetrieve = new AsyncDataRetrieve(this, new IAsyncListener() {
            @Override
            public void onDataRetrieve(Map<String, ResponseEntity<?>> response, boolean error) {
                try {
                    // A null map, a missing entry or an empty body does nothing, leaving the
                    // previous retailer's rows and total on screen.
                    if (response != null && response.get(url) != null && response.get(url).getBody() != null) {
                        Log.d("kar", "" + response);
                        ResponseEntity<String> responseEntity = (ResponseEntity<String>) response.get(url);
                        String responseString = (String) responseEntity.getBody();
                        // The parsed object replaces the field even when it holds no items, so
                        // later updates and orders use this retailer's data.
                        shoppingCartListResponseVo = new Gson().fromJson(responseString, ShoppingCartListResponseVo.class);
                        if (shoppingCartListResponseVo != null && shoppingCartListResponseVo.getResult() != null && shoppingCartListResponseVo.getResult().size() > 0) {
                            shoppingCartListResponseVo.prepareGrandTotalUpdate();
                            listView.setVisibility(View.VISIBLE);
                            emptyListTV.setVisibility(View.GONE);
                            // The adapter's own list is refilled in place before
                            // notifyDataSetChanged, which redraws the rows from it.
                            shoppingCartVOList.clear();
                            shoppingCartVOList.addAll(shoppingCartListResponseVo.getResult());
                            grandTotal.setText(getString(R.string.rupeeSymbol)+shoppingCartListResponseVo.getTotalAmount());
                            Log.d("kar", "res" + String.valueOf(shoppingCartListResponseVo));
                            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                        } else {
                            // An empty or missing result hides the list and shows the layout's
                            // no-data text.
                            listView.setVisibility(View.GONE);
                            emptyListTV.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Any parse or cast failure inside the callback ends in this toast.
                    Toast.makeText(ShoppingCartActivity.this, R.string.something_went_wrong_try_later, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Offline, the request is never started and only the no-internet message appears.
        if (NetworkConnectionManager.isInternet(this)) {
            asyncDataRetrieve.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paramsList);
        } else {
            NetworkConnectionManager.displayNoInternetError(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the current counts and closes at once; the update runs on its own thread and is not
     * waited for.
     */
    @Override
    public void onBackPressed() {
        updateCart(false, null);
        finish();
    }

    /**
     * The setup block runs only while retailSpinnerValues is null, adding the placeholder row;
     * each parsed reply then appends retailer names to the same list and map.
     */
    public void addToCartRetail() {
        if (null == retailSpinnerValues) {
            retailSpinnerValues = new ArrayList<String>();
            retailersNameMap = new HashMap<>();
            // The placeholder goes into both the list and the map, so spinner row 0 and the Order
            // Now lookup agree.
            retailSpinnerValues.add(getString(R.string.select_retailer_spinner_title));
            retailersNameMap.put(getString(R.string.select_retailer_spinner_title), new AddToCartRetailerDetailsVO());
            retailerSpinner = (Spinner) findViewById(R.id.retailer_spinner);
            // The adapter holds retailSpinnerValues itself, so the callback only edits that list
            // and calls notifyDataSetChanged.
            spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, retailSpinnerValues);
            retailerSpinner.setPrompt(getString(R.string.select_retailer_spinner_title));
            retailerSpinner.setAdapter(spinnerArrayAdapter);
        }
        String url = "https://api.example/cart/add_to_cart_retail.php?user_mobile_no=" + mobileNumber;
        WebserviceParams params = new WebserviceParams(url);
        Log.d("kar", "addToCartRetail url : " + url);
        params.setResponseType(ResponseType.PLAIN_TEXT);
        params.setExpectedResponseClass(String.class);
        AsyncDataRetrieve asyncDataRetrieve = new AsyncDataRetrieve(this, new IAsyncListener() {
            @Override
            public void onDataRetrieve(Map<String, ResponseEntity<?>> response, boolean error) {
                String responseString;
                Gson gson = new Gson();
                try {
                    // A missing map entry throws here and is caught below, so the spinner keeps
                    // only what it already had.
                    responseString = (String) response.get(url).getBody();
                    Log.d("ann", "responseString" + responseString);
                    if (responseString != null) {
                        AddToCartRetailerResponseVO addToCartRetailResponseVO = gson.fromJson(responseString, AddToCartRetailerResponseVO.class);
                        if (null != addToCartRetailResponseVO) {
                            addToCartRetailerDetailsList = addToCartRetailResponseVO.getResult();
                            // Names are added in list order, which keeps spinner position p tied
                            // to list index p - 1 for the selection listener.
                            for (AddToCartRetailerDetailsVO cartRetailerResponseVO : addToCartRetailerDetailsList) {
                                retailSpinnerValues.add(cartRetailerResponseVO.getRetailName());
                                retailersNameMap.put(cartRetailerResponseVO.getRetailName(), cartRetailerResponseVO);
                                Log.d("ann", "AddToCartRetailerDetailsVO" + cartRetailerResponseVO);
                            }
                        } else {
                            // When Gson gives null, for example for an empty body, even the
                            // placeholder is replaced by a single no-data row.
                            retailSpinnerValues.clear();
                            retailSpinnerValues.add("No Data Available");
                        }
                        spinnerArrayAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Failures are only logged; the user sees no message.
                    Log.d("ann", "exception" + e.getMessage());
                }
            }
        });
        List<WebserviceParams> list = new ArrayList<WebserviceParams>();
        list.add(params);
        if (NetworkConnectionManager.isInternet(this)) {
            asyncDataRetrieve.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
        } else {
            NetworkConnectionManager.displayNoInternetError(this);
        }
    }

    /**
     * Sends the whole current cart as JSON in a GET query, one entry per remaining item with its
     * count, price and sub-order id. With isOrder it then places the order for selectedRetailer,
     * which is null only on the calls where isOrder is false.
     */
    private void updateCart(boolean isOrder, AddToCartRetailerDetailsVO selectedRetailer) {
        try {
            // With no fetched cart nothing is sent, so leaving before picking a retailer makes no
            // request.
            if(shoppingCartListResponseVo != null && shoppingCartListResponseVo.getResult() != null){
                Log.d("kar", "Coming to update Cart");
                UpdateCartResponseVO updateCartResponseVO = new UpdateCartResponseVO();
                // countItems is the number of items left after any removals; with two rows left it
                // is 2 and result holds two entries.
                updateCartResponseVO.setCountItems(shoppingCartListResponseVo.getResult().size());
                updateCartResponseVO.setStatus("success");
                updateCartResponseVO.setMessage("Update Add To Cart List");
                updateCartResponseVO.setStatusCode("0");
                List<Result> results = new ArrayList<Result>();

                for (ShoppingCartVO cartVO : shoppingCartListResponseVo.getResult()) {
                    Result result = new Result();
                    result.setProductCount(cartVO.getProductCount());
                    result.setProductPrice(cartVO.getProductPrice());
                    result.setSubOrderId(cartVO.getSubOrderId());
                    results.add(result);
                }
                updateCartResponseVO.setResult(results);
                Gson gson = new Gson();
                String update_content = gson.toJson(updateCartResponseVO);
                Log.d("kar", "update_content" + update_content);
                // The JSON is URL-encoded so that its quotes and braces travel as a single query
                // value.
                String URL = "https://api.example/cart/add_to_cart_update.php?user_mobile_no=" + mobileNumber + "&update_content=" + URLEncoder.encode(update_content);
                Log.d("kar", "Update URL" + URL);
                // Stays null when offline or when tryToUpdate throws, and then the order below
                // does not wait.
                Thread update = null;
                try {
                    if (NetworkConnectionManager.isInternet(this)) {
                        update = tryToUpdate(URL);
                    } else {
                        NetworkConnectionManager.displayNoInternetError(this);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Not able to process request now. Please try later", Toast.LENGTH_LONG).show();
                }
                // The order request goes out once the update thread has finished, so the server
                // closes the order with the edited counts.
                if(isOrder){
                    // Copied into a final local so the executor's runnable can capture it.
                    final Thread pending = update;
                    // handleOrderNow passes isOrder true only after checking the retailer's id, so
                    // the id here is set.
                    final String orderURL = "https://api.example/cart/add_to_cart_order.php?user_mobile_no=" + mobileNumber + "&retail_id=" + selectedRetailer.getRetailId();
                    WebserviceParams params = new WebserviceParams(orderURL);
                    params.setExpectedResponseClass(String.class);
                    params.setResponseType(ResponseType.PLAIN_TEXT);
                    List<WebserviceParams> paramsList = new ArrayList<>();
                    paramsList.add(params);
                    AsyncDataRetrieve asyncDataRetrieve = new AsyncDataRetrieve(this, new IAsyncListener() {
                        @Override
                        public void onDataRetrieve(Map<String, ResponseEntity<?>> response, boolean error) {
                            if(response != null && response.get(orderURL) != null && response.get(orderURL).getBody() != null){
                                Log.d("kar", "Order "+response);
                                ResponseEntity<String> responseEntity = (ResponseEntity<String>) response.get(orderURL);
                                String responseString = (String) responseEntity.getBody();
                                OrderCartItemsVO orderCartItemVo = new Gson().fromJson(responseString, OrderCartItemsVO.class);
                                // Success is only a status of "true", ignoring case; any other
                                // status or a null parse shows the failure toast.
                                if (orderCartItemVo != null && orderCartItemVo.getStatus() != null && ("true").equalsIgnoreCase(orderCartItemVo.getStatus())) {
                                    Log.d("kar", "Order Success:)");
                                    // The payment amount is the grand total from the order reply,
                                    // not the total shown here, and this screen finishes so back
                                    // from payment does not return to it.
                                    Intent startIntent = new Intent(ShoppingCartActivity.this, EnterMerchantAmountAndPay.class);
                                    startIntent.putExtra("userNumber", mobileNumber);
                                    startIntent.putExtra("merchantId", orderCartItemVo.getRetailId());
                                    startIntent.putExtra("merchantName", selectedRetailer.getRetailName());
                                    startIntent.putExtra("transactionAmount", ""+orderCartItemVo.getGrandTotal());
                                    startIntent.putExtra("balance", walletBalance);
                                    startActivity(startIntent);
                                    finish();
                                }else{
                                    Toast.makeText(ShoppingCartActivity.this, "Failed to process Order", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Log.d("kar", "ADD CArt response null");
                                Toast.makeText(ShoppingCartActivity.this, "Failed to process Order", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    if (NetworkConnectionManager.isInternet(this)) {
                        // A custom executor keeps the AsyncTask call but delays the work: the
                        // task's runnable goes to the shared pool, wrapped so it first waits for
                        // the update thread.
                        asyncDataRetrieve.executeOnExecutor(new Executor() {
                            @Override
                            public void execute(final Runnable command) {
                                // The order task starts only after the cart update thread ends.
                                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                                    public void run() {
                                        try {
                                            // Joining on a pool thread keeps the main thread free
                                            // while waiting; if no update thread was started, the
                                            // order goes out at once.
                                            if (pending != null) pending.join();
                                        } catch (InterruptedException e) {
                                            // On interrupt the flag is restored and the order is
                                            // still sent, without further waiting.
                                            Thread.currentThread().interrupt();
                                        }
                                        command.run();
                                    }
                                });
                            }
                        }, paramsList);
                    } else {
                        NetworkConnectionManager.displayNoInternetError(this);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("kar", "Exception", e);
            Toast.makeText(this, R.string.something_went_wrong_pls_try_later, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The action bar's home arrow acts like back: counts are sent without waiting and the screen
     * closes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                updateCart(false, null);
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Runs one GET on a new, already started thread and returns it so updateCart can join on it;
     * results are reported by log or toast from that thread and never thrown to the caller.
     */
    public Thread tryToUpdate(final String url) throws IOException {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    HttpParams httpParams = new BasicHttpParams();
                    // Both connecting and each read wait at most 10 seconds before the request
                    // fails into the catch below.
                    int TIMEOUT_MILLISEC = 10000;  // = 10 seconds
                    HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
                    HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
                    HttpClient client = new DefaultHttpClient(httpParams);
                    HttpGet request = new HttpGet(url);
                    HttpResponse response = client.execute(request);
                    String result = null;
                    if (null != response) {
                        InputStream is = response.getEntity().getContent(); //Get the data in the entity
                        StringBuilder sb = new StringBuilder();
                        try {
                            // The body is read as ISO-8859-1 through an 8-character buffer, line
                            // by line, with a newline put back after each line; the stream is
                            // closed in finally even if reading fails.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + "\n");
                                System.out.println("response line:" + line);
                            }
                        } finally {
                            is.close();
                        }
                        result = sb.toString();
                        System.out.println("result has been generated:" + result);
                        Gson gson = new Gson();
                        AddItemToCartVO addItemToCartVO = new Gson().fromJson(result, AddItemToCartVO.class);
                        // Only a status of "true", ignoring case, counts as updated; any other
                        // status gives a failure toast, and a body Gson cannot parse reaches the
                        // catch with the same toast.
                        if (addItemToCartVO != null && addItemToCartVO.getStatus() != null && ("true").equalsIgnoreCase(addItemToCartVO.getStatus())) {
                            Log.d("kar", "Added to cart from cart :)");
                            // UI work is posted with runOnUiThread because this code runs on the
                            // worker thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Log.d("kar", "Cart Updated");
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(ShoppingCartActivity.this, "Failed to update cart", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }else{
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Log.d("kar", "ADD CArt response null");
                                Toast.makeText(ShoppingCartActivity.this, "Failed to update cart", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Timeouts, I/O errors and parse failures all end here with the same failure
                    // toast.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ShoppingCartActivity.this, "Failed to update cart", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        t.start();
        return t;
    }
}
