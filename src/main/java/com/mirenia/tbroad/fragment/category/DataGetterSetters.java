/*
 * Holds one list entry: name, price or address, type flag, image URL and downloaded bitmap. setUrl
 * takes a JSON string, extracts and cleans the first ProductImageURL entry, and stores it. It then
 * starts BitmapLoadTask, which sets img on the UI thread when the download ends, so getImg returns
 * null until then or after a failed download.
 */
package com.mirenia.tbroad.fragment.category;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DataGetterSetters {
 private String name;
 private String price;
 private String url;
 private Bitmap img;
 /**
  * False for a product entry and true for a service entry; ListViewAdapter picks its labels and
  * price formatting from it.
  */
 private boolean serviceType = false;
 
 public DataGetterSetters(){
  
 }
 
 /**
  * Takes the first comma-separated entry of ProductImageURL and strips two leading and one
  * trailing character plus any quotes. For ["a.jpg","b.jpg"] the first entry is ["a.jpg" and the
  * result is a.jpg. A JSONException or an empty list yields "".
  */
 private String parseImageUrl(String json) {
  String url = "";
  try {
   String firstImage = new JSONObject(json).getString("ProductImageURL").split(",")[0];
   url = firstImage.substring(2, firstImage.length()-1);
   url = url.replaceAll("\"", "");
  } catch (JSONException | StringIndexOutOfBoundsException e) {
   e.printStackTrace();
  }
  return url;
 }
 
 
 public void setUrl(String url) {
  try {
   url = parseImageUrl(url);
   url = URLEncoder.encode(url,"utf-8");
   // Encoding turns each backslash into %5C, which is removed before decoding, so backslashes are
   // dropped: a\/b.jpg becomes a%5C%2Fb.jpg, then a%2Fb.jpg, then a/b.jpg.
   url = url.replaceAll("%5C", "");
   url = URLDecoder.decode(url,"utf-8");

   this.url = url;
   // Every call starts a download; url is available at once, but img only after the task
   // completes.
   BitmapLoadTask loadTask = new BitmapLoadTask();
   loadTask.execute(url,null,null);
  } catch (UnsupportedEncodingException e) {
   e.printStackTrace();
  }
 }

 
 public Bitmap getImg() {
  return img;
}
 public String getName() {
  return name;
 }
 public String getPrice() {
  return price;
 }
 public boolean getServiceType() {
  return serviceType;
 }
 public String getUrl() {
  return url;
 }
 public void setName(String name) {
  this.name = name;
 }
 public void setPrice(String price) {
  this.price = price;
 }
 public void setServiceType(boolean type) {
  this.serviceType = type;
 }
 
 private class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

  @Override
  protected Bitmap doInBackground(String... params) {
   Bitmap bmp = null;
   HttpURLConnection con = null;
   try {
    URL imageUrl = new URL(params[0]);
       con = (HttpURLConnection)imageUrl.openConnection();
       con.setDoInput(true);
       con.connect();
    BufferedInputStream buffer = new BufferedInputStream(con.getInputStream());
       bmp = BitmapFactory.decodeStream(buffer);
       buffer.close();
    return bmp;
   }catch(Exception e) {
    e.printStackTrace();
   }finally {
    if(con!=null)
     con.disconnect();
   }
   return null;
  }

  @Override
  protected void onPostExecute(Bitmap result) {
   super.onPostExecute(result);
   // Runs on the UI thread, so img is written on the same thread that reads it for display.
   img = result;
  }
  
 }
}
