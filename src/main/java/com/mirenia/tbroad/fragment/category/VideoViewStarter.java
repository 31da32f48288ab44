/*
 * Starts video playback after a series of checks: startVideoView goes on only when the stored
 * userIpKr flag is set, then plays if the setting_data preference allows it or the device is on
 * Wi-Fi, and otherwise offers to open the settings page. Playback itself goes through
 * checkAndStartPlayback, which asks the concurrent-chk endpoint whether this user and device may
 * play the product and, on approval, opens VideoPlayerActivity with product, user, device and
 * preview details as string extras. A refusal shows the server's own title and message in a
 * dialog.
 */
package com.mirenia.tbroad.fragment.category;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import com.pelbedex.android.apptest.VideoPlayerActivity;
import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.SubActivity;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PhoneInfo;
import com.mirenia.utils.PlayerUtil;
import com.mirenia.utils.PrefUtil;

import org.json.JSONObject;

public class VideoViewStarter {
	
	/**
	 * Sends product_id, user_id and the device's unique ID to /api/play/concurrent-chk and acts
	 * only on a reply whose code is "200"; other codes and failed requests do nothing.
	 */
	private static void checkAndStartPlayback(final Context context, final String product_id, final String product_code, final String content_id, final String title,
			final Boolean preview, final String previewTime, final String asset_id) {

		final PrefUtil pref = new PrefUtil( context );
		// Without a stored user_id, a fixed default ID is sent in both the check and the player
		// extras.
		final String userId = pref.getPrefDataString("user_id", "DPVGST83CD106D626C");
		HttpConnect connect = new HttpConnect(context);
		RequestParams params = new RequestParams();
		params.put("product_id", product_id);
		params.put("user_id", userId);
		params.put("uuid", PhoneInfo.getUniqueID(context));
		
		connect.onConnect("/api/play/concurrent-chk", params, new OnConnectHttp() {

			@Override
			public void onConnectOk(JSONObject jsonObj) {
				try {
					if("200".equals(jsonObj.getString("code"))){
						if("OK".equals(jsonObj.getString("result"))){
							// 비디오 재생시작
							String token = previewTime;
							Intent intent = new Intent(context, VideoPlayerActivity.class);
								// The token extra carries the stored push_token preference, or an
								// empty string when none is stored.
								intent.putExtra("token", pref.getPrefDataString( "push_token", "" ));
								intent.putExtra("product_id", product_id);
								intent.putExtra("user_id", userId);
								intent.putExtra("content_id", content_id);
								intent.putExtra("title", title);
								intent.putExtra("asset_id", asset_id );
								intent.putExtra("product_code", product_code );
								intent.putExtra("device_id", PhoneInfo.getUniqueID( context ));
								intent.putExtra("preview", (preview == true) ? "yes" : "no");

								// preview_time defaults to "180" and is otherwise previewTime
								// parsed as an integer, e.g. "060" becomes "60"; null or
								// non-numeric input keeps "180".
								String previewString = "180";
								try{
									if( token != null ){
										previewString = "" + Integer.parseInt( token );
									}
								}
								catch( Exception e ){
									CustomLog.e( e );
								}
								intent.putExtra("preview_time", previewString );

							context.startActivity(intent);
						}
						else{
							// Any result other than OK is shown using the title and message fields
							// of the reply, with the message text centered.
							String title = jsonObj.getString("title");
							String message = jsonObj.getString("message");

							Dialog dig = AlertUtile.alert(context, title, message);

							TextView tvMessage = (TextView) dig.findViewById(android.R.id.message);
							tvMessage.setGravity(Gravity.CENTER);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


			@Override
			public void onConnectFail(JSONObject jsonObj) {
			}

			@Override
			public void onConnectFinesh() {
			}
		});
	}

	public static void startVideoView(final Context context, final String product_id, final String product_code, final String content_id, String token, final String title, 
			final Boolean preview, final String previewTime, final String asset_id) {
		
		PrefUtil pref = new PrefUtil( context );
		// When userIpKr is not set, only the alert at the end is shown and nothing is played.
		if( pref.getPrefDataBool( "userIpKr", false )){

			PlayerUtil.setCARMAgent( context );

			// A true setting_data lets playback start on any network; otherwise Wi-Fi is required.
			if( pref.getPrefDataBool( "setting_data", false )){
				checkAndStartPlayback(context, product_id, product_code, content_id, title, preview, previewTime, asset_id);
			}
			else{
				if( HttpConnect.isWifiNetwork( context )){
					checkAndStartPlayback(context, product_id, product_code, content_id, title, preview, previewTime, asset_id);
				}
				else{
					// The positive button opens SubActivity on its settings page; the negative one
					// only closes the alert.
					AlertUtile.showWifyAlertMeg(context,
							AlertUtile.ALERT_TITLE_DEFAULT,
							"Wi-fi연결이 되어 있지 않습니다.\nLTE/3G 환경에서 시청하시려면\n설정을 변경해주셔야 합니다.",	new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent( context, SubActivity.class );
									intent.putExtra( "page", "PAGE_TYPE_SETTING" );
									context.startActivity(intent);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
				}
			}

		}
		else{
			AlertUtile.showAlertMeg(context,
					AlertUtile.ALERT_TITLE_DEFAULT,
					"해외에서는 시청 및 구매서비스가 제한됩니다.");
		}
	}
}
