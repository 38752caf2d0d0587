/*
 * Shows one Document passed in the arguments under "doc": its title goes in a text view and its
 * HTML content in a WebView. initComponent hides the cart, reads the argument, finds the views,
 * wires the menu button to open the sliding menu and then fills the views. Resume clears the
 * selected fragment name, and update does nothing.
 */
package com.hb.nif;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.hb.coffee.model.Document;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;

public class DocumentFragment extends BaseFragment implements View.OnClickListener{
	 
	
	private Document document;
	private WebView webView;
	private TextView txtTitle;
	private View rootView;
 
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	// If inflation fails, the null rootView is returned; any later failure is printed and the
    	// view is returned partly set up.
    	try {
			rootView = inflater.inflate(R.layout.fragment_document, container, false);
			initComponent(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}
 
    
    private void initComponent(View rootView){
    	initialSetUp();
    	getBundleData();
    	setReferences(rootView);
    	setClickEvents();
    	setValues();
    }
    
    private void initialSetUp() {
    	((HomeActivity)getActivity()).hideCart();
	}
    
	private void getBundleData() {
		Bundle bundle = this.getArguments();
		if(bundle!=null){
			// Without the argument, document stays null and setValues throws, which onCreateView
			// catches, leaving the title and page empty.
			document = (Document) bundle.getSerializable("doc");
		}
	}
 
	private void setReferences(View rootView) {
		webView = (WebView)rootView.findViewById(R.id.webView);
		txtTitle = (TextView)rootView.findViewById(R.id.txtTitle);
	}

	private void setClickEvents() {
		rootView.findViewById(R.id.imgMenu).setOnClickListener(this);         
	}

	private void setValues() {
		txtTitle.setText(document.getTitle());
		// The content is given to loadDataWithBaseURL as HTML text declared as UTF-8, with no base URL.
		webView.loadDataWithBaseURL(null, document.getContent(), "text/html", "utf-8", null);
	}
    
	@Override
	public void onResume() {
		super.onResume();
		((Coffee)getActivity().getApplication()).setSelectedFragment("");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgMenu:
			((HomeActivity)getActivity()).getSlidingMenu().showMenu();
			break;
		 
		default:
			break;
		} 
		
	}


	@Override
	public void update() {
	}
}
