/*
 * Calls web services, either with a plain GET through WSUtils.get or with an NTLM-authenticated
 * SOAP request through ExchangeServerRequest, then parses the JSON or XML reply and copies its
 * fields into the Coffee object each method receives. The JSON methods read only the first element
 * of a top-level array and treat a "success" value of "1", in any case, as success. They store the
 * server's "message" on Coffee and return a boolean. Parse failures are printed and become a false
 * or empty result rather than being thrown. localLoginParsing passes the "subscriptions" string to
 * parseStoredCardList. getSubscriptionsParsing also writes a sync time to the default
 * SharedPreferences and stores its list through the SQLite helper it gets from Coffee.
 */
package com.hb.coffee.server;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import com.hb.coffee.model.CardSubscription;
import com.hb.coffee.model.Subscription;
import com.hb.coffee.serverutils.ExchangeServerRequest;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.coffee.serverutils.XMLParser;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.Coffee;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Static helpers that call web services and copy the parsed login, registration,
// profile and subscription data into the Coffee model.
public class WSParser {

	/**
	 * Fetches the URL and, on success, copies every profile key that is present into coffee. Keys
	 * that are absent leave the old Coffee values in place. isSucess is set before the fields are
	 * copied, so an exception partway through still returns true, with only the earlier fields
	 * updated.
	 */
	public static boolean localLoginParsing(String url, String username,
			String password, Coffee coffee) {
		boolean isSucess = false;
		// A null response skips all parsing and returns false, but the timestamp below is still
		// logged.
		String response = WSUtils.get(url);
		if (response != null) {

			try {
				JSONArray jsonArray = new JSONArray(response);
				// Only the first array element is used. An empty array throws JSONException, which
				// the catch below turns into a false result.
				JSONObject jSONObject = jsonArray.getJSONObject(0);
				if (jSONObject != null) {
					// getString throws if "success" is missing, so such a reply returns false and
					// leaves coffee untouched.
					if (jSONObject.getString("success").equalsIgnoreCase("1")) {
						isSucess = true;
						// The password is taken from the caller's argument, not from the response.
						coffee.setPassword(password);
						if (jSONObject.has("vInitial")) {
							coffee.setInitials(jSONObject.getString("vInitial"));
						}
						if (jSONObject.has("vUserName")) {
							coffee.setUserName(jSONObject
									.getString("vUserName"));
						}
						if (jSONObject.has("vMobile")) {
							coffee.setPhoneNumber(jSONObject
									.getString("vMobile"));
						}
						if (jSONObject.has("vSalaryNumber")) {
							coffee.setSalaryNumber(jSONObject
									.getString("vSalaryNumber"));
						}
						if (jSONObject.has("comapny_name")) {
							coffee.setCompanyName(jSONObject
									.getString("comapny_name"));
						}
						if (jSONObject.has("user_id")) {
							coffee.setUserId(jSONObject.getString("user_id"));
						}
						if (jSONObject.has("verified")) {
							coffee.setVarified(jSONObject.getString("verified"));
						}
						if (jSONObject.has("eStatus")) {
							coffee.seteStatus(jSONObject.getString("eStatus"));
						}
						if (jSONObject.has("location_id")) {
							coffee.setLocationId(jSONObject
									.getString("location_id"));
						}
						if (jSONObject.has("location")) {
							coffee.setLocation(jSONObject
									.getString("location"));
						}
						if (jSONObject.has("department")) {
							 coffee.setDepartment(jSONObject
									.getString("department"));
						}
						if (jSONObject.has("job_title")) {
							coffee.setJobtitle(jSONObject
									.getString("job_title"));
						}
						if (jSONObject.has("name")) {
							coffee.setName(jSONObject.getString("name"));
						}
						if (jSONObject.has("vEmail")) {
							coffee.setEmail(jSONObject.getString("vEmail"));
						}
						// The display name is filled from the same "name" key as the name above,
						// so the two always match after a successful login.
						if (jSONObject.has("name")) {
							coffee.setDisplayName(jSONObject.getString("name"));
						}
						
						if (jSONObject.has("app_version")) {
							coffee.setServerAppVersion(jSONObject
									.getString("app_version"));
						}
						
						if (jSONObject.has("app_download_url")) {
							coffee.setServerAppURL(jSONObject
									.getString("app_download_url"));
						}
						
						if (jSONObject.has("car_charging_username")) {
							coffee.setCarChargingUserName(jSONObject
									.getString("car_charging_username"));
						}
						
						if (jSONObject.has("car_charging_password")) {
							coffee.setCarChargingPassword(jSONObject
									.getString("car_charging_password"));
						}
						
						if (jSONObject.has("car_charging_cost")) {
							coffee.setCarChargingUnitCost(jSONObject
									.getString("car_charging_cost"));
						}
						
						// Only "Yes", in any case, gives true; any other value, including an empty
						// string, gives false.
						if (jSONObject.has("isFirstTimeLogin")) {
							coffee.setFirstTimeLogin(jSONObject
									.getString("isFirstTimeLogin").toString().equalsIgnoreCase("Yes") ? true : false);
						}
						
						// When the key is absent, the card list already on coffee is kept
						// unchanged.
						if (jSONObject.has("subscriptions")) {
							String subscriptions = jSONObject
									.getString("subscriptions");
							parseStoredCardList(coffee, subscriptions);
						}
						
					}
					// This runs for both success and failure replies. If "message" is missing,
					// getString throws after isSucess is set, so a successful login still returns
					// true with no message stored.
					coffee.setMessage(jSONObject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Logs at error level on every call, including when the response was null.
		Log.e("Webservice response parsing timestamp: " + url,
				Calendar.getInstance().getTime().toString());
		return isSucess;
	}
	
	

	// Entries after the first are URL-encoded "id|name|cardNo|paymentType" records.
	private static void parseStoredCardList(Coffee coffee,
			String storedCardsList) {
		// A null or empty string returns without touching the card list on coffee.
		if (!TextUtils.isEmpty(storedCardsList)) {

			// The list is split on commas before decoding, so commas inside a record must arrive
			// percent-encoded. For example, "x,1%7CVisa%7C1234%7Ccard" splits into two entries,
			// the loop starts at the second, and it decodes to "1|Visa|1234|card".
			String[] temp = storedCardsList.split(",");
			List<CardSubscription> cardSubscriptions = new ArrayList<CardSubscription>();
			for (int i = 1; i < temp.length; i++) {
				CardSubscription cardSubscription = new CardSubscription();
				String decodedUrl = temp[i];
				try {
					// URLDecoder.decode throws IllegalArgumentException on a malformed percent
					// sequence. That exception is not caught here, so it reaches the catch in
					// localLoginParsing and the card list is never set.
					decodedUrl = URLDecoder.decode(decodedUrl, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The pipe is escaped because String.split takes a regular expression.
				String[] temp2 = decodedUrl.split("\\|");
				// Records that do not have exactly four fields are skipped without notice. split
				// drops trailing empty strings, so "1|Visa|1234|" gives three fields and is
				// skipped.
				if (temp2 != null && temp2.length == 4) {
					for (int j = 0; j < temp2.length; j++) {
						if (j == 0) {
							cardSubscription.setId(temp2[0]);
						}

						if (j == 1) {
							cardSubscription.setName(temp2[1]);
						}

						if (j == 2) {
							cardSubscription.setCardNo(temp2[2]);
						}

						if (j == 3) {
							cardSubscription.setPaymentType(temp2[3]);
						}
					}

					cardSubscriptions.add(cardSubscription);
				}
			}
			// The new list replaces the old one even when every record was skipped, leaving an
			// empty list.
			coffee.setCardSubscriptions(cardSubscriptions);
		}
	}

	/**
	 * Sends the SOAP request with NTLM credentials and treats the reply as successful only if it
	 * contains the literal text ResponseClass="Success". It then parses the contact XML into local
	 * strings and copies them to coffee in one block. Username and password come from the
	 * arguments, not from the reply.
	 */
	public static boolean exchangeLogin(String username, String password,
			int serverPort, String serverProtocol, String workstation,
			String domain, String soapRequestData, String server,
			String requestAbsoluteUrl, Coffee coffee) {
		boolean isSuccess = false;
		try {

			String response = ExchangeServerRequest
					.sendRequestUsingNtlmAuthentication(coffee, username,
							password, workstation, domain, server, serverPort,
							serverProtocol, requestAbsoluteUrl, soapRequestData);

			// Success is decided by a substring test, not by parsing, so the check does not depend
			// on the XML layout.
			if (response != null && !response.equalsIgnoreCase("")
					&& response.contains("ResponseClass=\"Success\"")) {
				isSuccess = true;
				coffee.setUserName(username);
				coffee.setPassword(password);

				// The reply is reformatted before DOM parsing, and the DOM is built from the
				// reformatted text.
				response = ExchangeServerRequest.formatXml(response);
				XMLParser parser = new XMLParser();
				org.w3c.dom.Document doc = parser.getDomElement(response);

				NodeList nl;
				// Every field starts as an empty string, so a section missing from the reply
				// writes "" to coffee and overwrites the earlier value.
				String name = "", email = "", displayname = "", culture = "", firstname = "", initials = "", companyName = "",
				mobilephone = "", street = "", city = "", state = "",
						country = "", postalCode = "", activeContactSource = "", department = "", jobTitle = "",
						manager = "", lastname = "", officeAddress = "";

				// Elements are looked up by the literal prefixed name "t:Mailbox", and only the
				// first match is read.
				nl = doc.getElementsByTagName("t:Mailbox");
				if (nl != null && nl.getLength() > 0) {
					Element e = (Element) nl.item(0);
					name = parser.getValue(e, "t:Name");
					email = parser.getValue(e, "t:EmailAddress");
				}

				// START OF - Get Details from <t:Contact>
				nl = doc.getElementsByTagName("t:Contact");

				if (nl != null && nl.getLength() > 0) {
					Element e = (Element) nl.item(0);
					if (e != null) {
						displayname = parser.getValue(e, "t:DisplayName");
						culture = parser.getValue(e, "t:Culture");
						firstname = parser.getValue(e, "t:GivenName");
						initials = parser.getValue(e, "t:Initials");
						companyName = parser.getValue(e, "t:CompanyName");
						activeContactSource = parser.getValue(e,
								"t:ContactSource");

						// If the department lookup throws, department becomes "test" and parsing
						// goes on instead of jumping to the outer catch.
						try {
							department = parser.getValue(e, "t:Department");
						} catch (Exception ex) {
							department = "test";
							ex.printStackTrace();
						}

						jobTitle = parser.getValue(e, "t:JobTitle");

						// As with department, a failed manager lookup gives "test" and parsing
						// continues.
						try {
							manager = parser.getValue(e, "t:Manager");
						} catch (Exception ex) {
							manager = "test";
							ex.printStackTrace();
						}
						lastname = parser.getValue(e, "t:Surname");
						officeAddress = parser.getValue(e, "t:OfficeLocation");
					}

				}

				// END OF - Get Details from <t:Contact>

				// START OF - Get Mobile Phone details from
				// <t:PhoneNumbers><t:Entry Key="MobilePhone">
				nl = doc.getElementsByTagName("t:PhoneNumbers");
				// Scans the children of the first t:PhoneNumbers element for one whose Key
				// attribute equals "MobilePhone", in any case. The first match wins. getAttribute
				// returns "" when the attribute is absent, so id1 is never null.
				if (nl != null && nl.getLength() > 0) {
					NodeList subs = nl.item(0).getChildNodes();
					if (subs != null && subs.getLength() > 0) {
						for (int i = 0; i < subs.getLength(); i++) {
							// Text nodes such as whitespace between entries are skipped, because
							// only Element children have a Key attribute.
							if (subs.item(i) instanceof Element) {
								Element mElement = (Element) subs.item(i);
								String id1 = mElement.getAttribute("Key");

								if (id1.equalsIgnoreCase("MobilePhone")) {
									mobilephone = subs.item(i).getTextContent();
									break;
								}
							}
						}
					}
				}

				// END OF - Get Mobile Phone details from
				// <t:PhoneNumbers><t:Entry Key="MobilePhone">
				try {
					// START OF - Get Details from <t:PhysicalAddresses>
					nl = doc.getElementsByTagName("t:PhysicalAddresses");

					// Address fields are read from the first t:PhysicalAddresses element only.
					if (nl != null && nl.getLength() > 0) {
						Element e = (Element) nl.item(0);
						if (e != null) {

							street = parser.getValue(e, "t:Street");
							city = parser.getValue(e, "t:City");
							state = parser.getValue(e, "t:State");
							country = parser.getValue(e, "t:CountryOrRegion");
							postalCode = parser.getValue(e, "t:PostalCode");
						}
						NodeList subs = nl.item(0).getChildNodes();

						if (subs != null && subs.getLength() > 0) {
							Node node = subs.item(0);
							if (node instanceof Element) {

								if (node.hasAttributes()) {
									NamedNodeMap nodeAttributes = node
											.getAttributes();
									for (int i = 0; i < nodeAttributes
											.getLength(); i++) {
										Attr attribute = (Attr) nodeAttributes
												.item(0);
										attribute.getName();
										attribute.getValue();
									}
								}
							}

						}

					}

					// END OF - Get Details from <t:PhysicalAddresses>
				} catch (Exception ex) {
					// An address failure keeps the fields read before it, leaves the rest as "",
					// and still lets the copy to coffee below run.
					ex.printStackTrace();
				}

				// Coffee is updated only after all parsing, so a Throwable thrown earlier leads to
				// the blanking catch instead of a partial copy.
				coffee.setName(name);
				coffee.setEmail(email);
				coffee.setDisplayName(displayname);
				coffee.setCulture(culture);
				coffee.setFirstname(firstname);

				coffee.setLastname(lastname);
				coffee.setInitials(initials);
				coffee.setCompanyName(companyName);
				coffee.setStreet(street);
				coffee.setCity(city);
				coffee.setState(state);
				coffee.setCountry(country);
				coffee.setPostalCode(postalCode);

				coffee.setOfficeLocation(officeAddress);
				coffee.setManager(manager);

				coffee.setJobtitle(jobTitle);
				coffee.setDepartment(department);
				coffee.setContactSource(activeContactSource);

				coffee.setPhoneNumber(mobilephone);
				// Logs the parsed name and email at error level.
				Log.e("Name", name + "-" + email);

			}
		} catch (Throwable e) {
			// Catching Throwable also covers Errors. The profile fields are reset to "", but the
			// username, password and isSuccess already set stay as they are. So a failure in
			// formatXml after the success test returns true with a blank profile.
			e.printStackTrace();
			coffee.setName("");
			coffee.setEmail("");
			coffee.setDisplayName("");
			coffee.setCulture("");
			coffee.setFirstname("");
			coffee.setLastname("");
			coffee.setInitials("");
			coffee.setCompanyName("");
			coffee.setStreet("");
			coffee.setCity("");
			coffee.setState("");
			coffee.setCountry("");
			coffee.setPostalCode("");
			coffee.setOfficeLocation("");
			coffee.setManager("");
			coffee.setJobtitle("");
			coffee.setDepartment("");
			coffee.setContactSource("");
			coffee.setPhoneNumber("");

		}

		Log.e("Webservice parsing timestamp: exchangeLogin",
				Calendar.getInstance().getTime().toString());
		return isSuccess;
	}

	/**
	 * Returns true only when the first element's "success" is "1". A null or empty body, an empty
	 * array, or a missing "success" key all return false.
	 */
	public static boolean forgotPasswordParsing(String url, Coffee coffee) {
		boolean isSucess = false;
		String result = WSUtils.get(url);
		if (!TextUtils.isEmpty(result)) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
				if (jsonArray != null && jsonArray.length() > 0) {
					if (jsonArray.getJSONObject(0).getString("success")
							.equalsIgnoreCase("1")) {
						isSucess = true;
					} else
						isSucess = false;
					// The message is stored for both outcomes. It is not stored when the array is
					// empty or the JSON is invalid.
					coffee.setMessage(jsonArray.getJSONObject(0).getString(
							"message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isSucess;
	}
	
	/**
	 * Follows the same success and message rules as forgotPasswordParsing, for a different URL.
	 */
	public static boolean addRemoveFavoritesParsing(String url, Coffee coffee) {
		boolean isSucess = false;
		String result = WSUtils.get(url);
		if (!TextUtils.isEmpty(result)) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
				if (jsonArray != null && jsonArray.length() > 0) {
					if (jsonArray.getJSONObject(0).getString("success")
							.equalsIgnoreCase("1")) {
						isSucess = true;
					} else
						isSucess = false;
					coffee.setMessage(jsonArray.getJSONObject(0).getString(
							"message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isSucess;
	}
	
	/**
	 * Returns the raw response body without parsing it, so a null or empty result reaches the
	 * caller as it is.
	 */
	public static String getDocumentDataParsing(String url, Coffee coffee) {
		String result = WSUtils.get(url);
		return result;		
	}
	

	/**
	 * On success, copies only the keys that are present and non-empty, so blank server values
	 * never overwrite what coffee already holds. "message" is stored for both outcomes.
	 */
	public static boolean registerParsing(String url, Coffee coffee) {
		boolean isSucess = false;
		String result = WSUtils.get(url);
		if (!TextUtils.isEmpty(result)) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
				if (jsonArray != null && jsonArray.length() > 0) {
					JSONObject jSONObject = jsonArray
							.getJSONObject(0);
					if (jSONObject != null) {
						if (jSONObject.getString("success")
								.equalsIgnoreCase("1")) {
							isSucess = true;
							if (jSONObject.has("user_id")
									&& !TextUtils.isEmpty(jSONObject
											.getString("user_id"))) {
								coffee.setUserId(jSONObject.getString("user_id"));
							}

							if (jSONObject.has("location_id")
									&& !TextUtils.isEmpty(jSONObject
											.getString("location_id"))) {
								coffee.setLocationId(jSONObject.getString("location_id"));
							}
							
							
							if (jSONObject.has("department")
									&& !TextUtils.isEmpty(jSONObject
											.getString("department"))) {
								coffee.setDepartment(jSONObject
										.getString("department"));
							}
							
							
							
							if (jSONObject.has("name")
									&& !TextUtils.isEmpty(jSONObject
											.getString("name"))) {
								coffee.setName(jSONObject
										.getString("name"));							
							}
							
							if (jSONObject.has("email")
									&& !TextUtils.isEmpty(jSONObject
											.getString("email"))) {
								coffee.setEmail(jSONObject
										.getString("email"));
							}
							
							if (jSONObject.has("username")
									&& !TextUtils.isEmpty(jSONObject
											.getString("username"))) {
								coffee.setUserName(jSONObject
										.getString("username"));
							}
							
							if (jSONObject.has("job_title")
									&& !TextUtils.isEmpty(jSONObject
											.getString("job_title"))) {
								coffee.setJobtitle(jSONObject
										.getString("job_title"));
							}
						} 
						else
							isSucess = false;
						// If "message" is missing, this throws after isSucess is decided, and that
						// value is still returned.
						coffee.setMessage(jSONObject.getString("message"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isSucess;
	}

	/**
	 * Follows the same success and message rules as forgotPasswordParsing. Nothing besides the
	 * message is copied to coffee.
	 */
	public static boolean saveProfileParsing(String url, Coffee coffee) {
		boolean isSucess = false;
		String result = WSUtils.get(url);
		if (!TextUtils.isEmpty(result)) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
				if (jsonArray != null && jsonArray.length() > 0) {
					if (jsonArray.getJSONObject(0).getString("success")
							.equalsIgnoreCase("1")) {
						isSucess = true;
					} else
						isSucess = false;
					coffee.setMessage(jsonArray.getJSONObject(0).getString(
							"message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isSucess;
	}

	/**
	 * Builds one list from the "Ikke aktive" and "Aktive" arrays, grouped by
	 * user_subscribed_status1 in the order "Ikke tilmeldt", "Tilmeldt", "Opsagt". It stores that
	 * list through the SQLite helper and returns it. The returned list is empty unless the reply
	 * succeeded and both arrays parsed.
	 */
	public static List<Subscription> getSubscriptionsParsing(String url,
			Coffee coffee, Activity activity) {
		List<Subscription> subscriptions = new ArrayList<Subscription>();
		
		/**
		 * not tilmeldt first
		 * tilmeldt second
		 * opsagt last
		 * */
		List<Subscription> ikkeTimeldt = new ArrayList<Subscription>();
		// These three buckets fix the order of the final list, whichever source array each
		// subscription came from.
		List<Subscription> timeldt = new ArrayList<Subscription>();
		List<Subscription> opsagt = new ArrayList<Subscription>();
		
		String result = WSUtils.get(url);
		if (!TextUtils.isEmpty(result)) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
				if (jsonArray != null && jsonArray.length() > 0) {
					JSONObject jSONObject = jsonArray.getJSONObject(0);
					if (jSONObject.getString("success").equalsIgnoreCase("1")) {

						// The sync time is saved before the arrays are parsed, so it stays saved
						// even if later parsing fails. A missing "sync_time" throws and the method
						// returns an empty list. commit writes synchronously on the calling
						// thread.
						SharedPreferences sharedPreferences = PreferenceManager
								.getDefaultSharedPreferences(activity);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						String syncTime = jSONObject.getString("sync_time");
						editor.putString("subscriptions_sync_time", syncTime);
						editor.commit();
						
						//first inactive subscriptions
						JSONArray jsonArray1 = jSONObject
								.getJSONArray("Ikke aktive");
						// getJSONArray throws if "Ikke aktive" is missing, and the whole result is
						// then an empty list.
						for (int i = 0; i < jsonArray1.length(); i++) {
							JSONObject jSONObject1 = jsonArray1
									.getJSONObject(i);
							Subscription subscription = new Subscription();

							if (jSONObject1.has("iSubscriptionId")) {
								subscription.setId(jSONObject1
										.getString("iSubscriptionId"));
							}
							if (jSONObject1.has("vName")) {
								subscription.setName(jSONObject1
										.getString("vName"));
							}
							if (jSONObject1.has("iPrice")) {
								subscription.setPrice(jSONObject1
										.getString("iPrice"));
							}
							if (jSONObject1.has("tContent")) {
								subscription.setContent(jSONObject1
										.getString("tContent"));
							}
							if (jSONObject1.has("iBanDays")) {
								subscription.setBanDays(jSONObject1
										.getString("iBanDays"));
							}
							if (jSONObject1.has("eStatus")) {
								subscription.setStatus(jSONObject1
										.getString("eStatus"));
							}
							if (jSONObject1.has("iMonth")) {
								subscription.setMonth(jSONObject1
										.getString("iMonth"));
							}
							if (jSONObject1
									.has("dtSubscriptionsModifiedDate")) {
								subscription.setSubscriptionsModifiedDate(jSONObject1
										.getString("dtSubscriptionsModifiedDate"));
							}
							if (jSONObject1.has("iLocationId")) {
								subscription.setLocationId(jSONObject1
										.getString("iLocationId"));
							}
							if (jSONObject1.has("vSubscription")) {
								subscription.setSubscription(jSONObject1
										.getString("vSubscription"));
							}
							if (jSONObject1.has("vLocation")) {
								subscription.setLocation(jSONObject1
										.getString("vLocation"));
							}
							if (jSONObject1.has("user_subscribed_status")) {
								subscription.setUserSubscribedStatus(jSONObject1
										.getString("user_subscribed_status"));
							}
							if (jSONObject1.has("user_subscribed_status1")) {
								subscription.setUserSubscribedStatus1(jSONObject1
										.getString("user_subscribed_status1"));
							}
							if (jSONObject1.has("start_date")) {
								subscription.setStartDate(jSONObject1
										.getString("start_date"));
							}
							if (jSONObject1.has("end_date")) {
								subscription.setEndDate(jSONObject1
										.getString("end_date"));
							}
							// The status is compared ignoring case, and a subscription matching
							// none of the three values is left out of the result.
							if(subscription.getUserSubscribedStatus1().equalsIgnoreCase("Ikke tilmeldt")){
								ikkeTimeldt.add(subscription);
							}else if(subscription.getUserSubscribedStatus1().equalsIgnoreCase("Tilmeldt")){
								timeldt.add(subscription);
							}else if(subscription.getUserSubscribedStatus1().equalsIgnoreCase("Opsagt")){
								opsagt.add(subscription);
							}
						}

						//second active subscriptions
						JSONArray jsonArray2 = jSONObject
								.getJSONArray("Aktive");
						// Active items go into the same buckets. If inactive A and active B are
						// both "Tilmeldt", the order is A then B, after all "Ikke tilmeldt" items.
						for (int i = 0; i < jsonArray2.length(); i++) {
							JSONObject jSONObject1 = jsonArray2
									.getJSONObject(i);
							Subscription subscription = new Subscription();

							if (jSONObject1.has("iSubscriptionId")) {
								subscription.setId(jSONObject1
										.getString("iSubscriptionId"));
							}
							if (jSONObject1.has("vName")) {
								subscription.setName(jSONObject1
										.getString("vName"));
							}
							if (jSONObject1.has("iPrice")) {
								subscription.setPrice(jSONObject1
										.getString("iPrice"));
							}
							if (jSONObject1.has("tContent")) {
								subscription.setContent(jSONObject1
										.getString("tContent"));
							}
							if (jSONObject1.has("iBanDays")) {
								subscription.setBanDays(jSONObject1
										.getString("iBanDays"));
							}
							if (jSONObject1.has("eStatus")) {
								subscription.setStatus(jSONObject1
										.getString("eStatus"));
							}
							if (jSONObject1.has("iMonth")) {
								subscription.setMonth(jSONObject1
										.getString("iMonth"));
							}
							if (jSONObject1
									.has("dtSubscriptionsModifiedDate")) {
								subscription.setSubscriptionsModifiedDate(jSONObject1
										.getString("dtSubscriptionsModifiedDate"));
							}
							if (jSONObject1.has("iLocationId")) {
								subscription.setLocationId(jSONObject1
										.getString("iLocationId"));
							}
							if (jSONObject1.has("vSubscription")) {
								subscription.setSubscription(jSONObject1
										.getString("vSubscription"));
							}
							if (jSONObject1.has("vLocation")) {
								subscription.setLocation(jSONObject1
										.getString("vLocation"));
							}
							if (jSONObject1.has("user_subscribed_status")) {
								subscription.setUserSubscribedStatus(jSONObject1
										.getString("user_subscribed_status"));
							}
							if (jSONObject1.has("user_subscribed_status1")) {
								subscription.setUserSubscribedStatus1(jSONObject1
										.getString("user_subscribed_status1"));
							}
							if (jSONObject1.has("start_date")) {
								subscription.setStartDate(jSONObject1
										.getString("start_date"));
							}
							if (jSONObject1.has("end_date")) {
								subscription.setEndDate(jSONObject1
										.getString("end_date"));
							}
							

							// Uses the same bucketing rule as for the inactive array, so both
							// arrays merge into one ordering.
							if(subscription.getUserSubscribedStatus1().equalsIgnoreCase("Ikke tilmeldt")){
								ikkeTimeldt.add(subscription);
							}else if(subscription.getUserSubscribedStatus1().equalsIgnoreCase("Tilmeldt")){
								timeldt.add(subscription);
							}else if(subscription.getUserSubscribedStatus1().equalsIgnoreCase("Opsagt")){
								opsagt.add(subscription);
							}
						}
						
						// The result is filled only here, so any exception before this point
						// returns an empty list.
						subscriptions.addAll(ikkeTimeldt);
						subscriptions.addAll(timeldt);
						subscriptions.addAll(opsagt);
					}

					// This runs outside the success check, but the list is empty unless success
					// was "1", so nothing is inserted for a failed reply.
					if (subscriptions.size() > 0) {
						coffee.getMySQLiteHelper(activity).insertSubscriptions(
								subscriptions);
					}

					// The message is stored for both outcomes. If the database insert above
					// throws, this is skipped, but the full list is still returned.
					coffee.setMessage(jsonArray.getJSONObject(0).getString(
							"message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The list may be empty but is never null.
		return subscriptions;
	}

}
