/*
 * Shows the user's favorite products in a list, first loaded from the local database and later
 * from the server when update() runs with a network available. Each load takes a number from
 * loadSequence on the calling thread and hands its result to the UI thread. There applyResult
 * keeps the result only if no later-started load has been applied, and setUpUI then shows the list
 * or the no-data text. Before binding, doProductChangesIfAny copies fresh product and option data
 * into matching entries of the shared current-area order list and recomputes their totals. Tapping
 * a row opens a product detail screen on the back stack.
 */
package com.hb.nif;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hb.coffee.model.Product;
import com.hb.coffee.model.ProductOption;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.adapters.FavoriteAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class FavoriteFragment extends BaseFragment implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	
	private Coffee coffee;
	private List<Product> products;
	private TextView  textNodata;
	private ListView listView;
	private FavoriteAdapter adapter;
	private View loadingLayout;
	/**
	 * Counts load starts; each load keeps the number it got so its result can later be compared
	 * with appliedSequence.
	 */
	private final AtomicInteger loadSequence = new AtomicInteger();
	/**
	 * Sequence of the last result kept by applyResult, touched only on the UI thread; it starts at
	 * 0, so the first load's result (sequence 1) passes.
	 */
	private int appliedSequence;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_favorite, container,
				false);
		// Any setup exception is only printed, so the view is still returned, possibly with some
		// fields left null.
		try {
			initComponent(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Initialisation of class modules
	 */
	private void initComponent(View view) {
		// Order matters: coffee must be set before setValues starts the database load, and
		// listView must be found before setClickEvents registers on it.
		initialSetUp();
		setReferences(view);
		setClickEvents(view);
		setValues();
	}
	/**
	 * in this method we get common coffee interface
	 */
	private void initialSetUp() {
		((HomeActivity)getActivity()).hideCart();
		// The cast on the line above assumes the host is HomeActivity; any other host throws
		// ClassCastException, which onCreateView catches.
		coffee = ((Coffee) getActivity().getApplication());
	}
	/**
	 * this method is used to initialise the view, you can add view here
	 * @param view
	 */
	private void setReferences(View view) {
		textNodata=(TextView)view.findViewById(R.id.txtNoData);
		listView = (ListView) view.findViewById(R.id.listView1);
		loadingLayout = view.findViewById(R.id.loadingLayout);		
	}
	/**
	 * this method is used to set the click event on view field
	 * @param view
	 */
	private void setClickEvents(View view) {
		view.findViewById(R.id.imgMenu).setOnClickListener(this);
		listView.setOnItemClickListener(this);			
	}
	
	private void setValues() {
		// The no-data text stays hidden until the first load decides between list and empty state.
		textNodata.setVisibility(View.GONE);		
		getDataFromDB();
	}
	/**
	 * this method is used to call the common onClick
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgMenu:
			((HomeActivity) getActivity()).getSlidingMenu().showMenu();
			break;
		default:
			break;
		}

	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Marks this screen as selected in shared application state while resumed; onPause clears
		// it.
		coffee.setSelectedFragment("Favorite");
	}
	
	
	private void setUpUI(){
		try {
			// A null or empty result takes the else branch, so the adapter is built only from a
			// non-empty list and is then reused through setData.
			if (products != null &&  products.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				textNodata.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				
				// The shared order list is updated from the new products before the list is bound.
				doProductChangesIfAny(products);
				if (adapter == null) {
					adapter = new FavoriteAdapter(FavoriteFragment.this, products,
							true, coffee);
					listView.setAdapter(adapter);
				} else {
					adapter.setData(products);
				}
			} else {
				// In the empty case the loading layout stays visible unless
				// HomeActivity.isLoadingComplete hides it below.
				listView.setVisibility(View.GONE);
				textNodata.setVisibility(View.VISIBLE);
			}
			
			if(HomeActivity.isLoadingComplete){
				loadingLayout.setVisibility(View.GONE);
			}			
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void getDataFromDB() {		
		// The number is taken before the thread starts, so ordering follows start order, not
		// finish order.
		final int sequence = loadSequence.incrementAndGet();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The result is handed to the UI thread, which keeps it only if no later load
				// has already been shown.
				final List<Product> result = coffee.getMySQLiteHelper(getActivity()).fetchFavorites(
						coffee.getAreas());
				Log.e("DB Favorite Products Count",""+result.size());
				// A detached fragment has no activity, and the result is then dropped.
				if(getActivity()!=null){
					getActivity().runOnUiThread(new Runnable() {						
						@Override
						public void run() {						
							if (applyResult(sequence, result)) setUpUI();
						}
					});
				}
			}
		}).start();	
	}
	
	public void getDataFromServer() {
		// Without an attached activity or a connection this falls back to a database load, which
		// takes its own sequence number.
		if(getActivity()!=null && CommonUtil.isNetworkConnected(getActivity())){
			final int sequence = loadSequence.incrementAndGet();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// A failing request is only printed; the list keeps whatever was shown
						// before.
						final List<Product> result = NIFServer.getFavorites(coffee,getActivity());
						Log.e("Server Favorite Products Count",""+result.size());
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (applyResult(sequence, result)) setUpUI();
								}
							});
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}else{
			getDataFromDB();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		ProductDetailFragment productDetailFragment = new ProductDetailFragment();
		Bundle bundle = new Bundle();
		// Position indexes products directly, which relies on the adapter showing products in the
		// same order; with no products the detail screen gets an empty bundle.
		if(products!=null && products.size()>0){			
			bundle.putString("areaId", products.get(position).getAreaId());
			bundle.putString("categoryId", products.get(position).getCategoryId());
			bundle.putString("categoryName", products.get(position).getCategoryName());
			bundle.putString("productId",products.get(position).getId());
		}
		productDetailFragment.setArguments(bundle);
		// The detail fragment is added on top in the container and pushed to the back stack, so
		// Back returns to this list.
		getActivity().getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).addToBackStack(FavoriteFragment.class.getSimpleName()).add(R.id.container, productDetailFragment)
				.commit();		
	}
	
	@Override
	public void update() {
		getDataFromServer();
	}

	/**
	 * Runs on the UI thread. Keeps a load result unless a later-started load was already applied.
	 */
	private boolean applyResult(int sequence, List<Product> result) {
		// Example: a database load gets 1 and a server load gets 2; if 2 is applied first,
		// appliedSequence becomes 2 and the late result for 1 is rejected.
		if (sequence < appliedSequence) return false;
		appliedSequence = sequence;
		products = result;
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();		
		coffee.setSelectedFragment("");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Matches each entry of the current-area order list against every loaded product by id,
	 * ignoring case, and overwrites the entry's price, name, VAT, daily limits, flags and option
	 * data with the loaded values.
	 */
	private void doProductChangesIfAny(List<Product> products) {
		if(coffee.getCurrentAreaOrderList()!=null){
			for (int j = 0; j < coffee.getCurrentAreaOrderList().size(); j++) {
				// Loop through server products
				if(products!=null && products.size()>0){
					for (int p = 0; p < products.size(); p++) {
						Product product = products.get(p);
						if(product!=null){
							Product storedProduct = (Product) coffee.getCurrentAreaOrderList().get(j);
							if(storedProduct.getId().equalsIgnoreCase(product.getId())){
								// so that product id found, will loop through
								// it's options
								storedProduct.setPrice(product.getPrice());
								storedProduct.setName(product.getName());
								storedProduct.setVatPercentage(product.getVatPercentage());
								// Empty or missing daily limits are stored as "0".
								String freezedProductsPerDay = "0",maxProductPerDay = "0";
								if (!TextUtils.isEmpty(product.getFreezedProductsPerDay())) {
									freezedProductsPerDay = product.getFreezedProductsPerDay();
								}
								if (!TextUtils.isEmpty(product.getMaxProductsPerDay())) {
									maxProductPerDay = product.getMaxProductsPerDay();
								}
								storedProduct.setFreezedProductsPerDay(freezedProductsPerDay);
								storedProduct.setMaxProductsPerDay(maxProductPerDay);
								storedProduct.setDeliverable(product.isDeliverable());
								storedProduct.setExpired(product.isExpired());
								// For each server option, the stored selected ids, prices and
								// names are re-read as comma-separated lists that line up by index
								// k.
								List<ProductOption> serverProductOptionList = product.getProductOptions();
								if (serverProductOptionList != null&& serverProductOptionList.size() > 0) {
									for (int l = 0; l < serverProductOptionList.size(); l++) {
										ProductOption serverProductOption = serverProductOptionList.get(l);
										String optionIDs = storedProduct.getSelectedOptions();
										String optionPrices = storedProduct.getSelectedOptionsPrices();
										String optionNames = storedProduct.getSelectedOptionNames();
										
										if (!TextUtils.isEmpty(optionIDs)) {
											String[] optionIDsArray = optionIDs.split(",");
											String[] optionPricesArray = null;
											if (optionPrices != null) optionPricesArray = optionPrices.split(",");
											String[] optionNamesArray = null;
											if (optionNames != null) optionNamesArray = optionNames.split(",");
											HashSet<String> optionIdsSet = (HashSet<String>) storedProduct.getSelectedOptionsSet();
											// dPrice sums every selected option price, not just
											// the one matching this server option, and is
											// recomputed for each server option.
											Double dPrice = 0.0;
											if (optionIDsArray != null && optionIDsArray.length > 0) {
												String selectedNewOptionIds = "",selectedNewOptionPrice = "",selectedNewOptionName = "";
												for (int k = 0; k < optionIDsArray.length;k++) {
													String id = "",price = "",name = "";
													if(optionIDsArray[k]!=null ){
														id = optionIDsArray[k];														
														selectedNewOptionIds = selectedNewOptionIds+ optionIDsArray[k] + ",";
														if(optionIdsSet!=null){
															if(optionIdsSet.contains(optionIDsArray[k])){
															}else{
																optionIdsSet.remove(optionIDsArray[k]);
															}
														}														
													}
													// A price or name is replaced only at positions
													// whose id equals the current server option; the k
													// bound guards lists shorter than the id list.
													if (optionPricesArray != null && k < optionPricesArray.length) {
														if (serverProductOption.getId().equalsIgnoreCase(id)) {
															optionPricesArray[k] = serverProductOption.getPrice();
														}
														price = optionPricesArray[k];
														if (!TextUtils.isEmpty(price)) {
															dPrice = dPrice + Double.parseDouble(price);
														}
														selectedNewOptionPrice = selectedNewOptionPrice+ optionPricesArray[k] + ",";
													}
													if (optionNamesArray != null && k < optionNamesArray.length) {
														if (serverProductOption.getId().equalsIgnoreCase(id)) {
															optionNamesArray[k] = serverProductOption.getName();
														}
														name = optionNamesArray[k];
														selectedNewOptionName = selectedNewOptionName+ optionNamesArray[k] + ",";
													}
													// Each selected option is written back to the
													// database as "Active"; missing prices or names go
													// in as empty strings.
													if(id!=null && price !=null && name!=null){
														coffee.getMySQLiteHelper(getActivity()).updateOptionData(id,price,name,"Active");
													}
												}
												// Drops the trailing comma added after the last
												// element by the loop.
												if (selectedNewOptionIds != null && selectedNewOptionIds.trim().endsWith(",")) {
													selectedNewOptionIds = selectedNewOptionIds.substring(0,selectedNewOptionIds.length() - 1);
												}
												if (selectedNewOptionPrice != null && selectedNewOptionPrice.trim().endsWith(",")) {
													selectedNewOptionPrice = selectedNewOptionPrice.substring(0,selectedNewOptionPrice.length() - 1);
												}
												if (selectedNewOptionName != null && selectedNewOptionName.trim().endsWith(",")) {
													selectedNewOptionName = selectedNewOptionName.substring(0,selectedNewOptionName.length() - 1);
												}
												storedProduct.setSelectedOptions(selectedNewOptionIds);
												storedProduct.setSelectedOptionsPrices(selectedNewOptionPrice);
												storedProduct.setSelectedOptionNames(selectedNewOptionName);
												if(optionIdsSet!=null) storedProduct.setSelectedOptionsSet(optionIdsSet);
												
												// Example: option prices "1.50,0.50", product price
												// "3.00", VAT "25" give 5.00 + 1.25 = 6.25,
												// formatted as "6.25"; Locale.US keeps the dot
												// separator. A non-numeric price throws here and
												// setUpUI catches it.
												Double dTotalPrice = dPrice	+ Double.parseDouble(storedProduct.getPrice());
												String vatPercent = product.getVatPercentage();
												if(!TextUtils.isEmpty(vatPercent)){
													double dVatPercent = Double.parseDouble(product.getVatPercentage());
													dTotalPrice = dTotalPrice+ ((dTotalPrice * dVatPercent) / 100);
												}
												String newTotalPrice = String.format(Locale.US,"%.2f", dTotalPrice);
												storedProduct.setTotalPrice(newTotalPrice);
											}
										}
										
										// Also updates name and price on the product's matching
										// option entries so the option list agrees with the
										// selected strings.
										List<ProductOption> productOptionList = storedProduct.getProductOptions();
										if (productOptionList != null && productOptionList.size() > 0) {
											for (int m = 0; m < productOptionList.size();m++) {
												ProductOption option = productOptionList.get(m);
												if (option != null && option.getId() != null&& option.getId().equalsIgnoreCase(serverProductOption.getId())) {
													option.setName(serverProductOption.getName());
													option.setPrice(serverProductOption.getPrice());
												}
											}
											storedProduct.setProductOptions(productOptionList);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs a server sync in the background, then redraws with the products already held; setUpUI
	 * does not reload them.
	 */
	private void updateData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NIFServer.syncData(coffee,getActivity(),true);										
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {								
								setUpUI();
							}
						});
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
