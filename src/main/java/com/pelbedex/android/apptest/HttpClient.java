/*
 * Fetches a URL with a blocking GET and parses the body as a JSON object. Each call builds its own
 * DefaultHttpClient and applies one timeout to both connecting and reading. Its connection manager
 * is shut down in finally, so no connection state outlives a call. Failures are printed rather
 * than thrown, and the caller gets null.
 */
package com.pelbedex.android.apptest;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    public HttpClient(){
    }

    /**
     * The timeout is in milliseconds and is used for both the connect and socket timeouts.
     */
    public JSONObject httpRequest(String url, int timeout) throws Exception{
        JSONObject json = null;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try{
            HttpGet httpGet = new HttpGet(url);
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
            HttpConnectionParams.setSoTimeout(httpParams, timeout);
            httpClient.setParams(httpParams);

            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity httpEntity = response.getEntity();

            // A response without an entity leaves json null.
            if(null != httpEntity){
                try{
                    json = new JSONObject(EntityUtils.toString(httpEntity));
                }catch (JSONException ex){
                    // The catch (Exception) below catches this wrapped exception, so unparseable
                    // JSON also makes the method return null.
                    throw new RuntimeException(ex);
                }
            }
        }catch (ClientProtocolException ex){
            ex.printStackTrace();
        }catch (IOException ex){
            ex.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            httpClient.getConnectionManager().shutdown();
        }

        return json;
    }

}
