/*
 * Each public method fetches a web service reply through WSUtils and reads it as a JSON array
 * whose first element carries an integer "success" flag. It acts only when that flag is 1. The
 * appointment and product parsers copy each key that is present onto a fresh model object, so
 * absent keys leave the model's defaults. Where two keys feed the same setter, the one checked
 * later wins. Every failure is swallowed after its stack trace is printed: the list methods return
 * whatever they had built so far, often an empty list, and the release checks return false.
 */
package com.hb.coffee.server;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import com.hb.coffee.model.Appointments;
import com.hb.coffee.model.Product;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.lib.coffee.Coffee;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static parsing routines that turn web service responses into appointments and products,
 * and that report whether stock release calls succeeded.
 */
public class WSParser {

	/**
	 * Issues a GET to serviceUrl and turns the array into Appointments, one per element. On
	 * success it also persists the first element's sync_time in default SharedPreferences and
	 * pushes it to applctn. Only JSONException is caught here, so other runtime errors from
	 * WSUtils.get or the parse reach the caller.
	 */
	public static List<Appointments> getMyAppointmentsParsing(Coffee applctn, String serviceUrl,Activity activity) {
		List<Appointments> myApointments = new ArrayList<Appointments>();
		try {
			String res = WSUtils.get(serviceUrl);
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			String syncTime = sharedPreferences.getString("my_appointments_sync_time", "");
			JSONArray allAppoinments = new JSONArray(res);
			// Element 0 is both the status holder and a data row. An empty array makes
			// getJSONObject(0) throw JSONException, which is caught, and the method returns an
			// empty list.
			if(allAppoinments.getJSONObject(0).getInt("success") == 1){
				// The loop starts at 0, so the status element itself becomes an appointment, and
				// its "success" and "message" keys land on that entry.
				for (int i = 0; i < allAppoinments.length(); i++) {
					JSONObject myAppoinment = allAppoinments.getJSONObject(i);
					Appointments appoinment = new Appointments();

					if (myAppoinment.has("location_id"))
						appoinment.locationId = myAppoinment.getString("location_id");

					if (myAppoinment.has("iRoomAppointmentId"))
						appoinment.roomAppointmentId = myAppoinment.getString("iRoomAppointmentId");

					if (myAppoinment.has("seating_type"))
						appoinment.seatingType = myAppoinment.getString("seating_type");

					if (myAppoinment.has("iRoomId"))
						appoinment.roomId = myAppoinment.getString("iRoomId");

					if (myAppoinment.has("vName"))
						appoinment.name = myAppoinment.getString("vName");

					if (myAppoinment.has("vSubject"))
						appoinment.subject = myAppoinment.getString("vSubject");

					if (myAppoinment.has("vStart"))
						appoinment.start = myAppoinment.getString("vStart");

					if (myAppoinment.has("vEnd"))
						appoinment.end = myAppoinment.getString("vEnd");

					if (myAppoinment.has("created_date"))
						appoinment.createdDate = myAppoinment.getString("created_date");

					if (myAppoinment.has("meeting_duration"))
						appoinment.meatingDuration = myAppoinment.getString("meeting_duration");

					if (myAppoinment.has("owner_id"))
						appoinment.ownerId = myAppoinment.getString("owner_id");

					if (myAppoinment.has("success"))
						appoinment.success = myAppoinment.getString("success");

					if (myAppoinment.has("message"))
						appoinment.message = myAppoinment.getString("message");

					myApointments.add(appoinment);
				}
				// optString does not throw when sync_time is absent, so a reply without it still
				// returns the parsed list rather than dropping into the catch.
				String newSyncTime=allAppoinments.getJSONObject(0).optString("sync_time");
				editor.putString("my_appointments_sync_time", newSyncTime);
				// commit writes synchronously before applctn is updated, so the stored preference
				// and the in-memory sync time agree once this method returns.
				editor.commit();
				applctn.setSyncTime(newSyncTime);
			}
		} catch (JSONException e) {
			// The sync time is written only after the loop, so a JSON error partway through
			// returns the appointments parsed so far and leaves the stored sync time unchanged.
			e.printStackTrace();
		}
		return myApointments;
	}

	/**
	 * POSTs params to url and parses each returned element into a Product marked as an online-cart
	 * item. The outcome is reported through applicationContext.setSuccess as well as through the
	 * returned list.
	 */
	public static List<Product> freezeStockParsing(Coffee applicationContext, String url, List<NameValuePair> params) {
		// The flag is reset before any network work, so an empty reply, a failure flag or an
		// exception from post all leave it false.
		applicationContext.setSuccess(false);
		List<Product> exceededProducts = new ArrayList<Product>();
		String response;
		try {
	        response = WSUtils.post(url, params);
	        
	        // An empty or null reply skips parsing and yields an empty list with success false.
	        if(!TextUtils.isEmpty(response)){
	        JSONArray jsonArray = new JSONArray(response);
	        // A reply is accepted only when the first element's "success" reads as the int 1, for
	        // example 1 or "1". Any other value leaves the list empty.
	        if(jsonArray != null && jsonArray.length() > 0 && jsonArray.getJSONObject(0).getInt("success") == 1){
	        	// Success is set before the elements are parsed. An exception while reading a
	        	// later element therefore returns a partial list while the flag stays true.
	        	applicationContext.setSuccess(true);
	        	 for (int i = 0; i < jsonArray.length();i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					Product product = new Product();
					if(jo.has("totalProductAmount"))
						product.setTotalPrice(jo.getString("totalProductAmount"));
					
					if(jo.has("product_tag"))
						product.setProductTag(jo.getString("product_tag"));
					
					// vSelectedOptions is checked further down and calls the same setter, so when
					// both keys exist the plain vSelectedOptions value overwrites the ids.
					if(jo.has("vSelectedOptions_ids"))
						product.setSelectedOptions(jo.getString("vSelectedOptions_ids"));
					
					if(jo.has("area_id"))
						product.setAreaId(jo.getString("area_id"));
					
					if(jo.has("product_id"))
						product.setId(jo.getString("product_id"));
					
					if(jo.has("dtDeliveryDate"))
						product.setDeliveryDate(jo.getString("dtDeliveryDate"));
					
					// expiredDate, checked later, also calls setExpireDateString, so it replaces
					// expire_time when both are present.
					if(jo.has("expire_time"))
						product.setExpireDateString(jo.getString("expire_time"));
					
					if(jo.has("delivery_time"))
						product.setDeliveryDateString(jo.getString("delivery_time"));
					
					if(jo.has("vSelectedOptions_names"))
						product.setSelectedOptionNames(jo.getString("vSelectedOptions_names"));
					
					if(jo.has("image_url"))
						product.setImageURL(jo.getString("image_url"));
					
					if(jo.has("Is_Branded"))
						product.setIsBranded(jo.getString("Is_Branded"));
					
					if(jo.has("vSelectedOptions_prices"))
						product.setSelectedOptionsPrices(jo.getString("vSelectedOptions_prices"));
					
					if(jo.has("product_name"))
						product.setName(jo.getString("product_name"));
					
					if(jo.has("price"))
						product.setPrice(jo.getString("price"));
					
					if(jo.has("category_id"))
						product.setCategoryId(jo.getString("category_id"));
					
					if(jo.has("category_name"))
						product.setCategoryName(jo.getString("category_name"));
					
					if(jo.has("description"))
						product.setDescription(jo.getString("description").trim());
					
					if(jo.has("product_label"))
						product.setProductLable(jo.getString("product_label"));
					
					// The match ignores case but must be exact: "yes" gives true, while "Y", "1"
					// or any other text gives false.
					if(jo.has("is_fav"))
						product.setFavorite(jo.getString("is_fav").equalsIgnoreCase("Yes")? true : false);
					
					// Only the camel-case isDeliverable key is read here; is_deliverable is
					// ignored by this parser.
					if(jo.has("isDeliverable"))
						product.setDeliverable(jo.getString("isDeliverable").equalsIgnoreCase("Yes")? true : false);
					
					if(jo.has("fDiscount"))
						product.setDiscount(jo.getString("fDiscount"));
					
					if(jo.has("issue"))
						product.setIssue(jo.getString("issue"));
					
					if(jo.has("stock"))
						product.setStock(jo.getString("stock"));
					
					if(jo.has("expiredDate"))
						product.setExpireDateString(jo.getString("expiredDate"));
					
					if(jo.has("is_expired"))
						product.setExpired(jo.getString("is_expired").equalsIgnoreCase("Yes")? true : false);
					
					if(jo.has("dtDeliveryTime"))
						product.setDeliveryTime(jo.getString("dtDeliveryTime"));
					
					if(jo.has("dtExpiryDate"))
						product.setExpireDateOnly(jo.getString("dtExpiryDate"));
					
					if(jo.has("dtExpiryTime"))
						product.setExpireTimeOnly(jo.getString("dtExpiryTime"));
					
					if(jo.has("vSelectedOptions"))
						product.setSelectedOptions(jo.getString("vSelectedOptions"));
					
					if(jo.has("fAreaVat"))
						product.setVatOnArea(jo.getString("fAreaVat"));
					
					if(jo.has("vat_on_product"))
						product.setVatPercentage(jo.getString("vat_on_product"));

					if (jo.has("area_name")){
						product.setAreaName(jo.getString("area_name"));
					}

					if (jo.has("option_not_available")){
						product.setOptionNotAvailableIds(jo.getString("option_not_available"));
					}

					if (jo.has("iMaxProductsPerDay")){
						product.setMaxProductsPerDay(jo.getString("iMaxProductsPerDay"));
					}
					if (jo.has("freezed_products_per_day")){
						product.setFreezedProductsPerDay(jo.getString("freezed_products_per_day"));
					}
					if (jo.has("user_price")){
						product.setUserPrice(jo.getString("user_price"));
					}
					
					if(jo.has("user_product_payment_eDepartmentPaymentAllow"))
						product.setDepartmentPaymentAllowed(jo.getString("user_product_payment_eDepartmentPaymentAllow"));

					if(jo.has("user_product_payment_eCreditCard"))
						product.setCreditCardPaymentAllowed(jo.getString("user_product_payment_eCreditCard"));

					// This is applied unconditionally, so every product returned by this method is
					// flagged as an online-cart item, regardless of its keys.
					product.setOnlineCart(true);

					exceededProducts.add(product);
				}
	        }
		}
		} catch (Exception e) {
			// Catching Exception covers network, JSON and runtime errors alike. The caller cannot
			// tell a failure from an empty result except through the success flag.
			e.printStackTrace();
		}
		return exceededProducts;
	}

	/**
	 * POSTs params to serviceUrl and rebuilds the ordered products from the reply. It uses much
	 * the same key set as freezeStockParsing but with different override orders and defaults, and
	 * it leaves applctn and the online-cart flag untouched.
	 */
	public static List<Product> checkForChangesInOrderedProductsParsing(
			Coffee applctn, String serviceUrl,List<NameValuePair> params) {
		List<Product> products = new ArrayList<Product>();
		String response;
		try {
	        response = WSUtils.post(serviceUrl, params);
	        if(!TextUtils.isEmpty(response)){
	        	JSONArray jresult = new JSONArray(response);
	        	// The same gate as the freeze call applies: the first element must carry a success
	        	// of 1, otherwise an empty list is returned.
	        	if(jresult != null && jresult.length() > 0 && jresult.getJSONObject(0).getInt("success") == 1){
	        		 for (int i = 0; i < jresult.length();i++) {
	 					JSONObject jo = jresult.getJSONObject(i);
	 					
	 					if(jo != null){
	 						Product product = new Product();
	 						
	 						if(jo.has("product_id"))
	 							product.setId(jo.getString("product_id"));
	 						
	 						if(jo.has("product_name"))
	 							product.setName(jo.getString("product_name"));
	 						
	 						if(jo.has("image_url"))
	 							product.setImageURL(jo.getString("image_url"));
	 						
	 						// Surrounding whitespace is trimmed from descriptions in both product
	 						// parsers, so the stored text can differ from the raw reply.
	 						if(jo.has("description"))
	 							product.setDescription(jo.getString("description").trim());
	 						
	 						if(jo.has("product_tag"))
	 							product.setProductTag(jo.getString("product_tag"));
	 						
	 						if(jo.has("price"))
	 							product.setPrice(jo.getString("price"));
	 						
	 						if(jo.has("area_id"))
	 							product.setAreaId(jo.getString("area_id"));
	 						
	 						if(jo.has("dtDeliveryDate"))
	 							product.setDeliveryDate(jo.getString("dtDeliveryDate"));
	 						
	 						if(jo.has("Is_Branded"))
	 							product.setIsBranded(jo.getString("Is_Branded"));
	 						
	 						if(jo.has("product_label"))
	 							product.setProductLable(jo.getString("product_label"));
	 						
	 						if(jo.has("category_id")) 
	 							product.setCategoryId(jo.getString("category_id"));
	 						
	 						if(jo.has("category_name")) 
	 							product.setCategoryName(jo.getString("category_name"));
	 						
	 						if(jo.has("stock")) 
	 							product.setStock(jo.getString("stock"));
	 						
	 						// expire_time is checked later and feeds the same setter, so here it
	 						// wins over expiredDate, the reverse of the freeze parser.
	 						if(jo.has("expiredDate"))
	 							product.setExpireDateString(jo.getString("expiredDate"));
	 						
	 						if(jo.has("is_expired"))
	 							product.setExpired(jo.getString("is_expired").equalsIgnoreCase("Yes")? true : false);
	 						
	 						// vSelectedOptions_ids is checked later and overwrites this value, the
	 						// opposite order from freezeStockParsing.
	 						if(jo.has("vSelectedOptions")) 
	 							product.setSelectedOptions(jo.getString("vSelectedOptions"));
	 						
	 						if(jo.has("dtDeliveryTime")) 
	 							product.setDeliveryTime(jo.getString("dtDeliveryTime"));
	 						
	 						if(jo.has("delivery_time")) 
	 							product.setDeliveryDateString(jo.getString("delivery_time"));
	 						
	 						if(jo.has("area_name")) 
	 							product.setAreaName(jo.getString("area_name"));
	 						
	 						// Both spellings are accepted. isDeliverable is checked second, so it
	 						// decides the result when both keys are sent.
	 						if(jo.has("is_deliverable")) 
	 							product.setDeliverable(jo.getString("is_deliverable").equalsIgnoreCase("Yes")? true : false);
	 						
	 						if(jo.has("isDeliverable")) 
	 							product.setDeliverable(jo.getString("isDeliverable").equalsIgnoreCase("Yes")? true : false);
	 						
	 						if(jo.has("fAreaVat")) 
	 							product.setVatOnArea(jo.getString("fAreaVat"));
	 						
	 						if(jo.has("vat_on_product")) 
	 							product.setVatPercentage(jo.getString("vat_on_product"));
	 						
	 						// The default is inverted compared with the other checks: anything
	 						// except a case-insensitive "No" counts as a favorite, so "", "yes" or
	 						// "0" all give true.
	 						if(jo.has("is_fav")) 
	 							product.setFavorite(jo.getString("is_fav").toString().equalsIgnoreCase("No")? false : true);
	 						
	 						if(jo.has("vSelectedOptions_names")) 
	 							product.setSelectedOptionNames(jo.getString("vSelectedOptions_names"));
	 						
	 						if(jo.has("vSelectedOptions_prices")) 
	 							product.setSelectedOptionsPrices(jo.getString("vSelectedOptions_prices"));
	 						
	 						if(jo.has("vSelectedOptions_ids")) 
	 							product.setSelectedOptions(jo.getString("vSelectedOptions_ids"));
	 						
	 						if(jo.has("totalProductAmount")) 
	 							product.setTotalPrice(jo.getString("totalProductAmount"));
	 						
	 						if(jo.has("expire_time"))
	 							product.setExpireDateString(jo.getString("expire_time"));
	 						
	 						// location_id is mapped to the product's location only in this parser;
	 						// the freeze parser ignores the key.
	 						if(jo.has("location_id"))
	 							product.setProductLocationId(jo.getString("location_id"));

	 						if(jo.has("fDiscount"))
								product.setDiscount(jo.getString("fDiscount"));
							
							if(jo.has("issue"))
								product.setIssue(jo.getString("issue"));
							
							if(jo.has("dtExpiryDate"))
								product.setExpireDateOnly(jo.getString("dtExpiryDate"));
							
							if(jo.has("dtExpiryTime"))
								product.setExpireTimeOnly(jo.getString("dtExpiryTime"));
							
							if (jo.has("option_not_available")){
								product.setOptionNotAvailableIds(jo.getString("option_not_available"));
							}

							if (jo.has("iMaxProductsPerDay")){
								product.setMaxProductsPerDay(jo.getString("iMaxProductsPerDay"));
							}
							if (jo.has("freezed_products_per_day")){
								product.setFreezedProductsPerDay(jo.getString("freezed_products_per_day"));
							}
							if (jo.has("user_price")){
								product.setUserPrice(jo.getString("user_price"));
							}
							
							if(jo.has("user_product_payment_eDepartmentPaymentAllow"))
								product.setDepartmentPaymentAllowed(jo.getString("user_product_payment_eDepartmentPaymentAllow"));
							
							if(jo.has("user_product_payment_eCreditCard"))
								product.setCreditCardPaymentAllowed(jo.getString("user_product_payment_eCreditCard"));

	 						products.add(product);
	 					}
	        		 }
	        	}
	        }
		} catch (Exception e) {
			// As in the freeze call, any exception returns the products already added, with no
			// indication that the list is incomplete.
			e.printStackTrace();
		}
		return products;
	}
	

	/**
	 * Sends a GET and reports true only when the first element's "success" reads as the int 1. An
	 * empty reply, an empty array, another flag value or any exception gives false.
	 */
	public static boolean releaseCurrentAreaStockParsing(String url) {
		String response1;
		boolean released = false;
		try {
			response1 = WSUtils.get(url);
			
			if(!TextUtils.isEmpty(response1)){
				JSONArray jresult = new JSONArray(response1);
				
				// Only the flag is inspected; other keys and any further elements in the reply are
				// ignored.
				if(jresult != null && jresult.length() > 0 && jresult.getJSONObject(0).getInt("success") == 1){
					released = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return released;
	}

	/**
	 * Uses the same GET-and-flag check as releaseCurrentAreaStockParsing. The two differ only in
	 * the url the caller supplies.
	 */
	public static boolean releaseAreaStockParsing(String url) {
		String response1;
		boolean released = false;
		try {
			response1 = WSUtils.get(url);
			
			if(!TextUtils.isEmpty(response1)){
				JSONArray jresult = new JSONArray(response1);
				
				if(jresult != null && jresult.length() > 0 && jresult.getJSONObject(0).getInt("success") == 1){
					released = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return released;
	}

	/**
	 * Uses the same check again: true only for a first element whose "success" is 1, otherwise
	 * false, with exceptions swallowed.
	 */
	public static boolean releaseStockParsing(String url) {
		String response1;
		boolean released = false;
		try {
			response1 = WSUtils.get(url);
			
			if(!TextUtils.isEmpty(response1)){
				JSONArray jresult = new JSONArray(response1);
				
				if(jresult != null && jresult.length() > 0 && jresult.getJSONObject(0).getInt("success") == 1){
					released = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return released;
	}

}
