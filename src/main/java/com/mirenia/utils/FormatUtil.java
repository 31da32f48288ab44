/*
 * Static helpers that turn server strings into display values and fill Android views. A
 * day:hour:minute viewing length is tested against a 999-day lifetime threshold, converted to
 * milliseconds, or rendered as Korean text with a pink highlight. Numeric strings become
 * comma-grouped prices, and product kind and device flags drive icon visibility and a row of
 * TextViews. The class has no fields; versionCheck reads a required version and market URL from
 * preferences, compares the version with the bundled one through compareVersion, and may show a
 * blocking update dialog.
 */
package com.mirenia.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenia.tbroad.R;
import com.mirenia.tbroad.view.AlertUtile;

import java.text.DecimalFormat;
import java.util.Calendar;

public class FormatUtil {

	/**
	 * 
	 * 평생소장 상품 여부 체크
	 * : 일:시:분 포멧, 일이 999 이상이면 평생소장 / boolean
	 * @return : Boolean : true - life, false - normal
	 */
	public static Boolean isViewLenthLife(String lengthData){
		// Only the first field (days) is examined; an empty string splits to one empty field and
		// parseInt throws, as does a non-numeric day, since nothing is caught here.
		String[] arrLength = lengthData.split(":");
		if( !arrLength[0].equalsIgnoreCase("00") ){
			// "999:00:00" returns true and "998:23:59" returns false; a literal "00" skips
			// parsing, while "0" or "000" are parsed and also give false.
			if( Integer.parseInt(arrLength[0]) >= 999 ){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 
	 * 날짜 오늘 포함 이후 날짜 체크
	 * 
	 * @param date
	 */
	public static Boolean isViewerDate(String date){
		Calendar cal = Calendar.getInstance();
		Calendar compareCal = DateController.getStringFormatToCalendar(date, DateController.DATE_TYPE_DEFAULT);
		// Compares the current instant in milliseconds with the parsed one, so the result is true
		// when the parsed moment is now or later.
		if( cal.getTimeInMillis() <= compareCal.getTimeInMillis() ){
			return true;
		}
		return false;
	}
	
	/**
	 * 상품 종류에 따라 아이콘 노출 여부와 문구 설정
	 * package, series : 아이콘 숨김, 고정 문구
	 * 그 외 : 아이콘 노출, 전달받은 문구
	 * 
	 * @param key
	 */
	public static void likeCheck(String key, String str, ImageView icon, TextView productStr){
		
		// Any exception, such as a null key or view, is printed and swallowed, leaving the views
		// as they were.
		try{
			if(key.equalsIgnoreCase("package")){
				icon.setVisibility(View.GONE);
				productStr.setText("묶음 상품");
			} else if(key.equalsIgnoreCase("series")){
				icon.setVisibility(View.GONE);
				productStr.setText("시리즈 상품");
			} else{
				icon.setVisibility(View.VISIBLE);
				productStr.setText(str);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 
	 * 가격표시문구생성
	 * : int값을 0,000원 형식으로 작성
	 * 
	 * @param price
	 */
	public static String putComma(String price) {
		DecimalFormat df = new DecimalFormat("#,##0");
		String endPrice = "0";
		try {
		    // The pattern has no fraction digits, so decimals are rounded half-even: "1234.5"
		    // gives "1,234원" and "12000" gives "12,000원".
		    if(price.contains(".")){
		    	Float value = Float.parseFloat(price);
				endPrice = df.format(value);
				endPrice += "원";
		    } else {
		    	// Values outside the int range throw here and end up as "0원".
		    	int value = Integer.parseInt(price);
		    	endPrice = df.format(value);
		    	endPrice += "원";
		    }
		} catch (Exception ex) {
			// Every parse failure, including a null price, yields "0원" rather than an exception.
			endPrice = "0원";
			return endPrice;
			
		}
		return endPrice;
	}
	
	/*
	 * 가격 문자열을 0,000 형식으로 변환 (원 표기 없음)
	 * */
	public static String putCommaCoupone(String price) {
		DecimalFormat df = new DecimalFormat("#,##0");
		String endPrice = "0";
		try {
		    if(price.contains(".")){
		    	Float value = Float.parseFloat(price);
				endPrice = df.format(value);
		    } else {
		    	int value = Integer.parseInt(price);
		    	endPrice = df.format(value);
		    }
		} catch (Exception ex) {
			// Same rounding and grouping as putComma but with no suffix; failures yield "0".
			endPrice = "0";
			return endPrice;
			
		}
		return endPrice;
	}
	
	
	/**
	 * 
	 * 상세화면 시청 가능 기기 표시 생성함수
	 * 	
	 *
	 * @param tblTv : tv 노출 여부
	 * @param tblPhone : 모바일 노출 여부
	 * @param tblPc : pc 노출 여부
	 */
	public static void setDetailWindowType(LinearLayout linearLayout, Boolean tblTv, Boolean tblPhone, Boolean tblPc){
		
		// [1] child view remove
		if( linearLayout.getChildCount() > 0 ){
			// Clearing first makes repeated calls rebuild the row instead of appending duplicate
			// items.
			linearLayout.removeAllViews();
		}
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvParam.gravity = Gravity.CENTER_VERTICAL;
		
		// [2] textView Property setting
		Context context = linearLayout.getContext();
		int color = context.getResources().getColor(R.color.font_color_basic);
		// Text size is in dip: 8 on phones, 12 when PhoneInfo.isTablet reports a tablet.
		float fontSize = 8.0f;
		if( PhoneInfo.isTablet(context) ){
			fontSize = 12;
		}
		
		int paddingSize = ConvertUtils.dipToInt(5, context);
		
		// The Boolean flags are unboxed, so a null flag throws a NullPointerException.
		if(tblTv){
			TextView tv = new TextView(context);
			tv.setLayoutParams(tvParam);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setText("TV");
			tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_tv, 0, 0, 0);
			tv.setCompoundDrawablePadding(ConvertUtils.dipToInt(3, linearLayout.getContext()));
			tv.setTextColor(color);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			linearLayout.addView(tv);
		}
		if(tblPhone){
			// A separator is added only when an item already precedes this one, so there is never
			// a leading bar: TV and PC alone give "TV | PC".
			if( tblTv ){
				TextView sep = new TextView(context);
				sep.setGravity(Gravity.CENTER_VERTICAL);
				sep.setLayoutParams(tvParam);
				sep.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
				sep.setTextColor(color);
				sep.setText("|");
				sep.setPadding(paddingSize, 0, paddingSize, 0);
				linearLayout.addView(sep);
			}
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setLayoutParams(tvParam);
			tv.setText("모바일");
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_phone, 0, 0, 0);
			tv.setCompoundDrawablePadding(ConvertUtils.dipToInt(3, linearLayout.getContext()));
			tv.setTextColor(color);
			linearLayout.addView(tv);
		}
		if(tblPc){
			// PC needs a bar if either earlier item was added.
			if( tblTv || tblPhone ){
				TextView sep = new TextView(context);
				sep.setGravity(Gravity.CENTER_VERTICAL);
				sep.setLayoutParams(tvParam);
				sep.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
				sep.setTextColor(color);
				sep.setText("|");
				sep.setPadding(paddingSize, 0, paddingSize, 0);
				linearLayout.addView(sep);
			}
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setLayoutParams(tvParam);
			tv.setText("PC");
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pc, 0, 0, 0);
			tv.setCompoundDrawablePadding(ConvertUtils.dipToInt(3, linearLayout.getContext()));
			tv.setTextColor(color);
			linearLayout.addView(tv);
		}
	}
	
	
	/**
	 * 
	 * split 분리해서 long값 total
	 * : 일:시:분 형태의 string값을 분리해서 밀리초 long값으로 total
	 *
	 * @param value
	 */
	public static long splitViewLength(String value){
		long totalLength = 0;
		String[] splitValue = value.split(":");
		// Up to three fields are counted and extra fields are ignored; "1:02:30" gives 86,400,000
		// + 7,200,000 + 1,800,000 = 95,400,000 ms.
		for(int i=0; i<splitValue.length; i++){
			if(i==0){
				// The int constant 86,400,000 fits in an int and is then multiplied as a long, so
				// large day counts do not overflow.
				totalLength += Long.parseLong(splitValue[i]) * (1000 * 60 * 60 * 24);
			} else if(i==1){
				totalLength += Long.parseLong(splitValue[i]) * (1000 * 60 * 60);
			} else if(i==2){
				totalLength += Long.parseLong(splitValue[i]) * (1000 * 60);
			}
		}
		return totalLength;
	}
	
	/**
	 * 
	 * split 분리해서 일:시:분 => "구매일로부터 ... 이내" 또는 "평생소장" string값으로 변환
	 * 
	 * @param value
	 */
	public static SpannableString splitViewLengthStr(Context context, String value){
		String purchase = "";
		String time = "";
		String[] splitValue = value.split(":");
		for(int i=0; i<splitValue.length; i++){
			// Fields equal to "00" are left out of the text entirely, so "00:00:30" yields only
			// "30분".
			if(!splitValue[i].equalsIgnoreCase("00")){
				if(i==0){
					// A day count of 999 or more marks the item as lifetime, but the time text is
					// still built and simply goes unused.
					if( Integer.parseInt(splitValue[i]) >= 999 ){
						purchase = "평생소장";
					}
					time += Integer.parseInt(splitValue[i])+"일";
				} else if(i==1){
					if(time.length()!=0)time += " ";
					time += Integer.parseInt(splitValue[i])+"시간";
				} else if(i==2){
					if(time.length()!=0)time += " ";
					time += Integer.parseInt(splitValue[i])+"분";
				}
			}
		}
		// Non-lifetime items wrap the time text, so "00:00:30" becomes "구매일로부터 30분 이내".
		if( !purchase.equalsIgnoreCase("평생소장") ){
			purchase = "구매일로부터 "+time+" 이내";
		}
		SpannableString span = new SpannableString(purchase);
		
		if( purchase.equalsIgnoreCase("평생소장") ){
			// For lifetime items the whole string is colored.
			int color = context.getResources().getColor(R.color.font_color_pink);
			span.setSpan(new ForegroundColorSpan(color), 0, purchase.length(), 0);
		} else {
			int color = context.getResources().getColor(R.color.font_color_pink);
			// Colors only the time part. For "1:02:00" the text is "구매일로부터 1일 2시간 이내" and the span
			// covers "1일 2시간"; an empty time gives an empty span.
			span.setSpan(new ForegroundColorSpan(color), purchase.lastIndexOf(" 이내") - time.length(), purchase.lastIndexOf(" 이내"), 0);
		}
		
		
		return span;
	}
	
	public static Boolean versionCheck(final Context context){
		PrefUtil pref = new PrefUtil(context);
		// No stored required version means no update is forced, and the method returns false.
		String currentVersion = pref.getPrefDataString("compel_version", null);
		// The local version comes from a string resource bundled with the app.
		String localVersion = context.getString(R.string.current_version);
		
		if( currentVersion  != null){
			// Versions are compared part by part (compareVersion), so "1.10" is newer than "1.9".
			// Non-numeric text throws.
			if(compareVersion(currentVersion, localVersion) > 0){
				// The preference key is read exactly as spelled.
				final String marketUrl = pref.getPrefDataString("maket_url", null);
				if(marketUrl!=null){
					// Pressing the dialog's button opens the stored market URL through an
					// ACTION_VIEW intent.
					Dialog warningDialog = AlertUtile.createAlertMeg(context, AlertUtile.ALERT_TITLE_DEFAULT, "최신버전으로 업데이트 해주세요.", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(marketUrl));
							context.startActivity(intent);
						}
					}, null);
					// Not cancelable, so the back key cannot dismiss the update prompt.
					warningDialog.setCancelable(false);
					warningDialog.show();
				} else {
					AlertUtile.showAlertMeg(context, AlertUtile.ALERT_TITLE_DEFAULT, "마켓 주소가 올바르지 않습니다.");
				}
				// Returns true whenever the stored version is newer, whether the dialog or the
				// bad-URL alert was shown, so callers can halt normal startup.
				return true;
			}
			
		}
		return false;
		
	}
	
	/**
	 * Compares dotted versions part by part as numbers, a missing part counting as 0: "1.10" is
	 * newer than "1.9", and "1.0.1" newer than "1.0". Non-numeric parts throw.
	 */
	public static int compareVersion(String a, String b){
		// The dot is escaped because split takes a regular expression.
		String[] x = a.split("\\."), y = b.split("\\.");
		for(int i=0; i<Math.max(x.length, y.length); i++){
			// Parts are trimmed before parsing, and Integer.compare gives -1, 0 or 1; "1.0" and
			// "1" compare equal.
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0, i < y.length ? Integer.parseInt(y[i].trim()) : 0);
			if(d != 0) return d;
		}
		return 0;
	}
	
}
