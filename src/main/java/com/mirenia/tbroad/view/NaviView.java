/*
 * Caches the parts of a shared navigation bar so screens can restyle it. createMainNavi looks up
 * view_main_navi in a given view or activity and stores its title label, title image and left and
 * right buttons, and the setters then change those views. Each setter skips its work when the
 * field it checks is null, so calls made before createMainNavi do nothing.
 */
package com.mirenia.tbroad.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.tbroad.R;

public class NaviView {

	RelativeLayout mainNavi;
	ImageButton leftButton;
	ImageButton rightButton;
	TextView titleLabel;
	ImageView titleImage;
	Context context ;
	
	public NaviView(Context context) {
		this.context = context;
	}
	
	public void createMainNavi(View v)
	{
		// The title lookups sit in a try that swallows any exception, but the button lookups below
		// are outside it, so a missing bar fails there instead.
		View naviView = v.findViewById(R.id.view_main_navi);
		
		try {
			titleLabel = (TextView) naviView.findViewById(R.id.lbl_navi_title);
			titleImage = (ImageView) naviView.findViewById(R.id.img_navi_title);
			
		} catch (Exception e) {
		}
		
		leftButton = (ImageButton) naviView.findViewById(R.id.btn_navi_left);
		rightButton = (ImageButton) naviView.findViewById(R.id.btn_navi_right);
	}
	
	/**
	 * Same lookup, starting from the activity's content view instead of a given view.
	 */
	public void createMainNavi(Activity activity)
	{
		View naviView = activity.findViewById(R.id.view_main_navi);
		
		try {
			titleLabel = (TextView) naviView.findViewById(R.id.lbl_navi_title);
			titleImage = (ImageView) naviView.findViewById(R.id.img_navi_title);
		} catch (Exception e) {
		}
		
		leftButton = (ImageButton) naviView.findViewById(R.id.btn_navi_left);
		rightButton = (ImageButton) naviView.findViewById(R.id.btn_navi_right);
	}
	
	/**
	 * Sets the listener and icon together, so the button's image always matches its action.
	 */
	public void setLeftBtnClick(View.OnClickListener event, int imageId)
	{
		if(leftButton != null)
		{
			leftButton.setOnClickListener(event);
			leftButton.setImageResource(imageId);
		}
	}
	
	public void setLeftBtnImage(int imageId)
	{
		if(leftButton != null)
		{
			leftButton.setImageResource(imageId);
		}
	}
	
	/**
	 * mode is passed straight to setVisibility, so it takes View.VISIBLE, View.INVISIBLE or
	 * View.GONE.
	 */
	public void setLeftBtnVisible(int mode)
	{
		if(leftButton != null)
		{
			leftButton.setVisibility(mode);
		}
	}
	
	public void setRightBtnClick(View.OnClickListener event, int imageId)
	{
		if(rightButton != null)
		{
			rightButton.setOnClickListener(event);
			rightButton.setImageResource(imageId);
		}
	}
	
	public void setRightBtnImage(int imageId)
	{
		if(rightButton != null)
		{
			rightButton.setImageResource(imageId);
		}
	}
	
	public void setRightBtnVisible(int mode)
	{
		if(rightButton != null)
		{
			rightButton.setVisibility(mode);
		}
	}
	
	/**
	 * Label and image share the title slot: showing one hides the other.
	 */
	public void setTitle(String title)
	{
		if(titleLabel != null)
		{
			titleLabel.setVisibility(View.VISIBLE);
			titleImage.setVisibility(View.GONE);
			titleLabel.setText(title);
		}
	}
	
	public void setTitleImage(int imgId)
	{
		if(titleImage != null)
		{
			titleLabel.setVisibility(View.GONE);
			titleImage.setVisibility(View.VISIBLE);
			titleImage.setImageResource(imgId);
		}
	}
}
