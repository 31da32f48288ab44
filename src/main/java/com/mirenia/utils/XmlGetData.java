/*
 * Fetches search results for a region from a REST search service in the background and turns the
 * XML reply into a list of DataGetterSetters. The constructor starts the task at once.
 * doInBackground builds the query URL, installs a process-wide Authenticator and pull-parses the
 * stream, filling results item by item. On success onPostExecute passes the list to
 * Callbacks.onFinish, while any exception cancels the task so onCancelled reports
 * Callbacks.onError and the partial list is never delivered.
 */
package com.mirenia.utils;

import android.os.AsyncTask;

import com.mirenia.tbroad.fragment.category.DataGetterSetters;

import java.io.InputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlGetData extends AsyncTask<String, String, Void> {

    /**
     * Quoted query values; both this field and channelId are overwritten in doInBackground before
     * use.
     */
    private String searchValue = "";
    private String channelId = "1";
    private Callbacks callbacks;
    private URL sourceUrl;
    /**
     * URL-encoded quoted bounds (%22 is a double quote) for the open-ended date ranges in the
     * query.
     */
    private final String minDate = "%221970-01-01 00:00:00%22";
    private final String maxDate = "%229999-01-01 00:00:00%22";

    /**
     * Filled on the worker thread and read in onPostExecute after doInBackground returns.
     */
    private ArrayList<DataGetterSetters> results = new ArrayList<>();
    private DataGetterSetters currentItem = null;

    /**
     * Calls execute immediately, so the AsyncTask rules apply: construct it on the main thread,
     * and each instance runs only once. regionName is the value matched against the date ranges,
     * and regionId is the channel id.
     */
    public XmlGetData(String regionName, String regionId, Callbacks c) {
        this.callbacks = c;
        execute(regionName, regionId, null);
    }

    /**
     * Runs on the main thread in place of onPostExecute when doInBackground calls cancel after a
     * failure.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (this.callbacks != null) {
            this.callbacks.onError();
        }
    }

    /**
     * onFinish receives the collected list on success, and onError is called after any
     * cancellation.
     */
    public interface Callbacks {
        void onError();

        void onFinish(ArrayList<DataGetterSetters> localList);
    }

    @Override
    protected Void doInBackground(String... params) {
        CustomLog.d("XmlGetData doInBackground(0)");
        InputStream stream = null;
        try {
            // Wraps each parameter in encoded quotes so it fits the query's quoted values.
            searchValue = "%22" + params[0] + "%22";
            channelId = "%22" + params[1] + "%22";

            // Matches items whose episode window spans searchValue and whose licence window either
            // spans it or starts after it, on the given channel. It asks for page 1 with page
            // length 2 and lists the metadata fields read below. The host comes from the
            // tbroad.search system property when that is set.
            String uri = System.getProperty("tbroad.search", "http://203.0.113.10:8090") + "/rest/cuapi/search/content/advanced/SEARCH?subdomainid=CW.VIDEO&query=EpisodeStart:["+minDate+" TO "+searchValue+"] AND EpisodeEnd:["+searchValue+" TO "+maxDate+"] AND ((StartLicenseWindow:["+minDate+" TO "+searchValue+"] AND EndLicenseWindow:["+searchValue+" TO "+maxDate+"]) OR StartLicenseWindow:["+searchValue+" TO "+maxDate+"]) AND ChannelID:"+channelId+"&pagelen=2&page=1&language=ko&servicesout=CJService&metadata=md1;ProgramID;ServiceType;ProductName;ProductColor;URL;PriceCategory;LocationName;LocationAddress";
            // Only spaces become %20 before new URL; other characters, such as the brackets, are
            // left as they are.
            uri = uri.replaceAll(" ", "%20");

            CustomLog.d("XmlGetData doInBackground(1) uri:" + uri);

            // setDefault is process-wide, so this authenticator also answers challenges for other
            // connections in the app.
            Authenticator.setDefault(new MobileAppAuthenticator());

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // We will get the XML from an input stream
            sourceUrl = new URL(uri);
            stream = sourceUrl.openStream();
            xpp.setInput(stream, "utf-8");

            int eventType = xpp.getEventType();

            // Flags that link a metadata label to its value. A TEXT event equal to a field name
            // sets a flag, and the text of the next valueArray start tag is stored in that field.
            // isLocation holds whether the current item's ServiceType was "02".
            boolean isLocation = false;
            int isProductName = 0;
            int isPriceCategory = 0;
            int isUrl = 0;
            int isServiceType = 0;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                CustomLog.d("tag :: " + eventType + ":" + xpp.getName() + ":" + xpp.getText());

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        String startDoc = xpp.getName();
                        break;

                    case XmlPullParser.START_TAG:
                        String startTag = xpp.getName();
                        // A ratings element opens a new item, and the END_TAG branch below appends
                        // it when ratings closes.
                        if (startTag.compareTo("ratings") == 0) {
                            currentItem = new DataGetterSetters();
                        } else if (isProductName != 0 && startTag.compareTo("valueArray") == 0) {
                            String text = xpp.nextText();
                            currentItem.setName(text);
                            isProductName = 0;
                        } else if (isPriceCategory != 0 && startTag.compareTo("valueArray") == 0) {
                            String text = xpp.nextText();
                            currentItem.setPrice(text);
                            isPriceCategory = 0;
                        } else if (isUrl != 0 && startTag.compareTo("valueArray") == 0) {
                            String text = xpp.nextText();
                            currentItem.setUrl(text);
                            isUrl = 0;
                        } else if (isServiceType != 0 && startTag.compareTo("valueArray") == 0) {
                            String serviceType = xpp.nextText();
                            // ServiceType "02" switches to location mode, in which LocationName
                            // fills the name and LocationAddress fills the price instead of
                            // ProductName and PriceCategory. This takes effect only if ServiceType
                            // comes before those labels.
                            if (serviceType.equals("02")) {
                                isLocation = true;
                            } else {
                                isLocation = false;
                            }
                            currentItem.setServiceType(isLocation);
                            isServiceType = 0;
                        }
                        break;

                    case XmlPullParser.TEXT:
                        String text = xpp.getText();
                        if (isLocation) {
                            if (text.compareTo("LocationName") == 0) {
                                isProductName = 1;
                            } else if (text.compareTo("LocationAddress") == 0) {
                                isPriceCategory = 1;
                                // Leaves location mode once the address label is seen, so a later
                                // item starts in product mode unless its own ServiceType is "02".
                                isLocation = false;
                            }
                        } else {
                            if (text.compareTo("ProductName") == 0) {
                                isProductName = 1;
                            } else if (text.compareTo("PriceCategory") == 0) {
                                isPriceCategory = 1;
                            }
                        }
                        // URL and ServiceType labels are recognised in either mode.
                        if (text.compareTo("URL") == 0) {
                            isUrl = 1;
                        } else if (text.compareTo("ServiceType") == 0) {
                            isServiceType = 1;
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        String endTag = xpp.getName();
                        if (endTag.compareTo("ratings") == 0) {
                            results.add(currentItem);
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (final Exception e) {
            CustomLog.e(e);
            // cancel(false) makes AsyncTask call onCancelled instead of onPostExecute, so the
            // caller gets onError and none of the items parsed so far.
            cancel(false);
        } finally {
            // Closes the stream after both success and failure, ignoring any error from close.
            if (stream != null) try { stream.close(); } catch (Exception e) { }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (this.callbacks != null) {
            this.callbacks.onFinish(results);
        }
    }

    /**
     * Replaces the receiver; the new one gets whichever of onFinish or onError runs after this
     * call.
     */
    public void setOnCallbackListener(Callbacks c) {
        this.callbacks = c;
    }

    /**
     * Supplies one fixed user name and password for every authentication request.
     */
    private class MobileAppAuthenticator extends Authenticator {
        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication("mobileapp", "PASSWORD_PLACEHOLDER".toCharArray());
        }
    }
}
