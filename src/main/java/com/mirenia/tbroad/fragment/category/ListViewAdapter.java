/*
 * Binds a list of DataGetterSetters to rows built from channel_item, each showing the name, a
 * price or address, and an image loaded through ImageLoad. The labels of each row depend on the
 * entry's service type: products get product-name and amount labels and a trimmed price, while
 * services get business-name and address labels. The view fields hold the views of the row most
 * recently built by getView.
 */
package com.mirenia.tbroad.fragment.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirenia.tbroad.R;
import com.mirenia.utils.ImageLoad;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

// 리스트뷰 어댑터
public class ListViewAdapter extends BaseAdapter {

 Context context;
 /**
  * Replaced by the list given to the constructor, so changes to that list show after
  * notifyDataSetChanged.
  */
 ArrayList<DataGetterSetters> items = new ArrayList<DataGetterSetters>();

 TextView nameView;
 TextView priceView; 
 TextView nameLabel;
 TextView priceLabel;
 ImageView imageView;

 LayoutInflater inflater;

 public ListViewAdapter(Context context, ArrayList<DataGetterSetters> items) { 
  this.context = context;
  this.items = items;
 }

 @Override
 public int getCount() {
  return items.size();
 }

 @Override
 public Object getItem(int position) {
  return null;
 }

 @Override
 public long getItemId(int position) {
  // Every position reports id 1.
  return 1;
 }

 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
  inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  // A new row is inflated on every call, and convertView is not reused.
  View itemView = inflater.inflate(R.layout.channel_item, parent, false);

  nameView = (TextView) itemView.findViewById(R.id.tvName);
  priceView = (TextView) itemView.findViewById(R.id.tvPrice);
  nameLabel = (TextView) itemView.findViewById(R.id.tvNameLb);
  priceLabel = (TextView) itemView.findViewById(R.id.tvPriceLb);
  imageView = (ImageView) itemView.findViewById(R.id.ivImg);
  DataGetterSetters dgs = items.get(position);
  nameView.setText(dgs.getName());
  // Product rows drop the last three characters of the price and add the won suffix, so 15000.00
  // shows as 15000원; the price must be non-null and at least three characters long.
  if(!dgs.getServiceType()) {
   nameLabel.setText("상품명");
   priceLabel.setText("금액");
   priceView.setText(dgs.getPrice().substring(0,dgs.getPrice().length()-3)+"원");
  
  }else {
   nameLabel.setText("상호명");
   priceLabel.setText("주소");
   // Service rows show price unchanged, since for services it holds the address.
   priceView.setText(dgs.getPrice());
  }

  // The grey background is set before the image request, which uses the URL already cleaned by
  // setUrl.
  imageView.setBackgroundColor(context.getResources().getColor(R.color.view_gary_backgorund));
  ImageLoad.imageLoadMain(context, dgs.getUrl(), imageView);
  return itemView;
 }
     private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

          @Override
          protected Bitmap doInBackground(String... params) {
           try {
            URL url = new URL(params[0]);
               URLConnection conn = url.openConnection();
               conn.connect();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
               Bitmap bitmap = BitmapFactory.decodeStream(bis);
               bis.close();
               imageView.setImageBitmap(bitmap);
               return bitmap;
           }
           catch(Exception e) {
            e.printStackTrace();
           }
      return null;
          }

          @Override
          protected void onPostExecute(Bitmap result) {
           super.onPostExecute(result);
          }
         }
}
