/*
 * Lists the JSON entries set with setArray as tappable rows labelled with display_name, and a tap
 * closes the dialog and starts video playback for that entry. create() reads the array's length
 * right away, so setArray must be called first. The dialog is made non-cancelable, so back presses
 * and outside touches do not close it; the submit button or a row tap does.
 */
package com.mirenia.tbroad.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenia.tbroad.R;
import com.mirenia.tbroad.fragment.category.VideoViewStarter;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageListDialog extends Dialog {

	public PackageListDialog(Context context, int theme) {
		super(context, theme);
	}

	public PackageListDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private Context context;
		private DialogInterface.OnClickListener clickListener = null;
		private JSONArray array;


		public Builder(Context context) {
			this.context = context;
		}

		@SuppressWarnings("all")
		public PackageListDialog create() {
			
			final PackageListDialog dialog = new PackageListDialog(context, R.style.DialogStyle);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_list_view, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			
			// Held as a plain View; the cast only checks the widget type.
			View btnSubmit = (CenterIconButton) layout.findViewById(R.id.btn_dialog_submit);
			btnSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			btnSubmit.setVisibility(View.VISIBLE);
			
			
			LinearLayout scriptsL = (LinearLayout) layout.findViewById(R.id.view_content_add);
			
			
			
			
			// Each entry has its own try, so an entry that is not an object or lacks display_name
			// is skipped with a stack trace while the other rows are still added.
			for (int i = 0; i < array.length(); i++) {
				try {
					// Final so each row's listener keeps its own entry.
					final JSONObject item = (JSONObject) array.get(i);
					View turnsItem = LayoutInflater.from(context).inflate(R.layout.view_category_detail_turns_item,
							null);
					
					TextView turnsText = (TextView) turnsItem.findViewById(R.id.lbl_detail_turns);
					
					
					turnsText.setText(item.getString("display_name"));
					turnsItem.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Dismissed before playback starts, so the dialog closes even when a
							// key is missing and the start call fails.
							dialog.dismiss();

							try {
								VideoViewStarter.startVideoView(context, item.getString("p_no"),
										item.getString("product_code"), item.getJSONObject("vod_info").getString("content_id"), "0",
										item.getString("display_name"), false, item.getString("preview_period"), item.getString("asset_id"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					scriptsL.addView(turnsItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			

			// Set last, after all rows are added.
			dialog.setCancelable(false);
			return dialog;
		}

		public void setArray(JSONArray array) {
			this.array = array;
		}
		
		
	}

}
