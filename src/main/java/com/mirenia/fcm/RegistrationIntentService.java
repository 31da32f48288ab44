/*
 * Fetches the Firebase instance ID token and reports it, with the device ID and the stored user
 * number, to the server's push-update endpoint. onHandleIntent only defines the upload Runnable
 * and registers a completion listener. When the task succeeds, the token goes into the static
 * field and the Runnable is posted to the handler. The upload is skipped unless the token, the
 * device ID and user_no are all non-empty, and its callbacks only log the outcome.
 */
package com.mirenia.fcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.loopj.android.http.RequestParams;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PhoneInfo;
import com.mirenia.utils.PrefUtil;

import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {
	
    private Context context;
    /**
     * Static and public, so the last fetched token stays readable by other classes and by the
     * Runnable, independent of this service instance.
     */
    public static String token;
    private String senderId = "YOUR_SENDER_ID";
    /**
     * The service is constructed on the main thread, so work posted here runs on the main looper
     * rather than on the IntentService worker thread.
     */
    private final Handler handler = new Handler();
	
    public RegistrationIntentService() {
        super(RegistrationIntentService.class.getSimpleName());
    }
	
    @Override
    protected void onHandleIntent(Intent intent) {
    	
        // Set before the Runnable is built because the Runnable reads this field when it
        // eventually runs.
        context = this.getApplicationContext();
        try {
	        final Runnable send = new Runnable() {
	            @Override
	            public void run() {
	                HttpConnect conn = new HttpConnect(context);
                    RequestParams params = new RequestParams();
                    PrefUtil prefUtil = new PrefUtil(context);

                    String uuid = PhoneInfo.getUniqueID(context);
                    String user_no = prefUtil.getPrefDataString("user_no", "");

                    // An empty user_no, for example before a user number has been stored, turns
                    // the upload into a silent no-op; nothing here retries it.
                    if (token == null || token.equals("") || uuid == null || uuid.equals("") || user_no == null || user_no.equals("")) {
                        return;
                    }

                    params.put("push_token", token);
                    params.put("uuid", uuid);
                    params.put("user_no", user_no);
                    // push_type is sent as the fixed value AF alongside the three values checked
                    // above.
                    params.put("push_type", "AF");

                    // Every callback only logs, so a failed registration changes no state and is
                    // not shown to the user.
                    OnConnectHttp callback = new OnConnectHttp() {

                        @Override
                        public void onConnectOk(JSONObject jObject) {
                            CustomLog.e("push 통신 등록 ");
                        }

                        @Override
                        public void onConnectFinesh() {
                            CustomLog.e("push 통신 종료");
                        }

                        @Override
                        public void onConnectFail(JSONObject jObject) {
                            CustomLog.e("push 등록실패 ");
                        }
                    };
                    conn.onBasicConnect("/iapi/users/push-update", params, callback, false, false);
	            }
	        };
            // The token arrives asynchronously. A failed task leaves the static token unchanged and sends nothing.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {

                            if (!task.isSuccessful()) {
                                return;
                            }
                            // Get new Instance ID token
                            token = task.getResult().getToken();
                            CustomLog.d(token);
                            // Sent only once the task has delivered the token.
                            handler.post(send);
                        }
                    });

		} catch (Exception e) {
			// Only exceptions thrown while requesting the token land here. The listener and the
			// upload run later, after onHandleIntent has returned.
			e.printStackTrace();
		}
    }
}
