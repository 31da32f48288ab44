/*
 * Collects a user profile (typed id, gender, age, region and one to three favourite titles) and
 * posts it as JSON to the media server, storing the returned recommendation group in preferences.
 * onCreateView inflates the layout, fills the age and region JSON lists from string arrays and
 * wires the checkbox rows and submit button, and onActivityCreated then hands rootView to the
 * progress container and builds the two spinners from those lists. Spinner callbacks keep the age
 * and region fields current. The submit click validates every input, composes the payload and
 * starts SendUserInfoTask, whose result either finishes the activity or shows an alert.
 */
package com.mirenia.tbroad.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.adapter.JsonArrayAdapter;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.NaviView;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.PhoneInfo;
import com.mirenia.utils.PrefUtil;
import com.mirenia.utils.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileFragment extends ProgressFragment {
	/**
	 * Created in onCreateView and read both by the back key handler and by SendUserInfoTask when
	 * saving the profile id and group.
	 */
	private PrefUtil prefUtil;
	private View rootView;
	/**
	 * Index i of this array pairs with preferenceNames[i]; both hold six entries, so the submit
	 * loop can map checked boxes to names by position.
	 */
	private CheckBox[] preferenceBoxes;
	private Toast exitToast;
	
	private final String title = "프로필 등록";
	private final String[] preferenceNames =
		{	"무한도전",
			"뽀로로",
			"삼시세끼",
			"앵그리버드",
			"왕좌의게임",
			"태양의후예"
		};

	private final int registerMode = 1;
	private final int updateMode = 2;

	/**
	 * Starts at 0, so the first back press always lands outside the 2000 ms window, because
	 * currentTimeMillis is far larger than 2000.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Each entry is an object with a single "age" or "region" key; the spinner adapters and
	 * selection listeners read the same key back by position.
	 */
	private JSONArray ageItems = new JSONArray();
	private JSONArray regionItems = new JSONArray();

	/**
	 * The age and region fields stay empty until a spinner selection callback stores a value, and
	 * the submit handler rejects empty ones.
	 */
	private String userId = "";
	private String age = "";
	private String region = "";
	
	/**
	 * Needs rootView and the filled item lists, which is why it runs from onActivityCreated after
	 * onCreateView has built both.
	 */
	private void setupSpinners(){
		Spinner ageSpinner = (Spinner) rootView.findViewById(R.id.spinner_userprofile_age);
		ageSpinner.setAdapter(new JsonArrayAdapter(getActivity(), ageItems, new JsonArrayAdapter.onCreateAdapterItem() {
			@SuppressLint("InflateParams")
			@Override
			public View createAdapterItem(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				CategoryViewHolder holder;
				// A recycled row already carries its holder as the tag, so the label lookup is
				// done only once per inflated row.
				if(v != null)
					holder = (CategoryViewHolder) v.getTag();
				else {
					v = LayoutInflater.from(getActivity()).inflate(R.layout.view_category_name_item, null);
					holder = new CategoryViewHolder();
					holder.bindViews(v);
					v.setTag(holder);
				}

				try {
					// Per-row read failures are logged and leave the label with whatever text the
					// recycled view held.
					JSONObject item = ageItems.getJSONObject(position);
					holder.categoryName.setText(item.getString("age"));
				} catch (Exception e) {
					CustomLog.e(e);
				}
				return v;
			}
		}));
		ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Restyles the spinner's first lbl_category_name view, keeping the closed
					// spinner's label at the basic font colour, size, normal weight and zero
					// padding.
					TextView txtTitle = (TextView) parent.findViewById(R.id.lbl_category_name);
					txtTitle.setTextColor(getResources().getColor(R.color.font_color_basic));
					txtTitle.setTextSize(Util.getPxToDip(getActivity(), getResources().getDimension(R.dimen.font_t_size)));
					txtTitle.setTypeface(null, Typeface.NORMAL);
					txtTitle.setPadding(0,0,0,0);
				} catch (Exception e) {
					CustomLog.e(e);
				}
				try {
					// This is the value later sent as "age"; a failed read keeps the previous
					// selection.
					JSONObject item = ageItems.getJSONObject(position);
					age = item.getString("age");
				} catch (Exception e) {
					CustomLog.e(e);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		Spinner regionSpinner = (Spinner) rootView.findViewById(R.id.spinner_userprofile_region);
		// Mirrors the age spinner but reads the "region" key from regionItems.
		regionSpinner.setAdapter(new JsonArrayAdapter(getActivity(), regionItems, new JsonArrayAdapter.onCreateAdapterItem() {
			@SuppressLint("InflateParams")
			@Override
			public View createAdapterItem(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				CategoryViewHolder holder;
				if(v != null)
					holder = (CategoryViewHolder) v.getTag();
				else {
					v = LayoutInflater.from(getActivity()).inflate(R.layout.view_category_name_item, null);
					holder = new CategoryViewHolder();
					holder.bindViews(v);
					v.setTag(holder);
				}

				try {
					JSONObject item = regionItems.getJSONObject(position);
					holder.categoryName.setText(item.getString("region"));
				} catch (Exception e) {
					CustomLog.e(e);
				}
				return v;
			}
		}));
		regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					TextView txtTitle = (TextView) parent.findViewById(R.id.lbl_category_name);
					txtTitle.setTextColor(getResources().getColor(R.color.font_color_basic));
					txtTitle.setTextSize(Util.getPxToDip(getActivity(), getResources().getDimension(R.dimen.font_t_size)));
					txtTitle.setTypeface(null, Typeface.NORMAL);
					txtTitle.setPadding(0,0,0,0);
				} catch (Exception e) {
					CustomLog.e(e);
				}
				try {
					JSONObject item = regionItems.getJSONObject(position);
					// Stored value becomes the "region" field of the submitted profile.
					region = item.getString("region");
				} catch (Exception e) {
					CustomLog.e(e);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	/**
	 * Shared by both spinners since they inflate the same row layout; it caches the label view so
	 * getView work stays cheap on recycled rows.
	 */
	private class CategoryViewHolder {
		private TextView categoryName;
		private void bindViews(View parent) {
			categoryName = (TextView) parent.findViewById(R.id.lbl_category_name);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// rootView was built in onCreateView but not returned from it; here it is placed into the
		// progress container and shown.
		setContentView(rootView);
		setContentShown(true);
		setupSpinners();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Focus is taken so the root view receives key events, letting the listener below
		// intercept the back key.
		rootView = inflater.inflate(R.layout.fragment_user_profile, null);
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							// Without a registered profile, a second back press within 2 seconds exits the app
							if(prefUtil.getPrefDataString("profile_user_id", "").equals("")) {
								// For example, a press at t=10000 stores 10000 and shows the
								// toast; a second press at t=11500 is within 10000+2000, so the
								// app is sent back and the process ends.
								if (System.currentTimeMillis() > lastBackPressTime + 2000) {
									lastBackPressTime = System.currentTimeMillis();
									exitToast = Toast.makeText(getActivity(), R.string.APP_EXIT_GUIDE, Toast.LENGTH_SHORT);
									exitToast.show();
									return true;
								} else if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
									exitToast.cancel();
									getActivity().moveTaskToBack(true);
									android.os.Process.killProcess(android.os.Process.myPid() );
									System.exit(1);
								}
							}
							// The back key is consumed in every case, so when a profile id is
							// already stored the press does nothing here.
							return true;
					}
				}
				return false;
			}
		});
		prefUtil = new PrefUtil(getActivity());
		
		// Builds the spinner data before the spinners exist; a JSON failure on one entry only
		// drops that entry.
		String[] ages = getResources().getStringArray(R.array.AGE_LIST);
		for(int i=0;i<ages.length;i++){
			try {
				JSONObject item = new JSONObject();
				item.put("age", ages[i]);
				ageItems.put(item);
			} catch (JSONException e) {
				CustomLog.e(e);
			}
		}
		
		String[] regions = getResources().getStringArray(R.array.REGION_LIST);
		for(int i=0;i<regions.length;i++){
			try {
				JSONObject item = new JSONObject();
				item.put("region", regions[i]);
				regionItems.put(item);
			} catch (JSONException e) {
				CustomLog.e(e);
			}
		}

		preferenceBoxes = new CheckBox[6];
		preferenceBoxes[0] = (CheckBox)rootView.findViewById(R.id.chk_userprofile_preference1);
		preferenceBoxes[1] = (CheckBox)rootView.findViewById(R.id.chk_userprofile_preference2);
		preferenceBoxes[2] = (CheckBox)rootView.findViewById(R.id.chk_userprofile_preference3);
		preferenceBoxes[3] = (CheckBox)rootView.findViewById(R.id.chk_userprofile_preference4);
		preferenceBoxes[4] = (CheckBox)rootView.findViewById(R.id.chk_userprofile_preference5);
		preferenceBoxes[5] = (CheckBox)rootView.findViewById(R.id.chk_userprofile_preference6);

		// Whole rows are clickable, and the shared listener flips the matching checkbox so tapping
		// anywhere on a row toggles it.
		rootView.findViewById(R.id.li_userprofile_preference1).setOnClickListener(clickListener);
		rootView.findViewById(R.id.li_userprofile_preference2).setOnClickListener(clickListener);
		rootView.findViewById(R.id.li_userprofile_preference3).setOnClickListener(clickListener);
		rootView.findViewById(R.id.li_userprofile_preference4).setOnClickListener(clickListener);
		rootView.findViewById(R.id.li_userprofile_preference5).setOnClickListener(clickListener);
		rootView.findViewById(R.id.li_userprofile_preference6).setOnClickListener(clickListener);
		rootView.findViewById(R.id.btn_userprofile_add).setOnClickListener(clickListener);
		// The superclass supplies the returned view; rootView is attached to it later in
		// onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The six preference cases only toggle state; all validation and sending happen in the
			// btn_userprofile_add case.
			switch (v.getId()) {
				case R.id.li_userprofile_preference1:
					preferenceBoxes[0].setChecked(!preferenceBoxes[0].isChecked());
					break;
				case R.id.li_userprofile_preference2:
					preferenceBoxes[1].setChecked(!preferenceBoxes[1].isChecked());
					break;
				case R.id.li_userprofile_preference3:
					preferenceBoxes[2].setChecked(!preferenceBoxes[2].isChecked());
					break;
				case R.id.li_userprofile_preference4:
					preferenceBoxes[3].setChecked(!preferenceBoxes[3].isChecked());
					break;
				case R.id.li_userprofile_preference5:
					preferenceBoxes[4].setChecked(!preferenceBoxes[4].isChecked());
					break;
				case R.id.li_userprofile_preference6:
					preferenceBoxes[5].setChecked(!preferenceBoxes[5].isChecked());
					break;
				case R.id.btn_userprofile_add:
					EditText editText_id = (EditText) rootView.findViewById(R.id.ed_userprofile_id);
					userId = editText_id.getText().toString();
					// Checks run in order id, gender, age, region, favourites, and the first
					// failure shows its alert and stops the submit.
					if (Util.isNull(userId)) {
						AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "아이디를 입력하세요.");
						return;
					}
					// A typed id of "kim" becomes "TBRD" followed by the device id followed by
					// "kim"; this composed value is what gets stored after success.
					userId = "TBRD" + PhoneInfo.getUniqueID(getActivity()) + userId;

					String gender = "";
					RadioGroup genderGroup = (RadioGroup) rootView.findViewById(R.id.rag_userprofile_gender);
					// Gender stays empty if neither radio button is checked, which the next check
					// rejects.
					if(genderGroup.getCheckedRadioButtonId() == R.id.ra_userprofile_gender_man) {
						gender = "남자";
					} else if(genderGroup.getCheckedRadioButtonId() == R.id.ra_userprofile_gender_girl) {
						gender = "여자";
					}
					
					if (Util.isNull(gender)) {
						AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "성별을 선택하세요.");
						return;
					}
					
					if (Util.isNull(age)) {
						AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "연령을 선택하세요.");
						return;
					}
					
					if (Util.isNull(region)) {
						AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "거주지를 선택하세요.");
						return;
					}
					
					try {
						JSONObject user = new JSONObject();
						JSONObject userInfo = new JSONObject();
						userInfo.put("userId", userId);
						userInfo.put("age", age);
						userInfo.put("region", region);
						userInfo.put("gender", gender);
						
						JSONArray favoriteContents = new JSONArray();
						// Checking the first and third boxes yields an array with
						// preferenceNames[0] and preferenceNames[2], in box order.
						for(int i=0; i<preferenceBoxes.length; i++){
							if(preferenceBoxes[i].isChecked()){
								favoriteContents.put(preferenceNames[i]);
							}
						}
						
						// Zero or more than three selections are rejected; a valid array is stored
						// under the key "favorateContents" exactly as spelled.
						if(favoriteContents.length() < 1 || favoriteContents.length() > 3) {
							AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "선호대상 컨텐츠를 1~3개 선택하세요.");
							return;
						} else {
							userInfo.put("favorateContents", favoriteContents);
						}
						
						// The final body has the form {"userIndex":[{userId, age, region, gender,
						// favorateContents}]}, a one-element array.
						JSONArray userIndex = new JSONArray();
						userIndex.put(userInfo);
						user.put("userIndex", userIndex);
						
						String param = user.toString();
						CustomLog.d("json:::" + param);
						// The URL is passed as params[0] and the JSON text as params[1], the order
						// doInBackground reads them in.
						new SendUserInfoTask(registerMode).execute(HttpConnect.MEDIA_HOST + HttpConnect.MEDIA_SEND_USER_INFO, param);
					} catch (Exception e) {
						CustomLog.e(e);
						AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "사용자 정보 조합 중 오류가 발생하였습니다");
					}
					break;
			}
		}
	};
	
	/**
	 * The mode given at construction selects how onPostExecute handles the response; only
	 * registerMode is acted on.
	 */
	private class SendUserInfoTask extends AsyncTask<String, Void, String> {
		private int mode;
		
		public SendUserInfoTask(int mode) {
			this.mode = mode;
		}
		
		@Override
		protected String doInBackground(String... params) {
		    String data = "";
		    HttpClient httpClient = null;

		    InputStream inputStream = null;
		    BufferedReader bufferedReader = null;
		    HttpPost postSend = null;
		    String url = params[0];
		    
		    try{
		        httpClient = new DefaultHttpClient();
		        postSend = new HttpPost(url);
		        
		        // The body is encoded as UTF-8 and sent with a JSON content type so the Korean
		        // field values reach the server intact.
		        StringEntity se = new StringEntity(params[1], "utf-8");
		        postSend.setEntity(se);
		        postSend.setHeader("Content-Type", "application/json");
		    	
		        HttpResponse httpResponse = httpClient.execute(postSend);
		        HttpEntity entity = httpResponse.getEntity();
		        inputStream = entity.getContent();
		        if (inputStream != null) {
		            // Lines are joined with a trailing newline each, so the returned text always
		            // ends in "\n" when the body is non-empty.
		            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
		            StringBuilder stringBuilder = new StringBuilder();
		            String line = null;
		            while ((line = bufferedReader.readLine()) != null) {
		                stringBuilder.append(line + "\n");
		            }
		            data = stringBuilder.toString();
		        }
		    } catch(Exception e){
		    	CustomLog.e(e);
		        // Marking the task cancelled makes AsyncTask call onCancelled instead of
		        // onPostExecute, which shows the network error alert.
		        cancel(false);
		    } finally {
		    	try{
		    		if(inputStream != null) inputStream.close();
		    	} catch(Exception e){}
		    	
		    	try{
		    		if(bufferedReader != null) bufferedReader.close();
		    	} catch(Exception e){}
		    	
		    	// Shutting down the connection manager releases the connection whether the request
		    	// succeeded or threw.
		    	if(httpClient != null) httpClient.getConnectionManager().shutdown();
		    }
		    return data;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			CustomLog.d("onPostExecute result:::::" + result);
			
			// An empty body is treated like a network failure and shows the same error alert.
			if(!Util.isNull(result)){
				try{
					if(mode == registerMode) {
						JSONObject json =new JSONObject(result);
						// Only the first element of recommendIndex is used; its recommendGroup is
						// saved and the hosting activity is closed.
						JSONArray list = json.getJSONArray("recommendIndex");
						if (list.length() > 0) {
							String userId = ((JSONObject)list.get(0)).getString("userId");
							String recommendGroup = ((JSONObject)list.get(0)).getString("recommendGroup");
							
							// This saves the id composed in onClick ("TBRD" + device id + typed
							// id), not the userId from the response. Once it is non-empty, the
							// back key handler in onCreateView stops offering to exit the app.
							prefUtil.setPrefDataString("profile_user_id", UserProfileFragment.this.userId);
							prefUtil.setPrefDataString("profile_user_group", recommendGroup);
							
							getActivity().finish();
						} else {
							// A well-formed response with an empty recommendIndex list leaves the
							// profile unsaved and the screen open.
							AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "등록된 정보가 올바르지 않습니다.");
						}
					}
				} catch (JSONException e) {
					CustomLog.e(e);
					// Malformed JSON or a missing key also falls back to the network error alert.
					onCancelled();
				}
			}else{
				onCancelled();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, getActivity().getText(R.string.ERROR_NETWORK).toString());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Title and navigation setup happen only inside DetailActivity; in any other host the
		// screen keeps that host's navigation.
		if (getActivity() instanceof DetailActivity) {
			((DetailActivity) getActivity()).settingNaviView(title);

			NaviView naviView = new NaviView(getActivity());
			naviView.createMainNavi(getActivity());
			// The left navigation button is hidden on this screen.
			naviView.setLeftBtnVisible(View.INVISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
