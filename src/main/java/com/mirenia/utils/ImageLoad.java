/*
 * Loads images into ImageViews with Picasso; relative paths are first made absolute with
 * HttpConnect.HOST.
 */
package com.mirenia.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.mirenia.tbroad.R;

public class ImageLoad {

    //이미지 로딩 공통
    public static void imageLoad(Context mContext, String url, ImageView iv){
        if(!url.contains("http")){
            url = HttpConnect.HOST + url;
        }

        // Shows the default thumbnail while loading and the no-poster image if loading fails.
        Picasso.with(mContext).load(Uri.parse(url)).placeholder(R.drawable.thumbnail_default_logo).error(R.drawable.img_noposter).into(iv);
    }

    //메인용 처리
    public static void imageLoadMain(Context mContext, String url, ImageView iv){
        if(!url.contains("http")){
            url = HttpConnect.HOST + url;
        }
        // Unlike imageLoad, sets no placeholder or error image, so the view keeps its current
        // content until the load succeeds.
        Picasso.with(mContext).load(Uri.parse(url)).into(iv);
    }

    public static void setBackGroundRes(Context mContext, int resId, ImageView iv){
        Picasso.with(mContext).load(resId).into(iv);
    }
}
