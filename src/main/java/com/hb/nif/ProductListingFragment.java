/*
 * Shows the products of one category and area as a scrolling list of paired rows, plus a search
 * box that opens a product's detail screen. Setup reads the arguments, wires the views, then draws
 * from the local SQLite store at once and starts a background server fetch that redraws from the
 * store again. updateUI sorts the products by sequence number, groups them into ProductDuo rows
 * and posts the adapter refresh to the main thread, sharing products, productDuos and isBranded
 * under the fragment's own lock. On each resume a background thread asks the server for the area
 * status and may show an unavailable dialog.
 */
package com.hb.nif;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.hb.coffee.model.Product;
import com.hb.coffee.model.ProductDuo;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.FragmentUtils;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.adapters.ProductAdapter;
import com.hb.nif.utils.StaticUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class ProductListingFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Copied from the fragment arguments and passed on to the local query, the server calls, the
	 * adapter and the detail screen.
	 */
	private String areaId, categoryId;
	private String area;
	private String category;
	/**
	 * Sorted local products; replaced on every updateUI and also backs the search suggestions.
	 */
	private List<Product> products;
	private List<Product> newProducts;
	private ListView listView;
	private ProductAdapter adapter;
	private Coffee coffee;
	private AutoCompleteTextView edtSearch;
	public static final String TAG = ProductListingFragment.class
			.getSimpleName();
	private Handler handler;
	private TextView txtNodata;
	private View loadingLayout;
	/**
	 * Indices into productDuos of the rows that hold a branded product; only its size is handed to
	 * the adapter.
	 */
	private Set<Integer> isBranded = new HashSet<Integer>();
	private List<ProductDuo> productDuos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_product_listing,
				container, false);
		// Any setup exception is printed and swallowed, so the layout is still returned even if it
		// is only partly wired.
		try {
			initComponents(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;

	}

	/**
	 * Order matters: initialSetUp supplies coffee and handler, and setReferences must find the
	 * views before setValues fills them and starts loading.
	 */
	private void initComponents(View rootView) {

		initialSetUp();
		getBundleData();
		setReferences(rootView);
		setClickEvents(rootView);
		setValues(rootView);
	}

	private void initialSetUp() {
		coffee = (Coffee) getActivity().getApplication();
		// Created here during onCreateView on the main thread, so runnables posted to it run on
		// the main thread even when updateUI is called from a worker thread.
		handler = new Handler();
	}

	private void getBundleData() {
		Bundle bundle = getArguments();
		// Without arguments every id and name stays null, and a null categoryId is passed to the
		// local query and the server.
		if (bundle != null) {
			areaId = bundle.getString("areaId");
			categoryId = bundle.getString("categoryId");
			area = bundle.getString("area");
			category = bundle.getString("categoryName");
		}
	}

	private void setReferences(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.listView1);
		listView.setSmoothScrollbarEnabled(true);
		listView.setFastScrollEnabled(true);
		loadingLayout = rootView.findViewById(R.id.loadingLayout);
		edtSearch = (AutoCompleteTextView) rootView.findViewById(R.id.edtSearch);
		txtNodata = (TextView) rootView.findViewById(R.id.txtNoData);
	}

	private void setClickEvents(View rootView) {
		rootView.findViewById(R.id.imgSearch).setOnClickListener(this);
		rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
	}

	private void setValues(View rootView) {
		((TextView) rootView.findViewById(R.id.txtCategoryName))
				.setText(category);
		// The no-data text is set before the first load so it is ready if the local store returns
		// nothing.
		txtNodata.setText(getResources().getString(R.string.ingen_record_fundet));
		updateUI();
		getDataFromServer();
		refreshCart();
	}

	/**
	 * Synchronized because the server thread and the main thread can both run it; the lock keeps
	 * one thread from swapping products and productDuos while another groups or renders them.
	 */
	private synchronized void updateUI() {
		products = coffee.getMySQLiteHelper(getActivity()).fetchProducts(
				categoryId);
		Collections.sort(products, new Comparator<Product>() {

			@Override
			public int compare(Product lhs, Product rhs) {
				// A product with no sequence number sorts after every product that has one.
				if (lhs.getSeqNo() == null || rhs.getSeqNo() == null) {
					return lhs.getSeqNo() == null ? (rhs.getSeqNo() == null ? 0 : 1) : -1;
				}
				// Compares numerically, so "3" sorts before "10" (3 - 10 = -7), not as strings; a
				// non-numeric sequence number throws NumberFormatException out of the sort.
				return Integer.parseInt(lhs.getSeqNo())
						- Integer.parseInt(rhs.getSeqNo());
			}
		});
		arrangeProducts();
		// The worker thread must not touch views, so the visibility change and adapter refresh are
		// posted to the main-thread handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Takes the same lock as updateUI so the lists cannot be replaced while the
				// adapter is being fed.
				synchronized (ProductListingFragment.this) {
					if (products == null || products.size() == 0) {
						txtNodata.setVisibility(View.VISIBLE);
					} else {
						txtNodata.setVisibility(View.GONE);
						setNewAdapter();
					}
				}

			}
		}, 0);

	}
	
	
	private void setNewAdapter() {
		Log.e("Product listing Fragment", "setting new adapter: productDuos"
				+ productDuos.size());
		// The list adapter is built once and then given new data, so later refreshes reuse the
		// adapter already attached to the list.
		if (adapter == null) {
			adapter = new ProductAdapter(this, productDuos,
					isBranded.size(), areaId, categoryId, category);
			listView.setAdapter(adapter);
		} else {
			adapter.setAdapterData(productDuos, isBranded.size(), areaId,
					categoryId, category);
		}
		// Rebuilt every refresh so the suggestions follow the latest products list.
		setSearchAdapter();
	}

	private void getDataFromServer() {
		if (CommonUtil.isNetworkConnected(getActivity())) {
			// The network call runs off the main thread; nothing is fetched while offline.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Log.e(TAG, "getDataFromServer() getProducts");
					newProducts = NIFServer.getProducts(coffee, categoryId,
							areaId, "", getActivity());
					// newProducts is only checked for content; the redraw rereads the local store
					// instead of using it.
					if (newProducts != null && newProducts.size() > 0) {
						updateUI();
					}
				}
			}).start();
		}
	}

	private boolean matchProducts(Product nProduct, Product oProduct) {
		try {
			if ((!nProduct.isExpired() == oProduct.isExpired())
					|| (!nProduct.isDeliverable() == oProduct.isDeliverable())
					|| (!nProduct.isFavorite() == oProduct.isFavorite())
					|| ((nProduct.getAreaId() != null && oProduct.getAreaId() != null) && (!nProduct
							.getAreaId().equalsIgnoreCase(oProduct.getAreaId())))
					|| ((nProduct.getAreaName() != null && oProduct
							.getAreaName() != null) && (!nProduct.getAreaName()
							.equalsIgnoreCase(oProduct.getAreaName())))
					|| ((nProduct.getCategoryId() != null && oProduct
							.getCategoryId() != null) && (!nProduct
							.getCategoryId().equalsIgnoreCase(
									oProduct.getCategoryId())))
					|| ((nProduct.getCategoryName() != null && oProduct
							.getCategoryName() != null) && (!nProduct
							.getCategoryName().equalsIgnoreCase(
									oProduct.getCategoryName())))
					|| ((nProduct.getSeqNo() != null && oProduct.getSeqNo() != null) && (!nProduct
							.getSeqNo().equalsIgnoreCase(oProduct.getSeqNo())))
					|| ((nProduct.getImageURL() != null && oProduct
							.getImageURL() != null) && (!nProduct.getImageURL()
							.equalsIgnoreCase(oProduct.getImageURL())))
					|| ((nProduct.getId() != null && oProduct.getId() != null) && (!nProduct
							.getId().equalsIgnoreCase(oProduct.getId())))
					|| ((nProduct.getDescription() != null && oProduct
							.getDescription() != null) && (!nProduct
							.getDescription().equalsIgnoreCase(
									oProduct.getDescription())))
					|| ((nProduct.getProductTag() != null && oProduct
							.getProductTag() != null) && (!nProduct
							.getProductTag().equalsIgnoreCase(
									oProduct.getProductTag())))
					|| ((nProduct.getProductLable() != null && oProduct
							.getProductLable() != null) && (!nProduct
							.getProductLable().equalsIgnoreCase(
									oProduct.getProductLable())))
					|| ((nProduct.getPrice() != null && oProduct.getPrice() != null) && (!nProduct
							.getPrice().equalsIgnoreCase(oProduct.getPrice())))
					|| ((nProduct.getIsBranded() != null && oProduct
							.getIsBranded() != null) && (!nProduct.getIsBranded()
							.equalsIgnoreCase(oProduct.getIsBranded())))
					|| ((nProduct.getStock() != null && oProduct.getStock() != null) && (!nProduct
							.getStock().equalsIgnoreCase(oProduct.getStock())))
					|| ((nProduct.getExpireDateString() != null && oProduct
							.getExpireDateString() != null) && (!nProduct
							.getExpireDateString().equalsIgnoreCase(
									oProduct.getExpireDateString())))
					|| ((nProduct.getExpireDateOnly() != null && oProduct
							.getExpireDateOnly() != null) && (!nProduct
							.getExpireDateOnly().equalsIgnoreCase(
									oProduct.getExpireDateOnly())))
					|| ((nProduct.getExpireTimeOnly() != null && oProduct
							.getExpireTimeOnly() != null) && (!nProduct
							.getExpireTimeOnly().equalsIgnoreCase(
									oProduct.getExpireTimeOnly())))
					|| ((nProduct.getExpireDate() != null && oProduct
							.getExpireDate() != null) && (nProduct
							.getExpireDate() != oProduct.getExpireDate()))
					|| ((nProduct.getSelectedOptions() != null && oProduct
							.getSelectedOptions() != null) && (!nProduct
							.getSelectedOptions().equalsIgnoreCase(
									oProduct.getSelectedOptions())))
					|| ((nProduct.getDeliveryDateString() != null && oProduct
							.getDeliveryDateString() != null) && (!nProduct
							.getDeliveryDateString().equalsIgnoreCase(
									oProduct.getDeliveryDateString())))
					|| ((nProduct.getDeliveryTime() != null && oProduct
							.getDeliveryTime() != null) && (!nProduct
							.getDeliveryTime().trim()
							.equalsIgnoreCase(oProduct.getDeliveryTime().trim())))
					|| ((nProduct.getDeliveryDate() != null && oProduct
							.getDeliveryDate() != null) && (!nProduct
							.getDeliveryDate().trim()
							.equalsIgnoreCase(oProduct.getDeliveryDate().trim())))
					|| ((nProduct.getSelectedOptionNames() != null && oProduct
							.getSelectedOptionNames() != null) && (!nProduct
							.getSelectedOptionNames().trim()
							.equalsIgnoreCase(oProduct.getSelectedOptionNames().trim())))) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void setSearchAdapter() {
		// The fragment may already be detached when a posted refresh runs, and the adapter needs a
		// Context.
		if (getActivity() == null) {
			return;
		}
		ArrayAdapter<Product> adapter = new ArrayAdapter<Product>(
				getActivity(), R.layout.row_autoxomplete_search, products);
		edtSearch.setAdapter(adapter);
		// AutoCompleteTextView treats a threshold of zero or less as 1, so suggestions appear
		// after one typed character.
		edtSearch.setThreshold(0);

		edtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					final int postion, long id) {
				CommonUtil.hideKeyboard(edtSearch, getActivity());
				Handler handler = new Handler();
				// Posting defers navigation until after the keyboard-hiding call has been handled.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						navigateToProductDetailFragment(parent, postion);
					}
				}, 0);
			}
		});

	}

	private void navigateToProductDetailFragment(AdapterView<?> parent,
			int position) {
		// Uses the dropdown's own adapter, so the position refers to the filtered suggestion list
		// rather than to products.
		Product product = (Product) parent.getAdapter().getItem(position);
		ProductDetailFragment productDetailFragment = new ProductDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("areaId", areaId);
		bundle.putString("categoryId", categoryId);
		bundle.putString("productId", product.getId());
		bundle.putString("categoryName", category);
		productDetailFragment.setArguments(bundle);
		// add keeps this listing under the detail screen, and the back-stack entry lets Back
		// return to it with the reverse animations.
		getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.enter_from_right,
						R.anim.exit_to_left, R.anim.enter_from_left,
						R.anim.exit_to_right)
				.addToBackStack(ProductListingFragment.class.getSimpleName())
				.add(R.id.container, productDetailFragment).commit();
	}
	
	// Groups products into rows of pairs; a branded product gets a row of its own.
	private void arrangeProducts() {
		// getIsBranded must be non-null for every product, and its value is compared against "Yes"
		// ignoring case.
		ListIterator<Product> iter = products.listIterator();
		productDuos = new ArrayList<ProductDuo>();
		isBranded.clear();
		ProductDuo productDuo;
		while (iter.hasNext()) {
			boolean add = false;
			// The first product always starts a new row; later ones try to fill the first row not
			// yet marked complete.
			if (productDuos.size() > 0) {
				productDuo = getInCompleteProductDuo();
				if (productDuo == null) {
					productDuo = new ProductDuo();
					add = true;
				}
				if (productDuo.isComplete()) {
					productDuo = new ProductDuo();
					add = true;
				}
				// A row holding a branded product never takes a second product.
				if (productDuo.isContainsBranded()) {
					productDuo = new ProductDuo();
					add = true;
				}
			} else {
				productDuo = new ProductDuo();
				add = true;
			}
			Product iterProduct = iter.next();
			iterProduct.setCategoryName(category);
			// A branded product always gets a fresh row and leaves any incomplete row for the next
			// product.
			if (iterProduct.getIsBranded().equalsIgnoreCase("Yes")) {
				productDuo = new ProductDuo();
				add = true;
				productDuo.getProducts().add(iterProduct);
				productDuo.setContainsBranded(true);
				productDuo.setComplete(true);
				// Recorded before the row is appended, so it is that row's index: with two rows
				// already built, the branded row is index 2.
				isBranded.add(productDuos.size());
			} else{
				productDuo.getProducts().add(iterProduct);
			}
			if (add) {
				productDuos.add(productDuo);
			}
			Log.e("Product listing Fragment", "arranging product" + iterProduct.getName());
		}
	}

	/**
	 * Linear scan for the first row not marked complete; returns null when the list is empty or
	 * every row is complete.
	 */
	private ProductDuo getInCompleteProductDuo() {
		ProductDuo retVal = null;
		for (int i = 0; i < productDuos.size(); i++) {
			if (!productDuos.get(i).isComplete()) {
				retVal = productDuos.get(i);
				break;
			}
		}
		return retVal;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgSearch:
			// Closing the search clears its text and restores the cart badge that opening it hid;
			// INVISIBLE keeps the box's layout space.
			if (edtSearch.getVisibility() == View.VISIBLE) {
				edtSearch.setText("");
				edtSearch.setVisibility(View.INVISIBLE);
				refreshCart();
			} else {
				edtSearch.setVisibility(View.VISIBLE);
				((HomeActivity) getActivity()).hideCart();
				edtSearch.requestFocus();
				CommonUtil.showKeyboard(edtSearch, getActivity());
			}
			break;
		case R.id.imgMenu:
			((HomeActivity)getActivity()).getSlidingMenu().showMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the cart with the count of orders for the current area, or hides it when the list is
	 * null or empty.
	 */
	private void refreshCart() {
		if (coffee.getCurrentAreaOrderList() != null
				&& coffee.getCurrentAreaOrderList().size() > 0) {
			((HomeActivity) getActivity()).showCart();
			((HomeActivity) getActivity()).setCartTotal(""
					+ coffee.getCurrentAreaOrderList().size());
		} else {
			((HomeActivity) getActivity()).hideCart();
		}
	}

	@Override
	public void update() {
		Log.e(TAG, "update()");
		updateUI();
		getDataFromServer();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records this screen as the selected fragment while it is in front; onPause clears it.
		coffee.setSelectedFragment("ProductListingFragment");
		checkForAreaStatus();
	}

	private void checkForAreaStatus() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The activity is checked before the network call and again after, because the
				// fragment can be detached while the call is running.
				if(getActivity() != null && CommonUtil.isNetworkConnected(getActivity())){
					Log.e(TAG,"checkForAreaStatus() getProductsResumeStatus");
					final String statusAfterResume = NIFServer.getProductsResumeStatus(coffee, categoryId, areaId, "", getActivity());
					if(getActivity() != null){
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The status must be non-null here; anything other than "Active"
								// shows the dialog, unless one is already open.
								if(!statusAfterResume.equalsIgnoreCase("Active") && !coffee.isAreaInActiveDialogOpen()){
									StaticUtils.showAreaUnAvailableDialog(getActivity());
								}
							}
						});
					}
				}
			}
		}).start();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		coffee.setSelectedFragment("");
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
			int nextAnim) {
		Animation anim;
		// When the flag is set, an empty animation of zero duration makes the transition instant.
		if (FragmentUtils.sDisableFragmentAnimations) {
			anim = new Animation() {
			};
			anim.setDuration(0);
		} else {
			anim = super.onCreateAnimation(transit, enter, nextAnim);
		}
		return anim;
	}

}
