/*
 * Shows a searchable grid of online deals and opens a detail screen for the one tapped. onCreate
 * builds the grid over nameList and imageList, shows a progress dialog, registers
 * DealsOnlineLocationReceiver and starts FetchDealsOnlineList, which sends one broadcast per deal.
 * Each broadcast appends to five parallel lists at the same index and refreshes the adapter.
 * Typing in the search box rebuilds filtered copies of those lists and swaps in a new adapter and
 * click listener indexed by them. A click copies the deal's fields, plus the user number, balance
 * and member type from the launching intent, into an intent for DisplaySpecificOnlineDeals.
 */
package com.lanlaria.zingclubfreeapp.home.deals_online;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.R;

import java.util.ArrayList;

public class DealsOnline extends Activity{
	
	private GridView amountGridView;
	private DisplayDealsOnlineAdapter displayDealsOnlineAdapter;
	private Context context;
	private ProgressDialog fetchingLocationProgress;
	private DealsOnlineLocationReceiver dealsOnlineLocationReceiver;
	/**
	 * Passed to FetchDealsOnlineList as its reply action and matched by the receiver's filter.
	 */
	private final String RECEIVE_DEALS_ONLINE_LOCATION_ACTION = "com.lanlaria.zingclubfreeapp.home.deals.DisplayOnline.DealsOnlineLocationReceiver";
	private String userNum,balance,memType;
	private EditText searchFilter;

	/**
	 * idList, nameList, offersList, amountList and imageList are parallel: index i of each
	 * describes the same deal, so all five must be appended together.
	 */
	ArrayList<String> idList=new ArrayList<String>();
	ArrayList<String> nameList=new ArrayList<String>();
	ArrayList<String> offersList=new ArrayList<String>();
	ArrayList<String> amountList=new ArrayList<String>();
	ArrayList<String> imageList=new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deals_gridview);
		context=this;
		amountGridView=(GridView)findViewById(R.id.amounts_grid);
		
		searchFilter=(EditText)findViewById(R.id.search);
		searchFilterListner();
		
		
		// The adapter is given the live lists, so later appends show up after
		// notifyDataSetChanged.
		displayDealsOnlineAdapter=new DisplayDealsOnlineAdapter(this,nameList,imageList);
		
		amountGridView.setAdapter(displayDealsOnlineAdapter);
      
		System.out.println("count of listview"+amountGridView.getCount());
		
		// The extras are read before registerDealsOnlineReceiver runs, so userNum is already set
		// when it goes into the fetch request.
		try{
			userNum=getIntent().getStringExtra("userNumber");
			balance=getIntent().getStringExtra("walletBalance");
			memType=getIntent().getStringExtra("memberType");
		}catch(Exception e){}
		
		System.out.println("balance :::"+balance);
		
		
		
		
		//registering edittext for search offers
		searchFilter.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	        }
	        @Override
	        public void onTextChanged(CharSequence charsequence, int i, int j,int k) {
	        	// Matching is a case-insensitive substring test on the name; an empty string
	        	// matches every deal and so restores the full list in a new adapter.
	        	String typedString=charsequence.toString().toLowerCase();
	    		// The filtered copies keep the same parallel-index rule as the full lists, so a
	    		// position in the new grid maps to the right deal.
	    		ArrayList<String> tempnameList=new ArrayList<String>();
	    		ArrayList<String> tempimgList=new ArrayList<String>();
	    		ArrayList<String> tempIdList=new ArrayList<String>();
	    		ArrayList<String> tempAmtList=new ArrayList<String>();
	    		ArrayList<String> tempOfferList=new ArrayList<String>();
	    		for(int j1=0;j1<nameList.size();j1++){
	    			
	    			String temporaryString=nameList.get(j1).toLowerCase();
	    			if(temporaryString.contains(typedString)){
	    				tempnameList.add(nameList.get(j1));
	    				tempimgList.add(imageList.get(j1));
	    				tempIdList.add(idList.get(j1));
	    				tempAmtList.add(amountList.get(j1));
	    				tempOfferList.add(offersList.get(j1));
	    			}
	    		}
	    		
	    		// A fresh adapter over the copies replaces the current one, and the click listener
	    		// has to be replaced too because positions now index the filtered lists. Example:
	    		// with names Alpha, Beta and Gamma and the text "mm", only Gamma matches and it
	    		// sits at position 0.
	    		displayDealsOnlineAdapter=new DisplayDealsOnlineAdapter(DealsOnline.this,tempnameList,tempimgList);
				amountGridView.setAdapter(displayDealsOnlineAdapter);
			    amountGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position,
							long arg3) { 
					   
						String id=tempIdList.get(position);
						String name=tempnameList.get(position);
						String imageUrl=tempimgList.get(position);
						String offers=tempOfferList.get(position);
						String offerAmount=tempAmtList.get(position);
						
						
						System.out.println("clicked"+id+":"+name+":"+imageUrl+":"+offers+":"+offerAmount+userNum+":"+balance+":"+memType); 
						// Same extras as the unfiltered listener below, read from the filtered
						// lists.
						Intent onlineDealsIntent=new Intent(DealsOnline.this,DisplaySpecificOnlineDeals.class);
						onlineDealsIntent.putExtra("dealsId", id);
						onlineDealsIntent.putExtra("placeName", name);
						onlineDealsIntent.putExtra("imageUrl", imageUrl);
						onlineDealsIntent.putExtra("number", userNum);
						onlineDealsIntent.putExtra("walletBalance", balance);
						onlineDealsIntent.putExtra("amount", offerAmount);
						onlineDealsIntent.putExtra("offer", offers);
						onlineDealsIntent.putExtra("memberType", memType);
						startActivity(onlineDealsIntent);		
				
				
					}
				});
	        }
	        @Override
	        public void afterTextChanged(Editable editable) {
	        }
	    });
		// Shown before the fetch starts; it is dismissed by the first deal broadcast or by
		// onPause.
		fetchingLocationProgress=new ProgressDialog(context);
		fetchingLocationProgress.setMessage("Fetching deals-online please wait..");
		fetchingLocationProgress.setCanceledOnTouchOutside(false);
		fetchingLocationProgress.show();
		
		// Registering before the service starts means no deal broadcast can arrive before the
		// receiver is listening.
		registerDealsOnlineReceiver();
		
		// Default click handler over the full lists; the search box replaces it after the first
		// text change.
		amountGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) { 
			   
				// position indexes the parallel lists directly, which holds while the grid shows
				// them unfiltered.
				String id=idList.get(position);
				String name=nameList.get(position);
				String imageUrl=imageList.get(position);
				String offers=offersList.get(position);
				String offerAmount=amountList.get(position);
				
				System.out.println("clicked"+id+":"+name+":"+imageUrl+":"+offers+":"+offerAmount+userNum+":"+balance+":"+memType); 
				Intent onlineDealsIntent=new Intent(DealsOnline.this,DisplaySpecificOnlineDeals.class);
				onlineDealsIntent.putExtra("dealsId", id);
				onlineDealsIntent.putExtra("placeName", name);
				onlineDealsIntent.putExtra("imageUrl", imageUrl);
				onlineDealsIntent.putExtra("number", userNum);
				onlineDealsIntent.putExtra("walletBalance", balance);
				onlineDealsIntent.putExtra("amount", offerAmount);
				onlineDealsIntent.putExtra("offer", offers);
				onlineDealsIntent.putExtra("memberType", memType);
				
				startActivity(onlineDealsIntent);		
		
		
			}
		});
	}
	private boolean verifyAmount(String amount){
		boolean amountFlag=true;
		int amt=0,walletAmount=0;
		try{amt=Integer.parseInt(amount);}catch(Exception e){}
		try{
			walletAmount=Integer.parseInt(balance.split("\\.")[0]);
		}catch(Exception e){}
		System.out.println("wallet amount"+walletAmount+amt);
		if(amt>0){
		if(amt>walletAmount){	
			Toast.makeText(context, "Your wallet balance is low", Toast.LENGTH_SHORT).show();
			amountFlag=false;
		}
		}else{
			Toast.makeText(context, "Your wallet balance is low", Toast.LENGTH_SHORT).show();
			amountFlag=false;
		}
		return amountFlag;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		try{
		 // The dialog is not shown again on resume, so a pause ends the loading indicator even if
		 // no deal has arrived yet.
		 fetchingLocationProgress.dismiss();
		}catch(Exception exception){}
		
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
		  // unregisterReceiver throws if the receiver is not registered, so that error is ignored.
		  unregisterReceiver(dealsOnlineLocationReceiver);
		}catch (Exception receiverError){}
	}

	@Override
	public void onStop() {
		super.onStop();
		
	}
	

	//registering DealsOnlineLocationReceiver
		private void registerDealsOnlineReceiver() {
				
			    // A broadcast matches this filter only if every category it carries is listed
			    // here, so the filter includes CATEGORY_DEFAULT.
			    IntentFilter intentFilter = new IntentFilter(RECEIVE_DEALS_ONLINE_LOCATION_ACTION);
		        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		        dealsOnlineLocationReceiver = new DealsOnlineLocationReceiver();
		        registerReceiver(dealsOnlineLocationReceiver, intentFilter);
		        
		        // FetchDealsOnlineList is given the action to reply on and the user's number.
		        Intent intent=new Intent(context, FetchDealsOnlineList.class);
		        intent.putExtra("deals_online_intent_action",RECEIVE_DEALS_ONLINE_LOCATION_ACTION);
		        intent.putExtra("userNumber", userNum);
		        startService(intent);
	}

	//DealsOnlineLocationReceiver is an inner class which updates the grid with the deals broadcast by FetchDealsOnlineList
		public class DealsOnlineLocationReceiver extends BroadcastReceiver{
			/**
			 * Each broadcast carries a single deal, read from string extras.
			 */
			@Override
			public void onReceive(Context context, Intent data) {
				
				try{
					// The first deal ends the loading dialog; dismissing it again on later deals
					// has no effect.
					fetchingLocationProgress.dismiss();
				}catch(Exception e){}
				
				String id=data.getStringExtra("_id");
				String name=data.getStringExtra("name");
				String offerTxt=data.getStringExtra("offersText");
				String amount=data.getStringExtra("offerAmount");
				String imageUrl=data.getStringExtra("imgUrl");
				
				
				System.out.println("name inside receiver:"+name);
				
				// All five lists grow by one together to keep the shared index, and arrival order
				// becomes grid order.
				idList.add(id);
				nameList.add(name);
				imageList.add(imageUrl);
				offersList.add(offerTxt);
				amountList.add(amount);
				
				System.out.println("receiver c"+	offersList.size());
				
				// Tells the current adapter the data changed so the grid redraws.
				displayDealsOnlineAdapter.notifyDataSetChanged();
		
			
			}
		}
		
		
		
		//search filter listner
		private void searchFilterListner() {

			// With TYPE_NULL the box takes no typed input, so no soft keyboard opens until the box
			// is touched.
			searchFilter.setInputType(InputType.TYPE_NULL);
			  searchFilter.setOnTouchListener(new View.OnTouchListener() {
				
				      @Override
				      public boolean onTouch(View v, MotionEvent event) {
					
					    // Returning false lets the EditText still handle the touch, so it gains
					    // focus and places the cursor.
					    searchFilter.setInputType(InputType.TYPE_CLASS_TEXT);
					    return false;
				}
		});
			
		}
	
	
}
