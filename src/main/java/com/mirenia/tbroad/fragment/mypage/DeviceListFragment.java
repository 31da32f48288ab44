/*
 * Shows the account's registered devices in a list fetched from the server. From that list the
 * user can delete another device, rename a device, toggle a device's adult flag, or register the
 * current phone while the account is under its device limit. onActivityCreated creates the
 * HttpConnect and then calls initViews, which binds the views, attaches an adapter over the shared
 * deviceList and requests the list. Every successful delete or edit requests the list again, so
 * deviceList is only ever refilled from a server response. The optional "user_no" argument is
 * forwarded with every request.
 */
package com.mirenia.tbroad.fragment.mypage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.adapter.ObjectListAdapter;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.CenterIconButton;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.BasicDialogInterface;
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

public class DeviceListFragment extends ProgressFragment {
    /**
     * Inflated in onCreateView and handed to setContentView in onActivityCreated; every
     * findViewById in initViews looks inside it.
     */
    View rootView;

    PrefUtil prefUtil;
    HttpConnect httpConnect;
    ListView deviceListView;
    /**
     * Taken from the "page" argument. initViews calls equalsIgnoreCase on it, so that argument
     * must be present before the fragment's activity is created.
     */
    String page;
    TextView deleteCountLabel;
    TextView helperLabel;


    /**
     * Expected values of the "page" argument. Only the mypage value is compared here; it hides the
     * add button, and every other value shows it.
     */
    public static final String DEVICE_CALL_TYPE_LOGIN = "PAGE_TYPE_LOGIN_DEVICE_MANAGER";
    public static final String DEVICE_CALL_TYPE_MYPAGE = "PAGE_TYPE_MYPAGE_DEVICE_MANAGER";

    void initViews() {
        helperLabel = (TextView)rootView.findViewById(R.id.lbl_device_list_helper);
        // Placeholder text with a fixed limit; it is replaced once a list response supplies
        // max_device.
        helperLabel.setText(Html.fromHtml("한 아이디로 <font color='#f47726'><b>최대 4대</b></font>의 기기에서 이용하실 수 있습니다.<br/>아래 기기중 <font color='#f47726'><b>하나를 삭제하고 등록</b></font>해주세요."));
        deleteCountLabel = (TextView)rootView.findViewById(R.id.lbl_delete_cnt);
        prefUtil = new PrefUtil(getActivity());
        deviceListView = (ListView)rootView.findViewById(R.id.list_device);
        page = getArguments().getString("page");

        addButton = (Button)rootView.findViewById(R.id.btn_device_add);
        if(page.equalsIgnoreCase(DEVICE_CALL_TYPE_MYPAGE)) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }

        // Builds each row from the matching deviceList entry. A recycled row keeps its
        // DeviceItemHolder in its tag, so the child views are looked up once per inflated row.
        listAdapter = new ObjectListAdapter(getActivity(), deviceList, new ObjectListAdapter.onCreateAdapterItem() {
            @Override
            public View createAdapterItem(final int position, View v, ViewGroup parents) {
                try {
                    DeviceItemHolder holder;
                    if(v != null ) {
                        holder = (DeviceItemHolder)v.getTag();
                    } else {
                        v = LayoutInflater.from(getActivity()).inflate(R.layout.view_device_manager_item, parents, false);
                        holder = new DeviceItemHolder();
                        holder.bindViews(v);
                        v.setTag(holder);

                    }

                    // Entries are the JSONObjects that onConnectDeviceList copied from the
                    // response. A missing key throws, the catch at the end logs it, and the row is
                    // returned with only the fields set before the failure.
                    JSONObject object =(JSONObject)deviceList.get(position);
                    String name = object.getString("name");
                    String model = object.getString("model");
                    String date = object.getString("created_at");
                    String adult = object.getString("adult");

                    // The recycled row's old listener (another device) must not hear this setChecked.
                    holder.adultCheck.setOnCheckedChangeListener(null);
                    // A server value of "Y" or "y" checks the box; any other value clears it.
                    holder.adultCheck.setChecked(adult.equalsIgnoreCase("y"));
                    // The listener captures this row's object, so a toggle edits the device shown
                    // in the row. The device type is passed as null, so editDevice leaves
                    // device_type out of the request.
                    holder.adultCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                String uuid = object.getString("uuid");
                                String model = object.getString("model");
                                String os = object.getString("os");
                                String name = object.getString("name");

                                String adult = "N";
                                if(isChecked) {
                                    adult = "Y";
                                }

                                // On success editDevice reloads the list and the rows are rebound.
                                // Because the listener is cleared before setChecked during
                                // rebinding, the rebind does not send a second edit.
                                editDevice(uuid, model, os, null, name, adult);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    holder.dateLabel.setText(DateController.getStringtoFormat(date, DateController.DATE_TYPE_DOT));
                    holder.modelLabel.setText(model);
                    holder.nameLabel.setText(name);

                    // The adult area is shown only when the stored user_adult is "Y"; an unset
                    // preference counts as "N".
                    if(prefUtil.getPrefDataString("user_adult", "N").equalsIgnoreCase("Y")) {
                        v.findViewById(R.id.view_adult_device).setVisibility(View.VISIBLE);
                    } else {
                        v.findViewById(R.id.view_adult_device).setVisibility(View.GONE);
                    }


                    String uuid = object.getString("uuid");
                    // The phone that is using the app cannot delete itself. INVISIBLE rather than
                    // GONE keeps the button's space, so the rows stay aligned.
                    if(PhoneInfo.getUniqueID(getActivity()).equalsIgnoreCase(uuid)) {
                        //지금 접속중인 디바이스
                        holder.deleteButton.setVisibility(View.INVISIBLE);
                    } else {
                        //지금 접속중인 디바이스가 아님
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    }

                    // Asks for confirmation first. The positive handler reads uuid again and
                    // silently does nothing if it is missing; the negative handler does nothing.
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertUtile.showAlertMeg(getActivity(), "기기 삭제", name + "을 기기 목록에서 삭제하시겠습니까?" ,

                                    new DialogInterface.OnClickListener()

                                    {
                                        @Override
                                        public void onClick (DialogInterface dialog, int which){

                                            String uuid = "";
                                            try {
                                                uuid = object.getString("uuid");
                                            } catch(Exception e) {
                                                return;
                                            }
                                            deleteDevice(uuid, "phone");
                                        }
                                    },
                                    new DialogInterface.OnClickListener()

                                    {
                                        @Override
                                        public void onClick (DialogInterface dialog, int which){

                                        }
                                    });
                        }
                    });

                    // Rename works on the row's own object, so the dialog keeps that device's
                    // uuid, model, os and adult values.
                    holder.modifyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showRenameDialog(object);
                        }
                    });

                } catch(Exception e) {
                    e.printStackTrace();
                }
                return v;
            }
        });
        deviceListView.setAdapter(listAdapter);


        // First fetch. It runs after the adapter is attached, so the response's
        // notifyDataSetChanged reaches the list.
        onConnectDeviceList();
    }


    /**
     * Created at construction, so initViews can hand the same instance to the adapter.
     * onConnectDeviceList clears and refills it in place, so the adapter never needs a new
     * reference.
     */
    ArrayList<Object> deviceList = new ArrayList<Object>();
    ObjectListAdapter listAdapter;

    /**
     * Enabled only while the device count is below max_device, which onConnectDeviceList checks on
     * every response.
     */
    Button addButton;




    /**
     * Posts the device id with a type, which the row's dialog always sets to "phone". Only a
     * success reloads the list; the fail and finish callbacks are empty, so after a failure the
     * list stays as it was.
     */
    void deleteDevice(String uuid, String type) {
        RequestParams params = new RequestParams();

        params.put("device_id", uuid);
        params.put("device_type",type);

        if(getArguments().containsKey("user_no")) {
            params.put("user_no", getArguments().getString("user_no"));
        }


        httpConnect.onConnect("/api/device/delete", params, true, new OnConnectHttp() {
            @Override
            public void onConnectFinesh() {

            }

            @Override
            public void onConnectFail(JSONObject object) {

            }

            @Override
            public void onConnectOk(JSONObject object) {
                onConnectDeviceList();
            }
        });
    }



    /**
     * Shared by three callers: the adult toggle, a rename and registering this phone. Only
     * registration passes a device type ("phone"); a null type is left out of the request.
     */
    void editDevice(String deviceId, String deviceModel, String deviceOs, String deviceType, String deviceName, String adult) {
        RequestParams params = new RequestParams();
        params.put("device_id", deviceId);
        params.put("device_model", deviceModel);
        params.put("device_os", deviceOs);

        if(deviceType != null) {
            params.put("device_type", deviceType);
        }


        params.put("device_name", deviceName);
        params.put("adult", adult);

        if(getArguments().containsKey("user_no")) {
            params.put("user_no", getArguments().getString("user_no"));
        }

        // Sent as an empty string when no user_id has been stored.
        params.put("user_id", prefUtil.getPrefDataString("user_id", ""));


        httpConnect.onConnect("/api/device/deviceedit-v2", params, true, new OnConnectHttp() {
            @Override
            public void onConnectOk(JSONObject object) {
                try {
                    {
                        // When the returned device is this phone, each field of "data" is copied
                        // into preferences under its own key, except that "name" is stored as
                        // "device_name". For example, a response of uuid=X and name=kim_A on phone
                        // X stores "uuid"=X and "device_name"=kim_A.
                        JSONObject deviceObject = object.getJSONObject("data");
                        String deviceId = deviceObject.getString("uuid");

                        String uuid = PhoneInfo.getUniqueID(getActivity());
                        if(uuid.equalsIgnoreCase(deviceId)) {
                                CustomLog.e("같은 기기다");
                                Iterator<String> keys = deviceObject.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    String value = deviceObject.getString(key);

                                    if(key.equalsIgnoreCase("name")) {
                                        key ="device_name";
                                    }

                                    prefUtil.setPrefDataString(key, value);
                                }
                        }
                        }
                } catch(Exception e) {

                }



                // Runs even when the block above threw, because that exception is swallowed; so
                // any successful edit reloads the list.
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
     * httpConnect must exist before initViews, because initViews ends with a request through it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(rootView);
        setContentShown(true);
        httpConnect = new HttpConnect(getActivity());
        initViews();

        super.onActivityCreated(savedInstanceState);
    }




    /**
     * Loads the device list. Each success rebuilds deviceList, the helper text, the deletion count
     * and the add button state; a failure leaves all of them unchanged.
     */
    void onConnectDeviceList() {
        RequestParams params = new RequestParams();

        if(getArguments().containsKey("user_no")) {
            params.put("user_no", getArguments().getString("user_no"));
        }

        params.put("user_id", prefUtil.getPrefDataString("user_id", ""));
        params.put("auth_id", prefUtil.getPrefDataString("auth_id", ""));


        httpConnect.onConnect("/api/device/mydevice-v2n", params, true, new OnConnectHttp() {
            @Override
            public void onConnectOk(JSONObject object) {
                try {
                    CustomLog.e("object =  > " + object);
                    // Cleared only once a success arrives, so a failed request keeps showing the
                    // previous list.
                    deviceList.clear();
                    JSONObject responObject = object.getJSONObject("data");
                    JSONArray array = responObject.getJSONArray("list");
                    for(int i=0; i<array.length(); i++) {
                        deviceList.add(array.get(i));
                    }

                    CustomLog.e("objectList Size = > " + deviceList.size());
                    listAdapter.notifyDataSetChanged();

                    {
                        JSONObject userObject = responObject.getJSONObject("user");
                        // max_device arrives as a string and is parsed below. A non-numeric value
                        // throws into the catch, leaving the add button as it was.
                        String max = responObject.getString("max_device");
                        String text = "한 아이디로 <font color='#f47726'><b>최대 " + max + "대</b></font>의 기기에서 이용하실 수 있습니다.<br/>아래 기기중 <font color='#f47726'><b>하나를 삭제하고 등록</b></font>해주세요.";
                        helperLabel.setText((Html.fromHtml(text)));

                        // The user's device_del count is shown followed by the "회" suffix.
                        String delete = userObject.getString("device_del");
                        deleteCountLabel.setText(delete+ "회");

                        // With max "4", three devices enable the button at full opacity; four or
                        // more devices disable it at half opacity.
                        if(deviceList.size()  < Integer.parseInt(max)) {
                            addButton.setEnabled(true);
                            addButton.setAlpha(1f);
                            // Registers this phone under the stored "name" joined to the model.
                            // For example, name "kim" and model "SM-X" give "kim_SM-X", with adult
                            // set to "N" and type "phone".
                            addButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String name = prefUtil.getPrefDataString("name", "");
                                    editDevice(PhoneInfo.getUniqueID(getActivity()), Build.MODEL, "Android","phone" , name+ "_" + Build.MODEL, "N");

                                }
                            });
                        } else {
                            // The click listener from an earlier response stays attached, but a
                            // disabled button does not deliver clicks.
                            addButton.setEnabled(false);
                            addButton.setAlpha(0.5f);
                        }
                    }


                } catch(Exception e) {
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
        // Inflated with no parent. The superclass builds the returned view, and rootView is placed
        // into it later by setContentView.
        rootView = inflater.inflate(R.layout.fragment_device_list, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }




    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reads "page" again on every resume; a failure is ignored and the old value kept.
            page = getArguments().getString("page");
        } catch(Exception e) {

        }


        // The title is set only when the host is a DetailActivity.
        if(getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).settingNaviView("기기 관리");
        }
    }


    /**
     * The OK handler sends the typed text as the new name and keeps the row's uuid, model, os and
     * adult values. Nothing here checks the text before it is sent.
     */
    void showRenameDialog(final JSONObject object) {
        AlertUtile.showAlertEditMeg(getActivity(), "기기 닉네임 변경", "변경할 닉네임을 입력해주세요.", "변경할 닉네임을 입력해주세요.",15, new BasicDialogInterface() {
            @Override
            public void onClickOkButton(String editText, Dialog dialog, int which) {
                try {
                    String uuid = object.getString("uuid");
                    String model = object.getString("model");
                    String os = object.getString("os");
                    String adult = object.getString("adult");

                    editDevice(uuid, model, os, null,  editText, adult);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }



    /**
     * Caches one row's child views. The adapter stores it in the row's tag so recycled rows skip
     * the lookups.
     */
    class DeviceItemHolder {
        public CenterIconButton modifyButton;
        public Button deleteButton;
        public TextView nameLabel;
        public TextView dateLabel;
        public TextView modelLabel;
        public CheckBox adultCheck;

        public void bindViews(View view) {
            modifyButton = (CenterIconButton)view.findViewById(R.id.btn_device_modify);
            deleteButton = (Button)view.findViewById(R.id.btn_device_delete);
            nameLabel = (TextView)view.findViewById(R.id.lbl_device_name);
            dateLabel = (TextView)view.findViewById(R.id.lbl_device_date);
            modelLabel = (TextView)view.findViewById(R.id.lbl_device_model);
            adultCheck = (CheckBox)view.findViewById(R.id.check_adult);
        }

    }
}
