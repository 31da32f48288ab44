/*
 * Supplies the pages of a ViewPager banner. For each position it builds an AutoSizeImageView,
 * loads the image URL held in the matching JSON object and attaches a click handler that opens
 * DetailActivity. PhoneInfo.isTablet decides both the size values passed to the view and which
 * JSON key holds the image URL. Pages are added in instantiateItem and removed in destroyItem, and
 * the page view itself is the key object that isViewFromObject compares.
 */
package com.mirenia.tbroad.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.IconPagerAdapter;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.view.AutoSizeImageView;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.ImageLoad;
import com.mirenia.utils.PhoneInfo;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageViewAdapter extends PagerAdapter implements IconPagerAdapter {

    Context context;
    /**
     * Page count reported to the pager. It is set separately from items, so a position past the
     * end of the array makes getJSONObject throw; that page is still added, with no image and no
     * click handler.
     */
    int count;
    JSONArray items;
    private LayoutInflater layoutInflater;

    public ImageViewAdapter(Context context, JSONArray items, int count){
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.count = count;
        this.items = items;

    }


    /**
     * Compresses the bitmap as JPEG at quality 100 into an in-memory stream and returns its bytes;
     * an in-memory stream needs no close.
     */
    public byte[] bitmapToByteArray( Bitmap bitmap ) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress( Bitmap.CompressFormat.JPEG, 100, stream) ;
        byte[] byteArray = stream.toByteArray() ;

        return byteArray ;

    }

    /**
     * object is the view returned by instantiateItem, so casting it back removes exactly that
     * page.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Builds a new view on every call. On a tablet the view gets 1280 by 580 and the URL comes
     * from "tablet_img"; on other devices it gets 1.5 by 1 and the URL comes from "banner_img".
     */
    @Override
    public Object instantiateItem(View container, int position) {

        String imageKey;
        AutoSizeImageView imageView = new AutoSizeImageView(context);

        if (PhoneInfo.isTablet(context)) {

            imageView.setIMAGE_HEIGHT(580f);
            imageView.setIMAGE_WIDTH(1280f);

            imageKey = "tablet_img";
        }
        else {

            imageView.setIMAGE_HEIGHT(1f);
            imageView.setIMAGE_WIDTH(1.5f);
            imageKey = "banner_img";
        }

        // A failed image load is only logged, so the page is still created and can still take
        // clicks.
        try {

            JSONObject imageObj = items.getJSONObject(position);

            ImageLoad.imageLoadMain(context, imageObj.getString(imageKey), imageView);

            if (PhoneInfo.isTablet(context))
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        } catch (Exception e) {
            CustomLog.e(e);
        }


        // The item is read again in a separate try. If "type2" is missing, the exception is
        // dropped silently and the view has no click listener.
        try {

            JSONObject item = items.getJSONObject(position);

            final String type = item.getString("type2");

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // "title" and "url" are read when the click happens, not when the page is
                    // built. A missing key is logged and no activity starts.
                    if( type.equalsIgnoreCase("url") ) {

                        try {

                            final Intent intent = new Intent(context, DetailActivity.class);
                            intent.putExtra("page", "PAGE_TYPE_WEBVIEW");
                            intent.putExtra("type", "url");
                            intent.putExtra("title", item.getString("title"));
                            intent.putExtra("url", item.getString("url"));

                            context.startActivity(intent);


                        } catch (Exception e) {

                            CustomLog.e(e);

                        }

                    }

                    else if( type.equalsIgnoreCase("product")) {

                        final Intent intent = new Intent(context, DetailActivity.class);

                        try {

                            // Every key of the item is copied into the extras as a string. "page"
                            // is put after the loop, so it overrides any "page" key that the item
                            // itself carries.
                            final Iterator<String> keys = item.keys();
                            final Bundle extras = new Bundle();

                            while (keys.hasNext()) {

                                final String key = keys.next();
                                extras.putString(key, item.getString(key));

                            }

                            CustomLog.e("productionData = > " + item);
                            extras.putString("page", "PAGE_TYPE_CATEGORY_DETAIL");
                            intent.putExtras(extras);

                            context.startActivity(intent);

                        } catch (Exception e) {

                            CustomLog.e(e);
                        }

                    }


                }
            });

        } catch( Exception e ) {

        }


        ((ViewPager) container).addView(imageView, 0);
        // Returning the view itself makes it the key object that isViewFromObject matches.
        return imageView;


    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Returns null, so the pager keeps no adapter state; restoreState likewise ignores what it
        // is given.
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public int getIconResId(int index) {
        // Every page index gets the same indicator icon.
        return R.drawable.icon_pagerindicator;
    }

}
