/*
 * Fetches one product's detail from a URL, reads the first element of the returned JSON array into
 * a Product, and mirrors that product and its options into the local SQLite store reached through
 * Coffee. Control runs in this order: the HTTP get through WSUtils, the server message, the
 * success check, the flat fields, then the nested categories, shift_time, pickuptime and
 * product_options arrays. Stored options for the product id are deleted and then re-inserted one
 * by one, the product row is inserted, and the element's sync_time is saved in the default shared
 * preferences. Any exception is printed and stops the work, and whatever product exists at that
 * point is returned.
 */
package com.hb.coffee.server;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import com.hb.coffee.model.CategoryShiftType;
import com.hb.coffee.model.PickUpTime;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.ProductOption;
import com.hb.coffee.model.ProductOptionDB;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.Coffee;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only a static method, so it is never instantiated.
 */
public class WSParser
{

	/**
	 * Returns null when the response is empty, the array is empty, success is not 1, or an
	 * exception is thrown before the Product is created. After creation, a later exception returns
	 * the partly filled product with the later database and preference writes skipped. The request
	 * and every database write run in order on the calling thread, because WSUtils.get hands back
	 * the body as a String.
	 */
	public static Product getProductParsing(Coffee coffee,Activity activity,String url)
	{
		Product product = null;
		
		try
		{
			Log.e("Product listing called", "getProduct method from product detail fragment");
			String response = WSUtils.get(url);
			
			if (!TextUtils.isEmpty(response))
			{
				// If the body is not a JSON array, the constructor throws JSONException, which the
				// catch below absorbs, and null is returned.
				JSONArray jsonArrayProducts = new JSONArray(response);
				if (jsonArrayProducts != null && jsonArrayProducts.length() > 0)
				{
					// The message is stored before success is checked, so Coffee gets the server's
					// text on failure too. A missing "message" key throws and aborts the parse.
					coffee.setMessage(jsonArrayProducts.getJSONObject(0).getString("message"));
					// org.json's getInt also accepts numeric strings, so both 1 and "1" pass this
					// check.
					if (jsonArrayProducts.getJSONObject(0).getInt("success") == 1)
					{
						// From here on, the returned value is never null, even if parsing later
						// fails.
						product = new Product() ;
						JSONObject jObj = jsonArrayProducts.getJSONObject(0);

					
						if (jObj != null)
						{
							// Each key is optional. An absent key leaves the Product's default,
							// and getString turns numbers into their text form.
							if (jObj.has("iSeqNo"))
							{
								product.setSeqNo(jObj.getString("iSeqNo"));
							}
							
							if (jObj.has("product_id"))
							{
								product.setId(jObj.getString("product_id"));
							}
							
							if (jObj.has("product_name"))
							{
								product.setName(jObj.getString("product_name"));
							}
							
							if (jObj.has("image_url"))
							{
								product.setImageURL(jObj.getString("image_url"));
							}
							
							if (jObj.has("description"))
							{
								// Only the description is trimmed; every other string is kept
								// exactly as sent.
								product.setDescription(jObj.getString("description").trim());
							}
		
							if (jObj.has("product_tag"))
							{
								product.setProductTag(jObj.getString("product_tag"));
							}
							
							if (jObj.has("price"))
							{
								product.setPrice(jObj.getString("price"));
							}
							
							if (jObj.has("vSelectedOptions"))
							{
								product.setSelectedOptions(jObj.getString("vSelectedOptions"));
							}
							
							
							if (jObj.has("area_id"))
							{
								product.setAreaId(jObj.getString("area_id"));
							}
							
							
							if (jObj.has("dtDeliveryDate"))
							{
								product.setDeliveryDate(jObj.getString("dtDeliveryDate"));
							}
							
							if (jObj.has("delivery_time"))
							{
								// The delivery_time text goes to the date-string setter. The
								// separate dtDeliveryDate and dtDeliveryTime keys fill the date
								// and time fields.
								product.setDeliveryDateString(jObj.getString("delivery_time"));
							}
							
							if (jObj.has("dtDeliveryTime"))
							{
								product.setDeliveryTime(jObj.getString("dtDeliveryTime"));
							}
							
							if (jObj.has("Is_Branded"))
							{
								product.setIsBranded(jObj.getString("Is_Branded"));
							}
							
							if (jObj.has("dtDeliveryTime"))
							{
								product.setDeliveryTime(jObj.getString("dtDeliveryTime"));
							}
							
							if (jObj.has("is_fav"))
							{
								// Only a case-insensitive "Yes" gives true, so "yes" counts while
								// "No", "1" or "true" all give false.
								product.setFavorite(jObj.getString("is_fav").equalsIgnoreCase("Yes"));
							}
						
							if (jObj.has("is_deliverable"))
							{
								product.setDeliverable(jObj.getString("is_deliverable").equalsIgnoreCase("Yes"));
							}
							
							if (jObj.has("product_label"))
							{
								product.setProductLable(jObj.getString("product_label"));
							}
							
							if (jObj.has("products_category"))
							{
								product.setCategoryId(jObj.getString("products_category"));
							}
							
							// This runs after products_category, so when both keys are present,
							// category_id decides the category id.
							if (jObj.has("category_id"))
							{
								product.setCategoryId(jObj.getString("category_id"));
							}
							if (jObj.has("category_name"))
							{
								product.setCategoryName(jObj.getString("category_name"));
							}
							
							if (jObj.has("area_id"))
							{
								product.setAreaId(jObj.getString("area_id"));
							}
							
							if (jObj.has("area_name"))
							{
								product.setAreaName(jObj.getString("area_name"));
							}
							
							if (jObj.has("product_stock"))
							{
								product.setStock(jObj.getString("product_stock"));
							}
							
							if (jObj.has("expire_date"))
							{
								product.setExpireDateString(jObj.getString("expire_date"));
							}
							
							if(jObj.has("dtExpiryDate"))
							{
								product.setExpireDateOnly(jObj.getString("dtExpiryDate"));
							}
							
							if(jObj.has("dtExpiryTime"))
							{
								product.setExpireTimeOnly(jObj.getString("dtExpiryTime"));
							}
							
							if (jObj.has("is_expired"))
							{
								product.setExpired(jObj.getString("is_expired").equalsIgnoreCase("Yes"));
							}
							
							if (jObj.has("is_deliverable"))
							{
								product.setDeliverable(jObj.getString("is_deliverable").equalsIgnoreCase("Yes"));
							}
							
							if (jObj.has("fAreaVat"))
							{
								product.setVatOnArea(jObj.getString("fAreaVat"));
							}
							
							if (jObj.has("vat_on_product"))
							{
								product.setVatPercentage(jObj.getString("vat_on_product"));
							}
							
							if (jObj.has("iMaxProductsPerDay"))
							{
								product.setMaxProductsPerDay(jObj.getString("iMaxProductsPerDay"));
							}
							
							if (jObj.has("freezed_products_per_day"))
							{
								product.setFreezedProductsPerDay(jObj.getString("freezed_products_per_day"));
							}
								
							if (jObj.has("user_price"))
							{
								
								// user_price is stored apart from price, and neither value is
								// changed here.
								product.setUserPrice(jObj.getString("user_price"));
							}
							
							//Food categories Types--> breakfast , lunch or take away
							if (jObj.has("categories"))
							{
								
								// Only the first entry of categories is read. optString gives ""
								// for a missing flag, so each shift type gets a string, never
								// null.
								JSONArray jArrayCategoriesShiftType= jObj.optJSONArray("categories");
								
								if(jArrayCategoriesShiftType!=null && jArrayCategoriesShiftType.length()>0)
								{
									
									JSONObject jObjShiftType = jArrayCategoriesShiftType.optJSONObject(0);
									
									if(jObjShiftType!=null)
									{
										
										product.setIsBreakfastCategoryType(jObjShiftType.optString("is_breakfast"));	
										product.setIsLunchCategoryType(jObjShiftType.optString("is_lunch"));	
										product.setIsTakeAwayCategoryType(jObjShiftType.optString("is_takeaway"));	
									}
									
								}
								
							}
							
							//Food categories Types list with shift details like shift open time , shift close time
							if(jObj.has("shift_time"))
							{
								
								JSONArray jArrayCategoriesShifts=jObj.optJSONArray("shift_time");
								
								if(jArrayCategoriesShifts!=null && jArrayCategoriesShifts.length()>0)
								{
									List<CategoryShiftType> categoryShiftsList = new ArrayList<CategoryShiftType>();
									
									// A non-object element makes getJSONObject throw, which ends
									// the whole parse and returns the partial product.
									for(int l=0;l<jArrayCategoriesShifts.length();l++)
									{
										
										CategoryShiftType categoryShift = new CategoryShiftType();
										
										JSONObject categoryShiftObject = jArrayCategoriesShifts.getJSONObject(l);
										
										if(categoryShiftObject!=null)
										{
											
											categoryShift.setShiftType(categoryShiftObject.optString("shift"));
											categoryShift.setShiftOpen(categoryShiftObject.optString("shift_open"));
											categoryShift.setShiftClose(categoryShiftObject.optString("shift_close"));
											
											categoryShiftsList.add(categoryShift);
										}
										
									}
									
									// The shift list is set only when the array has entries, so an
									// empty or absent array leaves the product's shift list
									// untouched.
									product.setProductCategoryShifts(categoryShiftsList);
									
								}
								
							}
							
							// The next two lines call the same setters again. Each
							// user_product_payment value replaces the one set here, and optString
							// yields "" when that key is absent. For example, is_company_payment
							// "Yes" with no user_product key leaves the department flag as "".
							product.setDepartmentPaymentAllowed(jObj.optString("is_company_payment"));
							product.setCreditCardPaymentAllowed(jObj.optString("is_card_payment"));
							
							product.setDepartmentPaymentAllowed(jObj.optString("user_product_payment_eDepartmentPaymentAllow"));
							product.setCreditCardPaymentAllowed(jObj.optString("user_product_payment_eCreditCard"));
												
							/*
							 * Pickup time parsing
							 */
							if(jObj.has("pickuptime"))
							{
								// getJSONArray throws if pickuptime is present but is not an
								// array.
								JSONArray jsonArrayPickUpTime = jObj.getJSONArray("pickuptime");
								List<PickUpTime> pickUpTimes = new ArrayList<PickUpTime>();
								// Unlike shift_time, the list is set even when the array is empty,
								// so a present but empty pickuptime always gives an empty list.
								if(jsonArrayPickUpTime!=null && jsonArrayPickUpTime.length()>0)
								{
									for(int j=0;j<jsonArrayPickUpTime.length();j++)
									{
										JSONObject jsonObjectPickUpTime = jsonArrayPickUpTime.getJSONObject(j);
										PickUpTime objectPickUp = new PickUpTime();
										if(jsonObjectPickUpTime!=null)
										{
											if(jsonObjectPickUpTime.has("iDelay"))
												objectPickUp.setDelay(jsonObjectPickUpTime.getString("iDelay"));
											if(jsonObjectPickUpTime.has("iPickupTimingsId"))
												objectPickUp.setPickupTimingsId(jsonObjectPickUpTime.getString("iPickupTimingsId"));
											if(jsonObjectPickUpTime.has("iPickUpTimeId"))
												objectPickUp.setPickUpTimeId(jsonObjectPickUpTime.getString("iPickUpTimeId"));
											if(jsonObjectPickUpTime.has("tOpeningTime"))
												objectPickUp.setOpeningTime(jsonObjectPickUpTime.getString("tOpeningTime"));
											if(jsonObjectPickUpTime.has("tCloseTime"))
												objectPickUp.setCloseTime(jsonObjectPickUpTime.getString("tCloseTime"));
											
											// Slot, max order and days are stored as raw strings,
											// with no parsing of times or numbers.
											if(jsonObjectPickUpTime.has("tSlot"))
											{
												objectPickUp.setSlot(jsonObjectPickUpTime.getString("tSlot"));
											}
											
											if(jsonObjectPickUpTime.has("iMaxOrder"))
											{
												objectPickUp.setMaxOrder(jsonObjectPickUpTime.getString("iMaxOrder"));
											}

											if(jsonObjectPickUpTime.has("days"))
											{
												objectPickUp.setDays(jsonObjectPickUpTime.getString("days"));
											}
											
											pickUpTimes.add(objectPickUp);
										}
									}
								}
								product.setPickUpTimes(pickUpTimes);
							}
							
							/*
							 * Product options parsing
							 */
							coffee.getMySQLiteHelper(activity).deleteProductOptionsForProduct(product.getId());
							
							if(jObj.has("product_options"))
							{
								JSONArray jsonArrayProductOption = jObj.getJSONArray("product_options");
								List<ProductOption> productOptions = new ArrayList<ProductOption>();
								if(jsonArrayProductOption!=null && jsonArrayProductOption.length()>0)
								{
									for(int j=0;j<jsonArrayProductOption.length();j++)
									{
										JSONObject jsonProductOption = jsonArrayProductOption.getJSONObject(j);
										ProductOption objectProductOption = new ProductOption();
										if(jsonProductOption!=null)
										{
											
											// It stays "" when eStatus is absent, and that empty
											// status is what updateOptionData receives below.
											String status="";
											
											if(jsonProductOption.has("option_id"))
											{
												objectProductOption.setId(jsonProductOption.getString("option_id"));
											
											}
											if(jsonProductOption.has("option_name"))
											  objectProductOption.setName(jsonProductOption.getString("option_name"));
											if(jsonProductOption.has("price"))
											   objectProductOption.setPrice(jsonProductOption.getString("price"));
											if(jsonProductOption.has("eStatus"))
											{
												status=jsonProductOption.getString("eStatus");
												// "Disable" and "Inactive" mark the option inactive,
												// and any other status marks it active. With no
												// eStatus key, setActive is never called.
												if(jsonProductOption.getString("eStatus").equalsIgnoreCase("Disable") || jsonProductOption.getString("eStatus").equalsIgnoreCase("Inactive"))
													objectProductOption.setActive(false);
												else
													objectProductOption.setActive(true);
											}
											
											// The option is added to the in-memory list before its
											// database writes, so a later throw in this loop loses
											// the list because setProductOptions is never reached.
											productOptions.add(objectProductOption);
											
											// A second record per option carries the database
											// fields, with ids, area, status and modified date,
											// alongside the display ProductOption.
											ProductOptionDB productOptionDB = new ProductOptionDB();
											
											if(jsonProductOption.has("iProductOptionId"))
											{
												productOptionDB.setProductOptionId(jsonProductOption.getString("iProductOptionId"));
											}
											
											if(jsonProductOption.has("iAreaId"))
											{
												productOptionDB.setAreaId(jsonProductOption.getString("iAreaId"));
												// Every option carrying iAreaId overwrites the
												// product's area id, so the last such option decides
												// the area id stored with the product.
												product.setAreaId(jsonProductOption.getString("iAreaId"));
											}
											
											if(jsonProductOption.has("iOptionId"))
											{
												productOptionDB.setOptionId(jsonProductOption.getString("iOptionId"));
											}
											
											if(jsonProductOption.has("option_id"))
											{
												// When both keys are present, option_id is read
												// after iOptionId and decides the stored option id.
												productOptionDB.setOptionId(jsonProductOption.getString("option_id"));
											}
											
											if(jsonProductOption.has("vName"))
											{
												productOptionDB.setName(jsonProductOption.getString("vName"));
											}
											
											
											if(jsonProductOption.has("iProductId"))
											{
												productOptionDB.setProductId(jsonProductOption.getString("iProductId"));
											}
											
											if(jsonProductOption.has("eStatus"))
											{
												productOptionDB.setStatus(jsonProductOption.getString("eStatus"));
											}
											
											if(jsonProductOption.has("dtProductoptionsModifiedDate"))
											{
												productOptionDB.setModifiedDate(jsonProductOption.getString("dtProductoptionsModifiedDate"));
											}
											
											if(jsonProductOption.has("option_name"))
											{
												productOptionDB.setOptionName(jsonProductOption.getString("option_name"));
											}

											coffee.getMySQLiteHelper(activity).insertProductOptionDB(productOptionDB);
											// Unlike the guarded reads above, this requires
											// option_id, price and option_name. A missing one
											// throws after this option's row was inserted, and the
											// product insert and sync-time save are then skipped.
											coffee.getMySQLiteHelper(activity).updateOptionData(jsonProductOption.getString("option_id"), jsonProductOption.getString("price"), jsonProductOption.getString("option_name"),status);
										}
									}
								}
								product.setProductOptions(productOptions);
							}
							
							// insertProducts takes a list, so the single product is wrapped in a
							// one-element list.
							List<Product> products = new ArrayList<Product>();
							
							products.add(product);
							
							coffee.getMySQLiteHelper(activity).insertProducts(products);
					
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
							prefs.getString("product_listing_sync_time", "");
							
							SharedPreferences.Editor editor = prefs.edit();
							// A missing sync_time throws after the product is already inserted, so
							// the filled product is returned but the stored sync time keeps its
							// old value.
							String syncTime = jsonArrayProducts.getJSONObject(0).getString("sync_time");
							editor.putString("product_listing_sync_time", syncTime);
							// commit writes the preference synchronously before the method
							// returns.
							editor.commit();
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Exceptions are only printed, never rethrown, so callers can tell failure only by a
			// null or partly filled return.
			e.printStackTrace();
		}
		
		return product;
	}
		
}
