/*
 * Shows a fixed grid of channels whose names, numbers and thumbnail drawables come from three
 * parallel arrays in this class, not from the network. loadChannels wraps each entry as a JSON
 * object in items, and the item callback passed to ObjectListAdapter builds each cell from one of
 * those objects. Tapping a cell opens SubActivity with that channel's number. Paging fields and a
 * last-item listener mirror a paged list, but page is only ever set to 1 here, so each reload
 * clears and rebuilds the same entries.
 */
package com.mirenia.tbroad.fragment.category;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.SubActivity;
import com.mirenia.tbroad.adapter.ObjectListAdapter;
import com.mirenia.tbroad.view.AutoSizeImageView;
import com.mirenia.tbroad.view.MenuRootActivity;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.CustomLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelFragment extends ProgressFragment {
    /**
     * Pushed to SubActivity's navigation bar in onResume.
     */
    private final String title = "채널 편성표";
    private View rootView;
    private PullToRefreshHeaderGridView channelGrid;
    private LayoutInflater inflater;
    /**
     * The three arrays are read by the same index, so they must keep the same length and order. A
     * shorter numbers or thumbnails array throws ArrayIndexOutOfBoundsException in loadChannels,
     * which its JSONException catch does not handle.
     */
    private final String[] channelNames = new String[]{"KBS1", "KBS2", "SBS", "MBC", "JTBC", "tvN", "CJO"};
    private final String[] channelNumbers = new String[]{"10", "2", "1", "3", "12", "8", "9"};
    private final int[] channelThumbnails = new int[]{R.drawable.kbs1, R.drawable.kbs2, R.drawable.sbs, R.drawable.mbc, R.drawable.jtbc, R.drawable.tvn, R.drawable.cjoshopping};
    /**
     * pageSize, page and itemCount only feed the last-item check; nothing here advances page or
     * changes itemCount.
     */
    private int pageSize = 32;
    private int page = 1;
    private int itemCount = 0;
    private ArrayList<Object> items = new ArrayList<Object>();
    private ObjectListAdapter adapter;

    /**
     * Cached on each cell with setTag so that recycled views skip the findViewById lookups.
     */
    private class ChannelViewHolder {
        private AutoSizeImageView thumbnail;
        private TextView nameText;

        private void bindViews(View v) {
            thumbnail = (AutoSizeImageView) v.findViewById(R.id.img_category_sub);
            nameText = (TextView) v.findViewById(R.id.lbl_channel_name);
        }
    }

    @SuppressLint("InflateParams")
    private void setupList() {
        channelGrid = (PullToRefreshHeaderGridView) rootView.findViewById(R.id.pull_refresh_grid);
        channelGrid.setMode(PullToRefreshBase.Mode.DISABLED);

        View empty = inflater.inflate(R.layout.item_empty, null);
        channelGrid.setEmptyView(empty);
        adapter = new ObjectListAdapter(getActivity(), items, new ObjectListAdapter.onCreateAdapterItem() {

            @Override
            public View createAdapterItem(int position, View v, ViewGroup parent) {
                ChannelViewHolder holder = null;
                if (v == null) {
                    v = inflater.inflate(R.layout.view_channel_sub_item, null);
                    holder = new ChannelViewHolder();
                    holder.bindViews(v);
                    v.setTag(holder);
                } else {
                    holder = (ChannelViewHolder) v.getTag();
                }
                try {
                    // Each item is a JSONObject built in loadChannels, and thumbnail_path holds a
                    // drawable resource id rather than a path. A bad entry is logged, and the
                    // recycled cell keeps its old content.
                    JSONObject infoObj = (JSONObject) items.get(position);
                    holder.nameText.setText(infoObj.getString("chName"));
                    holder.thumbnail.setBackgroundResource(infoObj.getInt("thumbnail_path"));
                } catch (Exception e) {
                    CustomLog.e(e);
                }
                return v;
            }
        });
        channelGrid.setAdapter(adapter);
        channelGrid.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                try {
                    JSONObject infoObj = (JSONObject) items.get(position);
                    // Only the channel number is passed on to identify the channel. Afterwards the
                    // host is cast to MenuRootActivity to show its content, and any other host
                    // throws ClassCastException, which the catch logs.
                    Intent intent = new Intent(getActivity(), SubActivity.class);
                    intent.putExtra("page", "PAGE_TPYE_CHANNEL_SUB");
                    intent.putExtra("chNum", infoObj.getString("chNum"));
                    startActivity(intent);
                    ((MenuRootActivity) getActivity()).viewActionsContentView.showContent();
                } catch (Exception e) {
                    CustomLog.e(e);
                }
            }
        });

        channelGrid.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // With page 1 the left side is 0, so 0 <= 0 holds and every time the last item
                // becomes visible the list reloads. Since page stays 1, loadChannels clears items
                // first, so the grid is rebuilt rather than extended.
                if ((page - 1) * pageSize <= itemCount) {
                    CustomLog.e("통신 실행!  ");
                    loadChannels(false);
                } else {
                    CustomLog.e("통신 필요없음 ");
                }
            }
        });
        setRefreshConnect();
    }

    private void loadChannels(Boolean isReset) {
        // Passing false shows the progress view during the rebuild; the content is shown again at
        // the end.
        setContentShown(isReset);

        // Only a first-page load clears items; a later page would append after the existing
        // entries.
        if (page == 1) items.clear();
        JSONArray jaResp = new JSONArray();
        for (int i=0; i<channelNames.length; i++) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("chName", channelNames[i]);
                jo.put("chNum", channelNumbers[i]);
                // The int resource id is stored in the JSON so the item callback can read it back
                // with getInt.
                jo.put("thumbnail_path", channelThumbnails[i]);
                jaResp.put(jo);
            } catch (JSONException e) {
                CustomLog.e(e);
            }
        }

        for (int i = 0; i < jaResp.length(); i++) {
            try {
                JSONObject infoObj = jaResp.getJSONObject(i);
                items.add(infoObj);
            } catch (JSONException e) {
                CustomLog.e(e);
            }
        }
        // Notifies the adapter once, after all entries are added.
        adapter.notifyDataSetChanged();
        setContentShown(true);
    }

    private void setRefreshConnect() {
        // Resets paging and the list before the first load.
        page = 1;
        items.clear();
        loadChannels(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The content view is installed and hidden, then setupList fills it, all before the
        // superclass call.
        setContentView(rootView);
        setContentShown(false);
        setupList();
        super.onActivityCreated(savedInstanceState);
    }


    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept for setupList and the item callback, which inflate views after onCreateView
        // returns.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_sub_channel, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is pushed only when the host is SubActivity; under any other host it is
        // skipped.
        if ((getActivity() instanceof SubActivity))
            ((SubActivity) getActivity()).settingNaviView(title);
    }
}
