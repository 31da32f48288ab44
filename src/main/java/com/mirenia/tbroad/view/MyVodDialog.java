/*
 * Builds a purchase-detail dialog from a JSON purchase record held by the Builder. create() fills
 * the buy-info layout with price, payment method, dates, viewing windows and rating, then wires
 * one of three button sets: repurchase, detail only, or playback plus detail. createMonth() fills
 * a month layout whose detail button opens a category page in SubActivity. setDeviceData must come
 * before either create method. A missing key throws inside the outer try, is logged, and the
 * dialog is still returned with whatever was filled before the failure.
 */
package com.mirenia.tbroad.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.SubActivity;
import com.mirenia.tbroad.data.TbroadDB;
import com.mirenia.tbroad.fragment.category.VideoViewStarter;
import com.mirenia.utils.BuyDialogInterface;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.DateController;
import com.mirenia.utils.FormatUtil;
import com.mirenia.utils.PrefUtil;

import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONObject;

public class MyVodDialog extends Dialog {

	public MyVodDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyVodDialog(Context context) {
		super(context);
	}

	/**
	 * Holds the inputs for one dialog. The click listeners read deviceData and onRefresh as
	 * Builder fields when clicked, not as copies taken when create() ran.
	 */
	public static class Builder {

		private Context context;
		/**
		 * Empty by default, so create() shows the delete button unless this is set to "life" in
		 * any letter case.
		 */
		private String type = "";
		private JSONObject deviceData;

		/**
		 * Fired only by create()'s delete button; if it stays null, that button does nothing.
		 */
		BuyDialogInterface onRefresh;
		
		public Builder(Context context) {
			this.context = context;
		}

		@SuppressWarnings("all")
		public MyVodDialog create() {
			// Final so the anonymous listeners below can dismiss it.
			final MyVodDialog dialog = new MyVodDialog(context, R.style.DialogStyle);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent; the next line gives it full width and content height.
			View layout = inflater.inflate(R.layout.dialog_buy_info, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView pay = (TextView) layout.findViewById(R.id.lbl_pay);
			TextView content = (TextView) layout.findViewById(R.id.lbl_content);
			Button playbtn = (Button) layout.findViewById(R.id.btn_vod_viewer);
			TextView payType = (TextView) layout.findViewById(R.id.lbl_pay_type);
			TextView createDate = (TextView) layout.findViewById(R.id.lbl_create_date);
			TextView endDate = (TextView) layout.findViewById(R.id.lbl_end_date);
			LinearLayout rebuyLayout = (LinearLayout) layout.findViewById(R.id.view_6);
			ImageButton delBtn = (ImageButton) layout.findViewById(R.id.btn_del);
			TextView title = (TextView) layout.findViewById(R.id.lbl_title);

			try {
				// Each getString or getJSONObject throws on an absent key and jumps to the outer
				// catch, so payment, display_name, purchased_date and valid_edate must all be
				// present for any button to be wired.
				JSONObject pay_data = deviceData.getJSONObject("payment");
				String contentName = deviceData.getString("display_name");
				String purchasedDate = deviceData.getString("purchased_date");
				String unvalidDate = deviceData.getString("valid_edate");

				// Only the display copies are reformatted; the raw valid_edate is parsed again
				// below with DATE_TYPE_DEFAULT, so the server value must fit that format.
				purchasedDate = DateController.getStringtoFormat(purchasedDate, DateController.DATE_TYPE_DOT_LONG);
				unvalidDate = DateController.getStringtoFormat(unvalidDate, DateController.DATE_TYPE_DOT_LONG);
				String payDetail = pay_data.getString("pay_detail");
				// Known payment codes map to fixed labels in any letter case; any other code is
				// shown as received.
				if (payDetail.equalsIgnoreCase("normal")) {
					payDetail = "TV청구서";
				} else if (payDetail.equalsIgnoreCase("credit")) {
					payDetail = "카드결제";
				} else if (payDetail.equalsIgnoreCase("mobile")) {
					payDetail = "휴대폰결제";
				}
				// Each flag stays false when its key is absent or null, and becomes true only for
				// "y" or "Y".
				Boolean window_tv = false;
				Boolean window_pc = false;
				Boolean window_mobile = false;
				if ( !deviceData.isNull("window_tv")) {
					window_tv = deviceData.getString("window_tv").equalsIgnoreCase("y");
				}
				if ( !deviceData.isNull("window_pc")) {
					window_pc = deviceData.getString("window_pc").equalsIgnoreCase("y");
				}
				if ( !deviceData.isNull("window_mobile")) {
					window_mobile = deviceData.getString("window_mobile").equalsIgnoreCase("y");
				}

				LinearLayout windowLayout = (LinearLayout) layout.findViewById(R.id.view_window);
				FormatUtil.setDetailWindowType(windowLayout, window_tv, window_mobile, window_pc);
				


				pay.setText(deviceData.getString("total_amount"));
				createDate.setText(purchasedDate);
				// For permanent ownership the end date shows a fixed label in place of the expiry
				// date, and the expiry branch below is skipped even if valid_edate has passed.
				Boolean isLife = FormatUtil.isViewLenthLife(deviceData.getString("maximum_viewing_length"));
				if (isLife) {
					endDate.setText("평생소장");
					
				} else {
					endDate.setText(unvalidDate);
				}
				payType.setText(payDetail);
				content.setText(contentName);
				

				// Example: with a valid_edate one day before now, nowTime >= unvalidTime, so a
				// non-permanent item takes the repurchase branch.
				long nowTime = Calendar.getInstance().getTimeInMillis();
				long unvalidTime = DateController.getStringFormatToCalendar(deviceData.getString("valid_edate"),
						DateController.DATE_TYPE_DEFAULT).getTimeInMillis();
				
				
				// The names are crossed with the ids. btnClose (btn_dialog_submit) only dismisses,
				// while btnSubmit (btn_dialog_cancel) carries the repurchase or detail action.
				final CenterIconButton btnClose = (CenterIconButton) layout.findViewById(R.id.btn_dialog_submit);
				final CenterIconButton btnSubmit = (CenterIconButton) layout.findViewById(R.id.btn_dialog_cancel);
				
				// Nested try, so a missing rating only leaves the badge unstyled and the rest of
				// the dialog still gets filled.
				try {
					
					TextView rating =(TextView) layout.findViewById(R.id.lbl_detail_rating);
					final String ratingString = deviceData.getString("rating");
					
					rating.setText(ratingString);
					// Ratings "18" and "19" get the red badge with the basic font colour; every
					// other value gets the gray badge with white text, and "00" is swapped for a
					// fixed label.
					if(ratingString.equalsIgnoreCase("19") || ratingString.equalsIgnoreCase("18")){
						rating.setBackgroundResource(R.drawable.icon_red);
						rating.setTextColor(context.getResources().getColor(R.color.font_color_basic));
					}else{
						rating.setTextColor(context.getResources().getColor(R.color.white));
						if(ratingString.equalsIgnoreCase("00")){
							rating.setText("전체");
						}
						rating.setBackgroundResource(R.drawable.icon_gray);
					}
				} catch (Exception e) {
					CustomLog.e(e);
				}
				
				CustomLog.e("deviceData = > " + deviceData);
				// An absent or null sale_yn counts as on sale; only a present value other than "y"
				// blocks repurchase.
				final Boolean saleYn;
				if( !deviceData.isNull("sale_yn")) {
					saleYn = deviceData.getString("sale_yn").equalsIgnoreCase("y");
				} else {
					saleYn = true;
				}
				
				// Expired and not owned permanently: offer repurchase instead of playback
				if (nowTime >= unvalidTime && !isLife) {
					
					// Playback is hidden and the rebuy row shown, because the viewing period is
					// over.
					playbtn.setVisibility(View.GONE);
					rebuyLayout.setVisibility(View.VISIBLE);
					btnSubmit.setText("재구매");
					btnSubmit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							PrefUtil prefUtil = new PrefUtil(context);
							
							// A value never stored reads as null and counts as not linked; only
							// "y" in any case passes.
							String otpAuth = prefUtil.getPrefDataString("otp_authorized", null);
							
							Boolean otpAuthCheck = otpAuth != null ? otpAuth.equalsIgnoreCase("y") : false;
							
							
							if (otpAuthCheck) {
								if(saleYn) {
									final Intent intent = new Intent(context, DetailActivity.class);
									Bundle extras;
									try {
										// Copies every top-level key as a string extra. If a value
										// cannot be read, the exception stops the copy and no
										// activity starts, but the dialog is still dismissed
										// below.
										Iterator<String> iter = deviceData.keys();
										extras = new Bundle();
										while (iter.hasNext()) {
											String key = iter.next();
											extras.putString(key, deviceData.getString(key));
										}
										CustomLog.e("productionData = > " + deviceData);
										// Put after the copy, so it replaces any "page" key the
										// record already carried.
										extras.putString("page", "PAGE_TYPE_PAYMENT");
										intent.putExtras(extras);
										context.startActivity(intent);
									} catch (Exception e) {
										CustomLog.e(e);
									}
								}else{
									String msg = "구매기간이 종료되었습니다.";
									AlertUtile.showAlertMeg(context,AlertUtile.ALERT_TITLE_DEFAULT,msg);
								}
							} else {
								String msg = "상품 구매 및 시청은 B tv cable 회원 연동을 하셔야 가능합니다.";
								AlertUtile.showAlertMeg(context,
										AlertUtile.ALERT_TITLE_DEFAULT, msg);
							}
							
							// Runs on every path: after navigation, after either alert, and after
							// a failed copy.
							dialog.dismiss();
						}
					});
					title.setText("구매상세정보");

				} else if(deviceData.isNull("content_type") || ( !deviceData.isNull("content_type") && deviceData.getString("content_type").equalsIgnoreCase("package") ) || deviceData.getString("content_type").equalsIgnoreCase("month")){
					playbtn.setVisibility(View.GONE);
					rebuyLayout.setVisibility(View.GONE);
					btnSubmit.setText("상세보기");
					title.setText("구매상세정보");
					btnSubmit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final Intent intent = new Intent(context, DetailActivity.class);
							Bundle extras;
							try {
								Iterator<String> iter = deviceData.keys();
								extras = new Bundle();
								while (iter.hasNext()) {
									String key = iter.next();
									extras.putString(key, deviceData.getString(key));
								}
								CustomLog.e("productionData = > " + deviceData);
								extras.putString("page", "PAGE_TYPE_CATEGORY_DETAIL");
								intent.putExtras(extras);
								context.startActivity(intent);
							} catch (Exception e) {
								CustomLog.e(e);
							}
							
							dialog.dismiss();
						}
					});
				} else {
					// Remaining case: a single, still-valid content item that can be played.
					playbtn.setVisibility(View.VISIBLE);
					playbtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// The content id comes from the nested vod_info object, and the
								// other arguments come from the record's top level.
								JSONObject vodInfo = deviceData.getJSONObject("vod_info");
								VideoViewStarter.startVideoView(context, deviceData.getString("p_no"),
										deviceData.getString("product_code"), vodInfo.getString("content_id"), "0",
										deviceData.getString("name"), false, deviceData.getString("preview_period"), deviceData.getString("asset_id"));
								// Inside the try, so a missing key logs and leaves the dialog
								// open, unlike the detail buttons.
								dialog.dismiss();
							} catch (Exception e) {
								CustomLog.e(e);
							}

						}
					});

					rebuyLayout.setVisibility(View.GONE);
					btnSubmit.setText("상세보기");
					title.setText("구매상세정보");
					btnSubmit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final Intent intent = new Intent(context, DetailActivity.class);
							Bundle extras;
							try {
								Iterator<String> iter = deviceData.keys();
								extras = new Bundle();
								while (iter.hasNext()) {
									String key = iter.next();
									extras.putString(key, deviceData.getString(key));
								}
								CustomLog.e("productionData = > " + deviceData);
								// Not-expired items open the category detail page, while the
								// repurchase path opens the payment page.
								extras.putString("page", "PAGE_TYPE_CATEGORY_DETAIL");
								intent.putExtras(extras);
								context.startActivity(intent);
							} catch (Exception e) {
								CustomLog.e(e);
							}
							
							dialog.dismiss();
						}
					});
				}

				// INVISIBLE keeps the button's space in the layout, and the listener below is
				// still attached.
				if (type.equalsIgnoreCase("life")) {
					delBtn.setVisibility(View.INVISIBLE);
				} else {
					delBtn.setVisibility(View.VISIBLE);
				}
				delBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The callback decides what deleting means; the dialog is not dismissed
						// here.
						if(onRefresh != null ) {
							onRefresh.onRefresh();
						}
					}
				});

				btnClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

			} catch (Exception e) {
				CustomLog.e(e);
			}
			return dialog;
		}
		
		@SuppressWarnings("all")
		public MyVodDialog createMonth() {
			final MyVodDialog dialog = new MyVodDialog(context, R.style.DialogStyle);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_month_info, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView pay = (TextView) layout.findViewById(R.id.lbl_pay);
			TextView content = (TextView) layout.findViewById(R.id.lbl_content);
			Button playbtn = (Button) layout.findViewById(R.id.btn_vod_viewer);
			TextView payType = (TextView) layout.findViewById(R.id.lbl_pay_type);
			TextView createDate = (TextView) layout.findViewById(R.id.lbl_create_date);
			TextView endDate = (TextView) layout.findViewById(R.id.lbl_end_date);
			LinearLayout rebuyLayout = (LinearLayout) layout.findViewById(R.id.view_6);
			View unvalidLayout = layout.findViewById(R.id.view_3);
			unvalidLayout.setVisibility(View.GONE);
			ImageButton delBtn = (ImageButton) layout.findViewById(R.id.btn_del);
			delBtn.setVisibility(View.GONE);
			TextView title = (TextView) layout.findViewById(R.id.lbl_title);

			try {
				JSONObject pay_data = deviceData.getJSONObject("payment");
				String contentName = deviceData.getString("display_name");
				String purchasedDate = deviceData.getString("purchased_date");
				purchasedDate = DateController.getStringtoFormat(purchasedDate, DateController.DATE_TYPE_DOT_LONG);
				String payDetail = pay_data.getString("pay_detail");
				if (payDetail.equalsIgnoreCase("normal")) {
					payDetail = "TV청구서";
				} else if (payDetail.equalsIgnoreCase("credit")) {
					payDetail = "카드결제";
				} else if (payDetail.equalsIgnoreCase("mobile")) {
					payDetail = "휴대폰결제";
				}
				
				Boolean window_tv = false;
				Boolean window_pc = false;
				Boolean window_mobile = false;
				if ( !deviceData.isNull("window_tv")) {
					window_tv = deviceData.getString("window_tv").equalsIgnoreCase("y");
				}
				if ( !deviceData.isNull("window_pc")) {
					window_pc = deviceData.getString("window_pc").equalsIgnoreCase("y");
				}
				if ( !deviceData.isNull("window_mobile")) {
					window_mobile = deviceData.getString("window_mobile").equalsIgnoreCase("y");
				}

				LinearLayout windowLayout = (LinearLayout) layout.findViewById(R.id.view_window);
				FormatUtil.setDetailWindowType(windowLayout, window_tv, window_mobile, window_pc);

				pay.setText(deviceData.getString("total_amount"));
				createDate.setText(purchasedDate);
				payType.setText(payDetail);
				content.setText(contentName);
				

				long nowTime = Calendar.getInstance().getTimeInMillis();
				long unvalidTime = DateController.getStringFormatToCalendar(deviceData.getString("valid_edate"),
						DateController.DATE_TYPE_DEFAULT).getTimeInMillis();
				
				
				final CenterIconButton btnClose = (CenterIconButton) layout.findViewById(R.id.btn_dialog_submit);
				final CenterIconButton btnSubmit = (CenterIconButton) layout.findViewById(R.id.btn_dialog_cancel);
				// The label is fixed here because createMonth has no expiry or playback branches.
				btnSubmit.setText("상세보기");
				
				try {
					
					TextView rating =(TextView) layout.findViewById(R.id.lbl_detail_rating);
					final String ratingString = deviceData.getString("rating");
					
					rating.setText(ratingString);
					if(ratingString.equalsIgnoreCase("19") || ratingString.equalsIgnoreCase("18")){
						rating.setBackgroundResource(R.drawable.icon_red);
						rating.setTextColor(context.getResources().getColor(R.color.font_color_basic));
					}else{
						rating.setTextColor(context.getResources().getColor(R.color.white));
						if(ratingString.equalsIgnoreCase("00")){
							rating.setText("전체");
						}
						rating.setBackgroundResource(R.drawable.icon_gray);
					}
				} catch (Exception e) {
					CustomLog.e(e);
				}
				
				
				btnClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				title.setText("구매정보");
				
				
				
				btnSubmit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dismiss comes first, so the dialog closes even when pc_no is
						// missing. In that case navigation is skipped and the error is logged.
						try {
							// SubActivity receives "page" both as a direct extra and in the
							// bundle, with the same value, because putExtras merges the bundle
							// into the intent.
							dialog.dismiss();
							final Intent intent = new Intent(context, SubActivity.class);
							intent.putExtra("page", "PAGE_TPYE_CATEGORY");
							Bundle bundle = new Bundle();
							// Keyed by the TbroadDB.CATEGORY_pc_no constant, so the receiving page
							// reads the category with the same key.
							bundle.putString(TbroadDB.CATEGORY_pc_no, deviceData.getString("pc_no"));
							bundle.putString("page", "PAGE_TPYE_CATEGORY");
							intent.putExtras(bundle);
							context.startActivity(intent);
						} catch (Exception e) {
							CustomLog.e(e);
						}
					}
				});
				
				
			} catch (Exception e) {
				CustomLog.e(e);
			}
			return dialog;
		}
		
		public void setOnRefresh(BuyDialogInterface onRefresh) {
			this.onRefresh = onRefresh;
		}
		
		public void setType(String type) {
			this.type = type;
		}
		
		/**
		 * Must be set before create() or createMonth(). Because listeners read this field when
		 * clicked, replacing it later changes the data they send.
		 */
		public void setDeviceData(JSONObject deviceData) {
			this.deviceData = deviceData;
		}

		public JSONObject getDeviceData() {
			return deviceData;
		}
		
		public String getType() {
			return type;
		}
		
		public BuyDialogInterface getOnRefresh() {
			return onRefresh;
		}
		
	}

}
