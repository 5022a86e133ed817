/*
 * Loads one page of users and shows them in RecentChatList's list, grid or map. fetchUsers runs in
 * the background: it builds a plain or filtered query whose start offset is the current row count,
 * then parses the JSON reply. It appends each user to the shared gridData and users lists, and
 * adds users within 20 km to nearbyUsers and nearbyUserDetails. handleResult then picks the view
 * on the UI thread or stops paging.
 */
package com.selrelix.syamekon;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.selrelix.syamekon.adapters.UserGridAdapter;
import com.selrelix.syamekon.adapters.UserListAdapter;
import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.other.HitomeStorage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONObject;

class UserSearchTask extends AsyncTask {
	/**
	 * reset marks a fresh search: it clears the lists in the constructor and changes how
	 * handleResult scrolls.
	 */
	boolean filtered, reset;
	String ageMax, ageMin, gender, resultCode;
	final RecentChatList chatList;

	/**
	 * Takes the minimum age before the maximum. The callers shown pass the saved age1 and age2 in
	 * that order, and they are sent back unchanged as age1 and age2.
	 */
	public UserSearchTask(RecentChatList chatList, boolean isFiltered,
			String minage, String maxage, String gender, boolean isReset) {
		this.chatList = chatList;
		filtered = isFiltered;
		ageMin = minage;
		ageMax = maxage;
		this.gender = gender;
		reset = isReset;
		// Clearing here, on the calling thread before execute, makes fetchUsers send a start
		// offset of zero.
		if (isReset) {
			chatList.gridData.clear();
			chatList.nearbyUsers.clear();
			chatList.users.clear();
		}
	}

	/**
	 * Unlike the other constructor, it re-enables paging by setting the static hasMoreUsers flag.
	 * It leaves the age and gender fields null.
	 */
	public UserSearchTask(RecentChatList chatList, boolean isFiltered,
			boolean isReset) {
		this.chatList = chatList;
		filtered = isFiltered;
		reset = isReset;
		RecentChatList.hasMoreUsers = true;
		if (reset) {
			chatList.gridData.clear();
			chatList.nearbyUsers.clear();
			chatList.users.clear();
		}
	}

	@SuppressLint("SimpleDateFormat")
	protected String fetchUsers(String... urls) {
		try {
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			String getAllUserURI;
			String responseFromGetAllUserAPI;
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			// The offset is the number of rows already held: 0 after a reset, or 40 when 40 rows
			// are loaded.
			params.add(new BasicNameValuePair("start", ""
					+ chatList.gridData.size()));
			// A filtered search sends gender and the age range to the search endpoint; otherwise
			// the user's own id goes to the plain listing.
			if (filtered) {
				params.add(new BasicNameValuePair("gender", gender));
				params.add(new BasicNameValuePair("age1", ageMin));
				params.add(new BasicNameValuePair("age2", ageMax));
				getAllUserURI = "https://api.chatapp.example/search_user.php?"
						+ URLEncodedUtils.format(params, "UTF-8");

			} else {
				params.add(new BasicNameValuePair("uid", Integer
						.toString(chatList.userDetail.getId())));
				getAllUserURI = "https://api.chatapp.example/get_user.php?"
						+ URLEncodedUtils.format(params, "UTF-8");
			}
			Log.v("Get All User URI", "" + getAllUserURI);
			responseFromGetAllUserAPI = null;
			// Each task builds its own HTTP 1.1 client with UTF-8 content charset. Its connection
			// manager is shut down in the finally block below, even after a protocol error.
			final HttpParams param = new BasicHttpParams();
			HttpProtocolParams.setVersion(param, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(param, "UTF-8");
			final SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			final ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					param, registry);
			HttpClient httpClient = new DefaultHttpClient(ccm, param);
			HttpGet getrequest = new HttpGet(getAllUserURI);
			HttpResponse httpresponse;
			try {
				httpresponse = httpClient.execute(getrequest);
				// Only a 200 reply is read. For any other status the content stream is closed and
				// the response string stays null.
				if (httpresponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpentity = httpresponse.getEntity();
					ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
					httpentity.writeTo(arrayOutputStream);
					arrayOutputStream.close();
					responseFromGetAllUserAPI = arrayOutputStream.toString();
				} else
					httpresponse.getEntity().getContent().close();

			} catch (ClientProtocolException clientprotocolexception) {
				Log.v("Error:", "" + clientprotocolexception.toString());
			} finally {
				ccm.shutdown();
			}

			try {
				JSONArray jArray = new JSONArray(responseFromGetAllUserAPI);
				Log.v("All User JSON Size", "" + jArray.length());
				JSONObject json = jArray.getJSONObject(0);
				// The first element decides the outcome. A reply without a code field is treated
				// as the end of the list, so paging stops with "2".
				if (json.has("code")) {
					resultCode = json.getString("code");
					if (resultCode.equals("0")) {
						// Every element, the first included, is read as a user row. A missing id
						// or location ends the page with "1".
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject json_data = jArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							UserDetail userItem = new UserDetail();
							userItem.setId(Integer.parseInt(json_data
									.getString("id")));
							if (!json_data.getString("gender").equals("null"))
								userItem.setName(json_data.getString("name"));
							else
								userItem.setName(json_data.getString("name"));
							userItem.setStatus(json_data.getString("status"));
							map.put("location", json_data.getString("location"));
							userItem.setLocation(json_data.getString("location"));
							// a failed distance calculation counts the user as far away
							try {
								// Distance is computed only when the row has a location and this
								// device's latitude is not exactly 0.0, which the code treats as
								// having no own position.
								if (!json_data.getString("location").equals("null")
										&& !String.valueOf(RecentChatList.latitude)
												.equals("0.0")) {
									// location is "lat,lng": for example, "10.5,20.25" splits into
									// two doubles, which are passed after this device's
									// coordinates.
									String[] coordinate = json_data.getString(
											"location").split(",");
									float[] results = new float[3];
									Location.distanceBetween(
											RecentChatList.latitude, RecentChatList.longitude,
											Double.valueOf(coordinate[0]),
											Double.valueOf((coordinate[1])),
											results);
									if (results != null && results.length > 0) {
										// results[0] is the distance in metres. Dividing by 1000
										// and flooring gives whole kilometres as a double string;
										// for example, 12345 m becomes "12.0". This is shown with
										// the km suffix and kept bare in distancekm.
										String distance = String.valueOf(Math
												.floor(results[0] / 1000.0));
										userItem.setStatus(json_data
												.getString("status"));
										map.put("distance", distance
												+ chatList.getString(R.string.km));
										map.put("distancekm", distance);
									} else {
										map.put("distance", "0"
												+ chatList.getString(R.string.km));
										// 50000 acts as a far-away distance, so the 20 km test
										// below always leaves this user off the nearby lists.
										map.put("distancekm", "50000");
									}
								} else {
									userItem.setStatus(json_data
											.getString("status"));
									map.put("distancekm", "50000");
								}
							} catch (Exception e) {
								map.put("distancekm", "50000");
							}
							try {
								userItem.setGender(json_data.getString("gender"));
								userItem.setDob(json_data.getString("dob"));
								// dob drives the age entry. An empty dob gives an empty entry. A
								// computed age of "0", a gender of "null" or any failure falls
								// back to the raw dob.
								if (json_data.getString("dob") != null
										&& !json_data.getString("dob").equals(
												"")) {
									try {
										if (!chatList.calculateAge(json_data
												.getString("dob"))[0].toString().equals("0")) {
											if (!json_data.getString("gender")
													.equals("null")) {
												// Anything other than the localized male string is
												// labelled female. The result overwrites the task's
												// gender field, which this request's query has
												// already sent.
												if (json_data.getString("gender")
														.equals(chatList
																.getResources()
																.getString(
																		R.string.male)))
													gender = chatList
															.getResources()
															.getString(R.string.male);
												else
													gender = chatList
															.getResources()
															.getString(
																	R.string.female);
												userItem.setName(
														json_data.getString("name")
																+ "性別:"
																+ gender
																+ " "
																+ "年齢:"
																+ chatList
																		.calculateAge(json_data
																				.getString("dob"))[0]
																		.toString());
												map.put("age", "性別:" + gender + " " + "年齢:"
														+ chatList.calculateAge(json_data.getString("dob"))[0]);
											} else
												map.put("age",
														json_data.getString("dob"));
										} else
											map.put("age",
													json_data.getString("dob"));
									} catch (Exception e) {
										map.put("age",
												json_data.getString("dob"));
									}
								} else
									map.put("age", "");
								// The setters from here run for every row, whichever age branch
								// ran above. Blood type and work are left unset when the server
								// sends an empty string.
								userItem.setName(json_data.getString("name"));
								userItem.setGender(json_data.getString("gender"));
								userItem.setImage(json_data
										.getString("image"));
								userItem.setPhone(json_data
										.getString("phone"));
								userItem.setPhoneCode(json_data
										.getString("phone_code"));
								userItem.setEmail(json_data.getString("email"));
								if (!(json_data.getString("blood_type")).equals(""))
									userItem.setBloodType(json_data.getString("blood_type"));
								if (!(json_data.getString("work")).equals(""))
									userItem.setWork(json_data.getString("work"));
								userItem.setFlag(0);
								// MarkerInfoClickListener reads these keys back for nearby rows
								// and parses id as an int.
								map.put("id", json_data.getString("id"));
								map.put("name", json_data.getString("name"));
								map.put("gender", json_data.getString("gender"));
								map.put("online", json_data.getString("online"));
								map.put("cnt", json_data.getString("cnt"));
								// last_seen is stored as epoch milliseconds. The server text is
								// read in the device's default time zone, and an empty or
								// unparseable value falls back to now.
								final long currentTime = new Date().getTime();
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date goodDateTo;
								if (!(json_data.getString("last_seen"))
										.equals("")) {
									try {
										goodDateTo = sdf.parse(json_data
												.getString("last_seen"));
										final long lastSeen = goodDateTo
												.getTime();
										map.put("last_seen",
												Long.toString(lastSeen));
									} catch (ParseException e) {
										map.put("last_seen",
												Long.toString(currentTime));
										Log.v("Error in Parsing:",
												"" + e.toString());
									}
								} else {
									map.put("last_seen",
											Long.toString(currentTime));
								}
								// The map is added before the nearby fields are put, but it is the
								// same object, so grid rows of nearby users also carry those
								// fields.
								chatList.gridData.add(map);
								// Nearby means a known location and a distancekm of at most 20.
								// "12.0" qualifies, while the 50000 fallback never does.
								if (!json_data.getString("location").equals(
										"null")
										&& Double
												.parseDouble(map.get("distancekm")) <= 20) {
									map.put("image", json_data.getString("image"));
									map.put("phone", json_data.getString("phone"));
									map.put("phone_code", json_data.getString("phone_code"));
									map.put("email", json_data.getString("email"));
									map.put("dob", json_data.getString("dob"));
									map.put("status", json_data.getString("status"));
									map.put("blood_type", json_data.getString("blood_type"));
									map.put("work", json_data.getString("work"));
									chatList.nearbyUsers.add(map);
									chatList.nearbyUserDetails.add(userItem);
								}
								chatList.users.add(userItem);
							} catch (Exception e) {
								Log.v("Get All User", "Exception --->"
										+ e.toString());
								return "1";
							}

						}
						return "0";
					} else
						return resultCode;
				} else {
					RecentChatList.hasMoreUsers = false;
					return "2";
				}
			} catch (Exception e) {
				Log.v("Get All User", "Exception --->" + e.toString());
				return "1";
			}
		} catch (IOException ioException) {
			Log.v("Get All User 2", "Exception---->" + ioException.toString());
			return "5";
		}
	}

	/**
	 * Runs on the UI thread. It always hides the progress indicators and completes the list's
	 * load-more state. On "0" it shows the view chosen by the stored "view" setting: "1" list, "2"
	 * grid, "3" map. Any other result stops paging.
	 */
	protected void handleResult(String result) {
		chatList.progressBar.setVisibility(View.GONE);
		chatList.loadingMessage.setVisibility(View.GONE);
		chatList.loadMoreListView.onLoadMoreComplete();
		if (result.equals("0")) {
			if (HitomeStorage.getValue(chatList.getApplicationContext(), "view")
					.equals("1")) {
				chatList.listViewButton.setVisibility(View.GONE);
				chatList.gridViewButton.setVisibility(View.VISIBLE);
				chatList.gridView.setVisibility(View.GONE);
				chatList.mapLayout.setVisibility(View.GONE);
				chatList.loadMoreListView.setVisibility(View.VISIBLE);
				Log.v("User List Size", "" + chatList.gridData.size());
				// A new adapter is built over the whole shared users and gridData on every page.
				chatList.listAdapter = new UserListAdapter(
						chatList.getLayoutInflater(), chatList.users, chatList
								.getApplicationContext(), chatList.gridData);
				chatList.loadMoreListView.setAdapter(chatList.listAdapter);
				// With 150 rows and no reset, the list jumps to position 50, leaving the last 100
				// rows below. With fewer than 100 rows, it selects the end. With exactly 100 rows,
				// or after a reset with more, the list stays where setAdapter put it.
				if (chatList.gridData.size() > 100 && !reset) {
					chatList.loadMoreListView.setSelection(chatList.gridData
							.size() - 100);
					chatList.listAdapter.notifyDataSetChanged();
					chatList.listAdapter.notifyDataSetInvalidated();

				} else if (chatList.gridData.size() < 100) {
					chatList.loadMoreListView.setSelection(chatList.gridData
							.size());
					chatList.listAdapter.notifyDataSetChanged();
					chatList.listAdapter.notifyDataSetInvalidated();
				}

			} else if (HitomeStorage.getValue(chatList.getApplicationContext(),
					"view").equals("2")) {
				try {
					chatList.gridViewButton.setVisibility(View.GONE);
					chatList.listViewButton.setVisibility(View.VISIBLE);
					chatList.gridView.setVisibility(View.VISIBLE);
					chatList.loadMoreListView.setVisibility(View.GONE);
					chatList.mapLayout.setVisibility(View.GONE);
					chatList.gridAdapter = new UserGridAdapter(
							chatList.getLayoutInflater(), chatList.users,
							chatList.getApplicationContext(), chatList.gridData);
					chatList.gridView.setAdapter(chatList.gridAdapter);
					chatList.gridView.setHasMoreItems(true);
					chatList.gridView.onFinishLoading(true, chatList.gridData);
					if (chatList.gridData.size() > 100 && !reset) {
						chatList.gridView.setSelection(chatList.gridData
								.size() - 100);
						chatList.gridAdapter.notifyDataSetChanged();
						chatList.gridAdapter.notifyDataSetInvalidated();
					}
				} catch (Exception e) {
				}
			} else if (HitomeStorage.getValue(chatList.getApplicationContext(),
					"view").equals("3")) {
				chatList.mapViewButton.setVisibility(View.GONE);
				chatList.listViewButton.setVisibility(View.VISIBLE);
				chatList.gridViewButton.setVisibility(View.VISIBLE);
				chatList.mapLayout.setVisibility(View.VISIBLE);
				chatList.gridView.setVisibility(View.GONE);
				chatList.loadMoreListView.setVisibility(View.GONE);
				chatList.showNearbyUsersOnMap();
			}
		} else {
			// A failure, a server code other than "0", or the "2" end marker disables paging for
			// both LoadMoreListener and ListRefreshCallback. Paging stays off until the
			// three-argument constructor sets hasMoreUsers again.
			chatList.gridView.setHasMoreItems(false);
			chatList.hasMoreUsers = false;
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchUsers();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
