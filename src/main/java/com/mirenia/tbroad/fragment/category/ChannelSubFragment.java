/*
 * Shows a grid of programmes for the channel number passed in the "chNum" argument, and opens a
 * detail screen for a tapped entry. onCreateView inflates the root view and reads the channel
 * number. onActivityCreated installs that view and calls initViews, which builds the adapter over
 * the shared items list and then calls setRefreshConnect. That method empties items and, for
 * channel "2", loads VOD clips first and then the EPG list once the clip request finishes; any
 * other channel loads the EPG list alone. Both loaders append JSON objects with the same keys,
 * which the row renderer and the click handler read.
 */
package com.mirenia.tbroad.fragment.category;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;
import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.SubActivity;
import com.mirenia.tbroad.adapter.ObjectListAdapter;
import com.mirenia.tbroad.view.AutoSizeImageView;
import com.mirenia.tbroad.view.MenuRootActivity;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.ImageLoad;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.Util;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelSubFragment extends ProgressFragment {

	/**
	 * Navigation title that onResume passes to SubActivity.
	 */
	private final String title = "채널 편성표";
	
	private View rootView;
	
	private PullToRefreshHeaderGridView gridView;
	private ObjectListAdapter adapter;
	/**
	 * Set from the "chNum" argument in onCreateView, then compared with "2" to pick the load path
	 * and with each EPG entry's ChannelID.
	 */
	private String channelNumber = "";
	/**
	 * True while a request is in flight; each loader returns at once while it is set, and the
	 * request callbacks clear it.
	 */
	private Boolean loading = false;
	private HttpConnect httpConnect;
	/**
	 * Grid rows as JSONObjects, filled by both loaders and read by position in the row renderer
	 * and the click handler.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();
	
	
	/**
	 * Drops the first ten characters of the episode id, so a 12-character id ABCDEFGHIJ05 gives
	 * 05; when Util.isNull reports the id, or the id has ten characters or fewer, the result is an
	 * empty string.
	 */
	private String trimEpisodePrefix(String episodeId){

		String val = "";
		
		if(Util.isNull(episodeId))
			return val;
		
		if(episodeId.length() > 10){
			val = episodeId.substring(10, episodeId.length());
		}
		
		return val;
	}
    
    @SuppressLint("InflateParams")
	private void initViews() {

    	httpConnect = new HttpConnect(getActivity());

		gridView = (PullToRefreshHeaderGridView) rootView.findViewById(R.id.pull_refresh_grid);
		// Pull gestures are off, so the list reloads only through setRefreshConnect.
		gridView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		adapter = new ObjectListAdapter(getActivity(), items, new ObjectListAdapter.onCreateAdapterItem() {
			
			@Override
			public View createAdapterItem(int position, View convertView, ViewGroup parent) {
				
				ViewHolder holder = null;
				
				// Rows are recycled: a row is inflated only when there is no convertView, and its
				// ViewHolder is kept in the view tag.
				if(convertView==null){
					
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_channel_sub_item, null);

			    	holder = new ViewHolder();
			    	holder.bindViews(convertView);

			    	convertView.setTag(holder);					
				}else{
					holder = (ViewHolder)convertView.getTag();
				}

				
				try {
					
					// A missing key throws into the catch below, which logs the error and leaves
					// the row's views as they were.
					JSONObject obj = (JSONObject)items.get(position);
						
					String epiId = trimEpisodePrefix(obj.getString("EpisodeID"));
					// Label is the program name, a space, the trimmed episode id and the episode
					// suffix, e.g. "name 05회".
					String str = obj.getString("ProgramName")+" "+epiId+"회";
					holder.nameView.setText(str);
					// The grey background is set on every bind, before the poster image is
					// requested.
					holder.posterView.setBackgroundColor(getResources().getColor(R.color.view_gary_backgorund));
					ImageLoad.imageLoadMain(getActivity(), obj.getString("PosterImageURL"), holder.posterView);
					
				} catch (Exception e) {
					CustomLog.e(e);
				}
				
				return convertView;
			}
		});
		gridView.setAdapter(adapter);

        // 아이템 클릭 리스너
		gridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				
				try {
					// Every key of the entry is copied as a string into a Bundle, which is merged
					// into the intent after the explicit extras; repeated keys such as
					// PosterImageURL or ChannelID carry the same getString value either way.
					JSONObject obj = (JSONObject)items.get(position);
		        	
		        	@SuppressWarnings("unchecked")
					Iterator<String> keys = obj.keys();
		        	
		        	Bundle extras = new Bundle();
		        	
		        	while(keys.hasNext()) {
		        		String next = keys.next();
		        		extras.putString(next, obj.getString(next));	        		
		        	}
		        	
		        	extras.putString("page", "PAGE_TYPE_CHANNEL_DETAIL");
		        	
		        	String epiId = trimEpisodePrefix(obj.getString("EpisodeID"));
					String str = obj.getString("ProgramName")+" "+epiId+"회";
		        	intent.putExtra("chName", str);
		        	intent.putExtra("PosterImageURL", obj.getString("PosterImageURL"));
		        	intent.putExtra("ProgramStart", obj.getString("ProgramStart"));
		        	intent.putExtra("ProgramEnd", obj.getString("ProgramEnd"));
		        	intent.putExtra("ProgramDate", "");
		        	intent.putExtra("ChannelID", obj.getString("ChannelID"));

		        	// loadVodClips is the only loader shown to add PosterMovURL; when the key is
		        	// absent, the empty catch lets the detail screen open without it.
		        	try {
		        		intent.putExtra("PosterMovURL", obj.getString("PosterMovURL"));
					} catch (Exception e) {}
		        	
				intent.putExtras(extras);
				startActivity(intent);
				
				} catch (Exception e) {
					CustomLog.e(e);
				}
			}
		});

		setRefreshConnect();
	}
    
    private void loadVodClips(){

    	if(loading)
    		return;
    	
    	loading = true;
    	
    	RequestParams rq = new RequestParams();
    	httpConnect.onConnectPager(HttpConnect.MEDIA_HOST + HttpConnect.MEDIA_CHANNEL_KBS2_FAVORITE, rq, loading, new OnConnectHttp() {
			
			@Override
			public void onConnectOk(JSONObject result) {
				
				try {
					
					CustomLog.d("onConnectOk(0)");
					// Each clip is mapped onto the EPG keys so that rows and clicks read both
					// sources the same way; media paths are joined to MEDIA_MOV_HOST with a slash,
					// and start and end times are left empty.
					JSONArray arr = result.getJSONArray("clip_info");
					for(int i=0; i<arr.length(); i++){
						CustomLog.d("onConnectOk(1)");
						JSONObject obj = arr.getJSONObject(i);
						obj.put("ProgramName", obj.get("program_title"));
						obj.put("EpisodeID", obj.get("episode_ID"));
						obj.put("PosterMovURL", HttpConnect.MEDIA_MOV_HOST + "/"+obj.get("vod_clip_URL"));
						obj.put("PosterImageURL", HttpConnect.MEDIA_MOV_HOST + "/"+obj.get("keyframe_image_URL"));
						obj.put("ProgramStart", "");
						obj.put("ProgramEnd", "");
						// Clips are tagged as channel "2", the same value that selected this
						// loader in setRefreshConnect.
						obj.put("ChannelID", "2");
						
						items.add(obj);
					}
					
					CustomLog.d("onConnectOk(2)");
				} catch (Exception e) {
					CustomLog.e(e);
				}
				
				// Runs even when parsing failed part-way, so rows added before the error still
				// show.
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onConnectFail(JSONObject result) {
				loading = false;
			}
			
			@Override
			public void onConnectFinesh() {
				loading = false;
				
				// Chains the EPG load after the clip request finishes; its entries are appended
				// after the clips.
				loadEpgList(loading);
			}
		});    	
    }

    /**
     * epg 데이터 가져오기
     * @param state
     */
    private void loadEpgList(Boolean state){

    	if(loading)
    		return;
    	
    	loading = true;
    	
    	RequestParams rq = new RequestParams();
    	
    	httpConnect.onConnectPager(System.getProperty("tbroad.epg", "http://api.epg.example") + "/schedule/epg1.json.html", rq, loading, new OnConnectHttp() {
			
			@Override
			public void onConnectOk(JSONObject result) {
				
				try {
					
					JSONArray arr = result.getJSONArray("EPGList");
					for(int i=0; i<arr.length(); i++){
						
						JSONObject obj = arr.getJSONObject(i);
						// Object.equals is used, so only entries whose ChannelID is stored as the
						// same string as channelNumber are kept.
						if(obj.get("ChannelID").equals(channelNumber)){
							items.add(obj);
						}
					}
					
				} catch (Exception e) {
					CustomLog.e(e);
				}
				
				adapter.notifyDataSetChanged();

			}
			
			@Override
			public void onConnectFail(JSONObject result) {
				loading = false;
			}
			
			@Override
			public void onConnectFinesh() {
				loading = false;
			}
		});
    }


    // 목록 새로고침
    private void setRefreshConnect(){
		
    	// The flag is cleared first so an earlier request cannot block the reload, and the grid is
    	// emptied before new data arrives.
    	loading = false;
    	items.clear();
		adapter.notifyDataSetChanged();
		
		if(channelNumber.equals("2")){
			loadVodClips();
		}else{
			loadEpgList(loading);
		}
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so rootView already exists; initViews then starts the first
		// load.
		setContentView(rootView);
		setContentShown(true);
		initViews();
	}
    
    @Override
	@SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	CustomLog.d("ChannelSubFragment onCreateView(0)");
    	
    	rootView = inflater.inflate(R.layout.fragment_sub_channel, null);
		
		// Focus is taken so that the key listener below receives the back key.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener( new View.OnKeyListener() {
		
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event ) {
				if( event.getAction() == KeyEvent.ACTION_DOWN ) {
					
					if( keyCode == KeyEvent.KEYCODE_BACK ) {
						
						// Back opens SubActivity on the channel page and shows the menu content;
						// returning true stops the default back handling.
						Intent intent = new Intent( getActivity(), SubActivity.class );
						intent.putExtra("page","PAGE_TPYE_CHANNEL");
						startActivity( intent );
						((MenuRootActivity) getActivity()).viewActionsContentView.showContent();
						return true;
					}
				}
				return false;
			}
		});
		
		// Arguments must be present and carry chNum; a null value would fail at the "2" comparison
		// in setRefreshConnect.
		channelNumber = getArguments().getString("chNum");
		CustomLog.d("ChannelSubFragment onCreateView(1) chNum:"+channelNumber);
		
		// The inflated rootView is not returned here; onActivityCreated hands it to
		// setContentView.
		return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	
    	if( getActivity() instanceof SubActivity ) {
			((SubActivity) getActivity()).settingNaviView(title);
		}
    }
    
    /**
     * Holds one row's label and poster views, so a recycled row skips findViewById.
     */
    private class ViewHolder {
    	
    	private TextView nameView;
    	private AutoSizeImageView posterView;
    	private void bindViews(View view) {
    		posterView = (AutoSizeImageView) view.findViewById(R.id.img_category_sub);    		
    		nameView = (TextView)view.findViewById(R.id.lbl_channel_name);
    	}
    }
}
