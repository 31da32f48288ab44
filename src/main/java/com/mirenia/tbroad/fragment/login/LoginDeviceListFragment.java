/*
 * Shows the signed-in account's registered devices as a list and lets the user delete other
 * devices or go on to register this one. After the fragment's activity is created, the views are
 * bound and the list is fetched from "/api/device/mydevice-v2n". Each delete or edit request
 * fetches the list again when it succeeds. The fetched JSON objects sit in the shared deviceList,
 * which the adapter reads on every redraw. The add button is enabled only while the device count
 * is below the server's max_device limit.
 */
package com.mirenia.tbroad.fragment.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.adapter.ObjectListAdapter;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.tbroad.view.RootActivity;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.DateController;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PhoneInfo;
import com.mirenia.utils.PrefUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its layout is inflated in onCreateView and installed as the ProgressFragment content in
 * onActivityCreated, so every view field stays null until onActivityCreated has run.
 */
public class LoginDeviceListFragment extends ProgressFragment {

    View fragmentView;
    TextView helperLabel, deleteCountLabel;
    public static final String DEVICE_CALL_TYPE_LOGIN = "PAGE_TYPE_LOGIN_DEVICE_MANAGER";
    public static final String DEVICE_CALL_TYPE_MYPAGE = "PAGE_TYPE_MYPAGE_DEVICE_MANAGER";


    ListView deviceListView;
    /**
     * Holds the JSONObject entries from the server's "list" array. The adapter casts each entry
     * back to JSONObject, so nothing else should be added here.
     */
    ArrayList<Object> deviceList = new ArrayList<Object>();
    ObjectListAdapter deviceAdapter;
    HttpConnect httpConnect;
    PrefUtil prefUtil;
    /**
     * Taken from the "page" argument; DEVICE_CALL_TYPE_MYPAGE hides the add button and any other
     * value shows it.
     */
    String pageType;

    Button addDeviceButton;

    /**
     * Binds the views, configures the adapter and starts the first list request. It needs
     * fragmentView and httpConnect to be set already, and it requires a "page" argument because
     * pageType is compared without a null check.
     */
    void initViews() {
        helperLabel = (TextView) fragmentView.findViewById(R.id.lbl_device_list_helper);
        // This helper text is only a placeholder until the list response arrives, when it is
        // rebuilt with the server's max_device value.
        String helperText = "한 아이디로 <font color='#f47726'><b>최대 4대</b></font>의 기기에서 이용하실 수 있습니다.<br/>아래 기기중 <font color='#f47726'><b>하나를 삭제하고 등록</b></font>해주세요.";
        helperLabel.setText(Html.fromHtml(helperText));
        deleteCountLabel = (TextView) fragmentView.findViewById(R.id.lbl_delete_cnt);
        prefUtil = new PrefUtil(getActivity());
        deviceListView = (ListView) fragmentView.findViewById(R.id.list_device);
        pageType = getArguments().getString("page");
        addDeviceButton = (Button) fragmentView.findViewById(R.id.btn_device_add);
        if (pageType.equalsIgnoreCase(DEVICE_CALL_TYPE_MYPAGE)) {
            addDeviceButton.setVisibility(View.GONE);
        } else {
            addDeviceButton.setVisibility(View.VISIBLE);
        }
        // Rows reuse convertView through a DeviceViewHolder stored in the view tag. A recycled row
        // therefore has its fields rewritten each time, including delete visibility and the click
        // listener.
        deviceAdapter = new ObjectListAdapter(getActivity(), deviceList, new ObjectListAdapter.onCreateAdapterItem() {

            @Override
            public View createAdapterItem(int position, View convertView, ViewGroup parent) {
                try {

                    DeviceViewHolder holder;

                    if (convertView != null) {
                        holder = (DeviceViewHolder) convertView.getTag();
                    } else {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_login_device_item, null);
                        holder = new DeviceViewHolder();
                        holder.bindViews(convertView);
                        convertView.setTag(holder);
                    }
                    // Reading a missing key with getString throws here, and the outer catch then
                    // returns the row as it was, possibly still holding values from a recycled
                    // item.
                    final JSONObject item  = (JSONObject) deviceList.get(position);
                    final String  deviceUuID;
                    final String name = item.getString("name");
                    String model = item.getString("model");
                    String date = item.getString("created_at");
                    if(item.getString("adult").equalsIgnoreCase("Y")) {
                        holder.adultLabel.setText("성인허용");
                       holder.adultLabel.setBackgroundResource(R.drawable.bg_pink_rect_radius);
                    } else {
                        holder.adultLabel.setText("성인제한");
                        holder.adultLabel.setBackgroundResource(R.drawable.bg_pink_rect_radius);
                    }


                    // created_at is reformatted to DateController's dot style before display.
                    holder.dateLabel.setText(DateController.getStringtoFormat(date, DateController.DATE_TYPE_DOT));

                    holder.modelLabel.setText(model);
                    holder.nameLabel.setText(name);

                    deviceUuID = item.getString("uuid");

                    // the device currently in use cannot delete itself
                    if(PhoneInfo.getUniqueID(getActivity()).equalsIgnoreCase(deviceUuID)) {
                        // INVISIBLE rather than GONE keeps the row layout the same width as rows
                        // that show the button. The uuid check is case-insensitive.
                        holder.deleteButton.setVisibility(View.INVISIBLE);
                    } else {
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    }
                    // The listener captures this row's item and name, so rebinding a recycled row
                    // replaces it with one for the new item.
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the first dialog callback deletes; the second callback does
                            // nothing, so the dialog just closes.
                            AlertUtile.showAlertMeg(getActivity(), "기기 삭제", name + "을 기기 목록에서 삭제하시겠습니까?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {

                                        String deviceUuID = item.getString("uuid");
                                        // Deletes always send device type "phone", whatever the
                                        // row's model is.
                                        deleteDevice(deviceUuID, "phone");
                                    } catch (Exception e) {}
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                        }
                    });

                } catch (Exception e) { e.printStackTrace();}

                return convertView;
            }
        });

        deviceListView.setAdapter(deviceAdapter);

        onConnectDeviceList();
    }

    /**
     * Posts the device id and type, plus user_no when the fragment was given one. A successful
     * response refreshes the list; a failure leaves the list unchanged.
     */
    void deleteDevice(String deviceId, String deviceType) {
        RequestParams params = new RequestParams();
        params.put("device_id", deviceId);
        params.put("device_type", deviceType);
        if (getArguments().containsKey("user_no")) {
            params.put("user_no", getArguments().getString("user_no"));
        }
        httpConnect.onConnect("/api/device/delete", params, true, new OnConnectHttp() {
            @Override
            public void onConnectOk(JSONObject object) {
               onConnectDeviceList();
            }

            @Override
            public void onConnectFail(JSONObject object) {
            }

            @Override
            public void onConnectFinesh() {

            }
        });
    }

    /**
     * Sends edited device fields. device_type is added only when non-null, user_no only when it is
     * in the arguments, and user_id always comes from preferences.
     */
    void editDevice(String deviceId, String deviceModel, String deviceOs, String deviceType, String deviceName, String adult) {
        RequestParams params = new RequestParams();
        params.put("device_id", deviceId);
        params.put("device_model", deviceModel);
        params.put("device_os", deviceOs);
        if (deviceType != null) {
            params.put("device_type", deviceType);
        }
        params.put("device_name", deviceName);
        params.put("adult", adult);

        if (getArguments().containsKey("user_no")) {
            params.put("user_no", getArguments().getString("user_no"));
        }
        params.put("user_id", prefUtil.getPrefDataString("user_id", ""));
        httpConnect.onConnect("/api/device/deviceedit-v2", params, true, new OnConnectHttp() {
            @Override
            public void onConnectOk(JSONObject object) {
                try {
                    JSONObject dataObject = object.getJSONObject("data");
                    // The uuid is read from the top level of the response, while the edited fields
                    // come from "data".
                    String deviceUuId = object.getString("uuid");
                    // store the edited values locally when this device was the one edited
                    if(PhoneInfo.getUniqueID(getActivity()).equalsIgnoreCase(deviceUuId)) {
                        Iterator<String> iterator = dataObject.keys();
                        while (iterator.hasNext()) {
                            String keyName = iterator.next();
                            String valueName = dataObject.getString(keyName);
                            if(keyName.equalsIgnoreCase("name")) {
                                keyName = "device_name";
                            }
                            prefUtil.setPrefDataString(keyName, valueName);
                        }
                    }
                } catch (Exception e) {}
                // This call sits outside the try, so the list reloads even when the local
                // preference update threw.
                onConnectDeviceList();
            }

            @Override
            public void onConnectFail(JSONObject object) {
            }

            @Override
            public void onConnectFinesh() {

            }
        });

    }


    /**
     * Order matters here: httpConnect must exist before initViews, because initViews immediately
     * calls onConnectDeviceList.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(fragmentView);
        setContentShown(true);
        httpConnect = new HttpConnect(getActivity());
        initViews();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Fetches the device list using the optional user_no and the user_id and auth_id saved in
     * preferences, then refreshes the list, helper text, delete count and add button from the
     * response.
     */
    void onConnectDeviceList() {
        RequestParams params = new RequestParams();
        if (getArguments().containsKey("user_no")) {
            params.put("user_no", getArguments().getString("user_no"));
        }
        params.put("user_id", prefUtil.getPrefDataString("user_id", ""));
        params.put("auth_id", prefUtil.getPrefDataString("auth_id", ""));
        httpConnect.onConnect("/api/device/mydevice-v2n", params, true, new OnConnectHttp() {
            @Override
            public void onConnectOk(JSONObject object) {
                try {
                    CustomLog.e("object =  > " + object);
                    // The list is cleared and refilled in place, so the adapter keeps the same
                    // backing list and only needs notifyDataSetChanged.
                    deviceList.clear();
                    JSONObject dataObject = object.getJSONObject("data");
                    JSONArray deviceArray = dataObject.getJSONArray("list");
                    for(int i = 0; i < deviceArray.length(); i++) {
                        deviceList.add(deviceArray.get(i));
                    }
                    CustomLog.e("objectList Size = > " + deviceList.size());
                    deviceAdapter.notifyDataSetChanged();

                    JSONObject userObject = dataObject.getJSONObject("user");
                    String maxDevice = dataObject.getString("max_device");
                    String helperText = "한 아이디로 <font color='#f47726'><b>최대 " + maxDevice + "대</b></font>의 기기에서 이용하실 수 있습니다.<br/>아래 기기중 <font color='#f47726'><b>하나를 삭제하고 등록</b></font>해주세요.";
                    helperLabel.setText(Html.fromHtml(helperText));
                    // device_del is shown as a count followed by a suffix; it is displayed as the
                    // server sent it and is not parsed.
                    String deviceDel = userObject.getString("device_del");
                    deleteCountLabel.setText(deviceDel + "회");
                    // Example: with max_device "4", three devices enable the button and four
                    // disable it. If max_device is not an integer, parseInt throws into the catch
                    // after the list, helper text and count are already updated, and the button
                    // keeps its previous state.
                    if (deviceList.size() <  Integer.parseInt(maxDevice)) {
                        addDeviceButton.setEnabled(true);
                        addDeviceButton.setAlpha(1.0f);
                        // The listener is attached only in the enabled branch. A listener from an
                        // earlier load stays on the button, but it does nothing while the button
                        // is disabled.
                        addDeviceButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The cast assumes the host is a DetailActivity; navigation itself
                                // uses RootActivity's showFragmentAddtoBackStack.
                                RootActivity activity = (DetailActivity) getActivity();
                                Fragment fragment = new LoginDeviceAddFragment();
                                Bundle bundlde = new Bundle();
                                String userName = prefUtil.getPrefDataString("name", "");
                                // The add screen takes user_no and name from preferences, not from
                                // this fragment's arguments, and is always opened with
                                // DEVICE_CALL_TYPE_LOGIN.
                                String userNo = prefUtil.getPrefDataString("user_no", "");
                                bundlde.putString("page", DEVICE_CALL_TYPE_LOGIN);
                                bundlde.putString("user_no", userNo);
                                bundlde.putString("name", userName);
                                fragment.setArguments(bundlde);
                                activity.showFragmentAddtoBackStack(fragment);
                            }
                        });
                    }  else {
                        addDeviceButton.setEnabled(false);
                        addDeviceButton.setAlpha(0.5f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }




            }

            @Override
            public void onConnectFail(JSONObject object) {

            }

            @Override
            public void onConnectFinesh() {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept for setContentView later. The view returned to the system is
        // the ProgressFragment wrapper from super.
        fragmentView = inflater.inflate(R.layout.fragment_device_list, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // pageType is read again on each resume, and any exception, such as missing arguments,
            // is ignored. Button visibility is still set only in initViews.
            pageType = getArguments().getString("page");
        } catch (Exception e){}
        // The navigation title is set only when the host is a DetailActivity.
        if(getActivity() instanceof DetailActivity) {
            ((DetailActivity)getActivity()).settingNaviView("기기 관리");
        }
    }

    @Override
    public void onStart() {
        super.onStart();



    }


    /**
     * Caches one row's child views so that recycled rows skip repeated findViewById calls.
     */
    class DeviceViewHolder {

        public Button deleteButton;
    
        public TextView nameLabel;

        public TextView dateLabel;

        public TextView modelLabel;

        public TextView adultLabel;

        /**
         * Called once per newly inflated row, before the holder is stored as the row's tag.
         */
        public void bindViews(View view) {
            deleteButton = (Button) view.findViewById(R.id.btn_device_delete);
            nameLabel = (TextView) view.findViewById(R.id.lbl_device_name);
            dateLabel = (TextView) view.findViewById(R.id.lbl_device_date);
            modelLabel = (TextView) view.findViewById(R.id.lbl_device_model);
            adultLabel = (TextView) view.findViewById(R.id.lbl_adult);
        }
    }

}
