/*
 * Shows the categories of one area in a grid, filled from the local database after dropping empty
 * categories and sorting by sequence number. onCreateView runs a fixed setup chain, and setValues
 * draws the grid once from the database before starting a background server fetch. When that fetch
 * returns at least one category, updateUI runs again on the UI thread and rereads the database.
 * Tapping a grid cell or a search suggestion opens a ProductListingFragment for that category.
 * Each resume checks the area's status in the background and shows a dialog when it is not
 * "Active".
 */
package com.hb.nif;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.hb.coffee.model.Area;
import com.hb.coffee.model.Category;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.FragmentUtils;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.adapters.CategoryAdapter;
import com.hb.nif.utils.Constants;
import com.hb.nif.utils.StaticUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CategoryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	public static final String TAG = CategoryFragment.class.getSimpleName();
	private GridView gridView;
	private ImageView imgCover;
	private AutoCompleteTextView edtSearch;
	private String areaId;
	private String area;
	private TextView txtTitle;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private List<Category> categories;
	private Handler handler;
	private Coffee coffee;
	private List<Category> newCategories;
	private CategoryAdapter adapter;
	private TextView txtNodata;
 
	 
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	View rootView = inflater.inflate(R.layout.fragment_category, container, false);
    	// Any setup exception is only printed, and the inflated view is still returned, possibly
    	// with listeners or data missing.
    	try {
			initComponent(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}
 
    
    /**
     * Order matters: setValues uses coffee and handler from initialSetUp, areaId and area from
     * getBundleData, and the views from setReferences, and setClickEvents needs gridView already
     * found.
     */
    private void initComponent(View rootView){
    	initialSetUp();
    	getBundleData();
    	setReferences(rootView);
    	setClickEvents(rootView);
    	setValues(rootView);
    }
    
    private void initialSetUp() {
    	pref = getActivity().getSharedPreferences("MyPref", 0);
		editor = pref.edit();
		// The Handler is created in onCreateView, so it is bound to the UI thread and the runnable
		// updateUI posts through it runs there.
		handler = new Handler();
		coffee = (Coffee)getActivity().getApplication();
	}
    
	private void getBundleData() {
		Bundle bundle = this.getArguments();
		// Without arguments, areaId and area stay null and are still used as the preference key,
		// the database filter and the title.
		if(bundle!=null){
			areaId  = bundle.getString("areaId");
			area  = bundle.getString("area");
		}
	}
 
	private void setReferences(View rootView) {
		gridView = (GridView)rootView.findViewById(R.id.gridView1);
		imgCover = (ImageView)rootView.findViewById(R.id.imgCover);
		edtSearch = (AutoCompleteTextView)rootView.findViewById(R.id.edtSearch);
		txtTitle = (TextView)rootView.findViewById(R.id.txtTitle);
		txtNodata = (TextView)rootView.findViewById(R.id.txtNoData);
	}

	private void setClickEvents(View rootView) {
		rootView.findViewById(R.id.imgMenu).setOnClickListener(this);        
		gridView.setOnItemClickListener(this);        
		rootView.findViewById(R.id.imgSearch).setOnClickListener(this);
	}

	private void setValues(View rootView) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity()); 
		// This is a per-area visit counter in the default preferences, read as 1 when absent. A
		// first visit reads 1 and stores 2; a later visit reads 2 and shuffles without writing,
		// and a stored value of 3 or more is reset to 1.
		int counter = settings.getInt(areaId, 1);
		if(counter==2) 
			shuffleCategoryImages();
		else if(counter >= 3){
			SharedPreferences.Editor editor = settings.edit(); 
			editor.putInt(areaId, 1);
			editor.commit();
		}else{
			counter++;
			SharedPreferences.Editor editor = settings.edit(); 
			editor.putInt(areaId, counter);
			editor.commit();
		}
		txtTitle.setText(area);
		refreshCart();
		updateUI();
		getDataFromServer();
	}

	/**
	 * The database shuffle runs on its own thread and nothing waits for it, so the draw that
	 * setValues starts right after may run before it finishes.
	 */
	private void shuffleCategoryImages() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				coffee.getMySQLiteHelper(getActivity()).shuffleCategoryImages(areaId);
			}
		}).start();
	}
		
	private void getDataFromServer() {
		// Offline, or with no activity attached, only the database data from updateUI is shown.
		if(getActivity()!=null && CommonUtil.isNetworkConnected(getActivity())){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The activity is checked again inside the thread because the fragment can
					// detach while the thread starts or while the server call runs.
					if(getActivity()!=null){
						newCategories = NIFServer.getCategories(areaId, coffee, getActivity());
						// The fetched list itself is never displayed; a non-empty result only
						// triggers updateUI, which reads the database again.
						if(newCategories.size() > 0 && getActivity()!=null){
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									updateUI();
								}
							});
						}
					}
				}
			}).start();
		}
	}

	private void updateUI() {
		txtTitle.setVisibility(View.VISIBLE);
		// Each call replaces the shared categories list, which the grid adapter, the search
		// adapter and onItemClick all use.
		categories = coffee.getMySQLiteHelper(getActivity()).fetchCategories(areaId);
		Log.e("Categories From DB", "" + categories.size());
		//Remove categories if count is 0		
		for (Iterator<Category> iterator = categories.iterator(); iterator.hasNext();) {
			Category category = iterator.next();
			if(category.getProductCount()!=null  && category.getProductCount().equalsIgnoreCase("0"))
				iterator.remove();
		}
		//Sort categories
		Collections.sort(categories, new Comparator<Category>() {

			@Override
			public int compare(Category lhs, Category rhs) {
				// The sequence numbers are compared as integers, so "3" against "10" gives 3 - 10
				// = -7 and "3" comes first, where text order would put "10" first.
				return Integer.parseInt(lhs.getSeqNo()) - Integer.parseInt(rhs.getSeqNo());
			} 
			
		});
		// Posting with no delay defers the drawing to a later turn of the UI message loop, and the
		// runnable reads the categories field as it is when it runs.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(categories.size() > 0){
					txtNodata.setVisibility(View.GONE);
					AQuery aQuery = new AQuery(getActivity());
					ImageOptions options = new ImageOptions();
					options.fileCache = true;
					options.memCache = false;
					options.ratio = 1;
					options.anchor = 1;
					options.targetWidth  = Constants.SCREEN_WIDTH;
					try{
						// The cover URL comes from the area at the current area number and is
						// loaded with memory cache off, file cache on, the screen width as target
						// width and no fallback resource. The callback sets the bitmap as the
						// view's background rather than its image.
						aQuery.id(imgCover).image(((Area) coffee.getAreas().get(coffee.getCurrentAreaNumber())).getImageURL(), false, true, options.targetWidth, 0, new BitmapAjaxCallback() {
							@Override
							@SuppressLint("NewApi")
							public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
								try{
									// A null or zero-width bitmap gets the placeholder cover.
									// Below API 16 the older setBackgroundDrawable is used,
									// because setBackground exists only from API 16.
									if(bm==null || bm.getWidth()<=0)
										iv.setBackgroundResource(R.drawable.no_img_cover);
									else if(Build.VERSION.SDK_INT <16)
										iv.setBackgroundDrawable(new BitmapDrawable(bm));
									else
										iv.setBackground(new BitmapDrawable(bm));
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						});
							// The adapter is created on the first draw and only given new data
							// afterwards, so the grid keeps the same adapter across refreshes.
							if(adapter==null){
								adapter = new CategoryAdapter(getActivity(), categories);
								gridView.setAdapter(adapter);
							}else
								adapter.setListData(categories);
							// The search suggestions are rebuilt on every refresh so they match
							// the filtered and sorted list.
							setSearchAdapter();
						}catch(Exception e){
							e.printStackTrace();
						}
					}else{
						// With no categories left, the no-data text replaces the grid message and
						// the title is hidden; the cover and adapters are left as they were.
						txtNodata.setVisibility(View.VISIBLE);
						txtTitle.setVisibility(View.INVISIBLE);
						txtNodata.setText(getString(R.string.ingen_record_fundet));
					}
				}
			}, 0);
	}
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgMenu:
			((HomeActivity)getActivity()).getSlidingMenu().showMenu();
			break;
		case R.id.imgSearch:
			// The search icon toggles the field: hiding it clears the text and shows the cart
			// again if it has orders, while showing it hides the cart, focuses the field and opens
			// the keyboard.
			if(edtSearch.getVisibility() == View.VISIBLE){
				edtSearch.setText("");
				edtSearch.setVisibility(View.INVISIBLE);
				refreshCart();
			}else{
				edtSearch.setVisibility(View.VISIBLE);
				((HomeActivity)getActivity()).hideCart();
				edtSearch.requestFocus();
				CommonUtil.showKeyboard(edtSearch, getActivity());
			}
			break;
		default:
			break;
		}
	}

    private void setSearchAdapter() {
		ArrayAdapter<Category> adapter = new ArrayAdapter<Category>
				(getActivity(), R.layout.row_autoxomplete_search, categories);
		edtSearch.setAdapter(adapter);
		// AutoCompleteTextView uses 1 for any threshold below 1, so suggestions start after the
		// first typed character.
		edtSearch.setThreshold(0);
		 
		edtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				CommonUtil.hideKeyboard(edtSearch, getActivity());
				// The item comes from the adapter that raised the event, not from categories,
				// because a position in the filtered suggestion list does not match the full list.
				Category category = (Category) arg0.getAdapter().getItem(position);
				startProductListingFragment(category);
			}
		});
	}

	private void startProductListingFragment(Category category) {
		if(category!=null){
			ProductListingFragment productListingFragment = new ProductListingFragment();
			Bundle bundle = new Bundle();
			bundle.putString("areaId",areaId);
			bundle.putString("area",area);
			bundle.putString("categoryId",category.getId());
			bundle.putString("categoryName",category.getName());
			productListingFragment.setArguments(bundle);
			// The product list is added on top of this fragment, not swapped in, and goes on the
			// back stack, so Back returns here with this view kept.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.enter_from_right_1, R.anim.exit_to_left_1, R.anim.enter_from_left_1, R.anim.exit_to_right_1);
			ft.addToBackStack(FavoriteFragment.class.getSimpleName());
			ft.add(R.id.container, productListingFragment).commit();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid's adapter holds this same list, so the grid position indexes it directly.
		if(categories!=null && categories.size() > 0)
			startProductListingFragment(categories.get(position));
	}
    
    private void refreshCart(){
		// The cart is shown only when the current area has orders, and this method never hides it.
		if(coffee.getCurrentAreaOrderList()!=null && coffee.getCurrentAreaOrderList().size() > 0){
			((HomeActivity)getActivity()).showCart();
			((HomeActivity)getActivity()).setCartTotal(""+coffee.getCurrentAreaOrderList().size());
		}
	}
    
    private void checkForAreaStatus() {
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(getActivity()!=null && CommonUtil.isNetworkConnected(getActivity())){
					// The status request runs off the UI thread, and the dialog is shown on the UI
					// thread only if the activity is still attached.
					final String statusAfterResume = NIFServer.getCategoriesResumeStatus(areaId, coffee, getActivity());
					if(getActivity()!=null){
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The comparison ignores case, and the dialog is skipped when an
								// area-inactive dialog is already open, so repeated resumes do not
								// stack dialogs.
								if(!statusAfterResume.equalsIgnoreCase("Active") && !coffee.isAreaInActiveDialogOpen())
									StaticUtils.showAreaUnAvailableDialog(getActivity());
							}
						});
					}
				}
			}
		}).start();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG + area, "onAttach");
	}

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		Log.i(TAG + area, "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle saved) {
		super.onActivityCreated(saved);
		Log.i(TAG + area, "onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG + area, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		coffee.setSelectedFragment(area);
		checkForAreaStatus();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG + area, "onPause");
	}

	

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG + area, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	

	@Override
	public void onSaveInstanceState(Bundle toSave) {
		super.onSaveInstanceState(toSave);
		Log.i(TAG + area, "onSaveinstanceState");
	}

	@Override
	public void update() {
		// A refresh redraws from the database at once and then asks the server for newer data.
		updateUI();
		getDataFromServer();		
	}
	
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
 
		Animation animation;
 
		// With the global flag set, an empty animation of zero duration replaces every transition,
		// so fragment changes happen at once.
		if (FragmentUtils.sDisableFragmentAnimations) {
			animation = new Animation() {
			};
			animation.setDuration(0);
		} else {
			animation = super.onCreateAnimation(transit, enter, nextAnim);
		}
 
		return animation;
	}
}
