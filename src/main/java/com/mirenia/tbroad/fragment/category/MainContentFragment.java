/*
 * Shows a paged grid of content items for the mp_no passed in the fragment arguments, loading 32
 * items per request from /api/content/main-more and appending them to items, which backs the
 * ObjectListAdapter. onCreateView reads the arguments and inflates rootView, then
 * onActivityCreated installs it and calls initViews, which builds the grid and requests page 1.
 * Reaching the last cell asks for the next page while totalCount allows, and setRefreshConnect
 * restarts from page 1. The fields page, loading and requestCount are shared by these paths so
 * only one request runs and only the newest reply is applied.
 */
package com.mirenia.tbroad.fragment.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;
import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.ChannelActivity;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.SubActivity;
import com.mirenia.tbroad.adapter.ObjectListAdapter;
import com.mirenia.tbroad.view.AutoSizeImageView;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.FormatUtil;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.ImageLoad;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PhoneInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainContentFragment extends ProgressFragment {

	HttpConnect connect;
	private PullToRefreshHeaderGridView gridView;
	Bundle arguments;
	LayoutInflater inflater;
	View rootView;	

	/**
	 * page is the next page to request, starting at 1 and advancing after each applied reply;
	 * totalCount holds the server's latest count and gates further loads.
	 */
	int pageSize = 32;
	int page = 1;
	int totalCount = 0;
	ArrayList<Object> items = new ArrayList<Object>();
	ObjectListAdapter adapter;
	String mpNo = "";
	String title = "";
	Boolean loading = false;
	/** Counts the requests sent, so the reply to one that setRefreshConnect replaced is dropped. */
	int requestCount = 0;

	private void initViews( ){
		connect = new HttpConnect( getActivity() );
		gridView = (PullToRefreshHeaderGridView )rootView.findViewById( R.id.pull_refresh_grid );
		gridView.setMode( PullToRefreshBase.Mode.DISABLED );

		gridView.setEmptyView( this.inflater.inflate( R.layout.item_empty, null ));

		// Tablets get six columns and other devices four.
		if( PhoneInfo.isTablet( getActivity() )){
			gridView.getRefreshableView().setNumColumns( 6 );
		}
		else{
			gridView.getRefreshableView().setNumColumns( 4 );
		}
		// Each cell is built from the JSONObject at the same position in items; ItemHolder keeps
		// the child views so a recycled cell skips findViewById.
		adapter = new ObjectListAdapter( getActivity(), items, new ObjectListAdapter.onCreateAdapterItem() {

			@Override
			public View createAdapterItem(int position, View convertView, ViewGroup parent ){

				View view = convertView;
				ItemHolder holder;
				if (view == null) {
					view = inflater.inflate(R.layout.view_category_sub_item, null);

					holder = new ItemHolder();
					holder.bindViews(view);
					view.setTag(holder);
				}
				else{
					holder = (ItemHolder )view.getTag();
				}

				try { 
					JSONObject data = (JSONObject )items.get( position );
					holder.titleText.setText( data.getString( "display_name" ));
					try {
						// The rating label shows only when rating parses to 19 or more, e.g. "19"
						// shows it and "15" hides it; a non-numeric rating throws, hides it too
						// and still lets the rest of the cell fill.
						if( Integer.parseInt( data.getString( "rating" )) >= 19 ){
							holder.ratingText.setVisibility( View.VISIBLE );
						}
						else{
							holder.ratingText.setVisibility( View.GONE );
						}
					}
					catch (Exception e){
						CustomLog.e( e );
						holder.ratingText.setVisibility( View.GONE );
					}
					FormatUtil.likeCheck( data.getString( "content_type" ), data.getString( "like_hit" ), holder.starImage, holder.likeText );
					holder.thumbnail.setBackgroundColor( getResources().getColor( R.color.view_gary_backgorund));
					ImageLoad.imageLoadMain( getActivity(), data.getString( "thumbnail_path" ), holder.thumbnail );
											 
				} catch (Exception e) {
					// A missing display_name, content_type, like_hit or thumbnail_path key stops
					// filling the cell here, leaving the remaining views as the recycled cell had
					// them.
					CustomLog.e( e );
				}

				return view;
			}
		});

		gridView.setAdapter( adapter );
		gridView.getRefreshableView().setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent = new Intent( getActivity(), DetailActivity.class );

				try {
					JSONObject data = (JSONObject )items.get( position );

					// Every key of the item is copied as a string into the extras, so
					// DetailActivity receives the item's fields under their JSON names, plus the
					// page marker added below.
					Iterator<String> iterator = data.keys();
					Bundle bundle = new Bundle();
					while( iterator.hasNext() ){
						String key = iterator.next();
						String value = data.getString(key);
						bundle.putString( key, value );
					}
					CustomLog.e( "productionData = > " + data );

					bundle.putString( "page", "PAGE_TYPE_CATEGORY_DETAIL" );

					intent.putExtras( bundle );
					startActivity( intent );
				} catch (Exception e) {
					CustomLog.e( e );
				}
			}
		});
		gridView.setOnLastItemVisibleListener( new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Loads another page while (page - 1) * pageSize does not exceed totalCount; with
				// totalCount 70, page 2 checks 32, page 3 checks 64, and page 4 checks 96 and
				// stops.
				if( ((page - 1) * pageSize ) <= totalCount ){

					//통신 실행... 
					CustomLog.e( "통신 실행!  " );
					loadPage( false );
				}
				else{
					CustomLog.e( "통신 필요없음 " );
				}
			}
		});
		// Requests page 1 as soon as the grid is ready.
		loadPage( false );
	}

	/**
	 * Requests the current page and appends its list to items; showProgress goes straight to
	 * setContentShown, and onConnectFinesh later calls setContentShown(true).
	 */
	private void loadPage( Boolean showProgress ){
		setContentShown( showProgress );
		// Page 1 starts a fresh list, so old items are dropped before the request is sent.
		if( page == 1 ){
			items.clear();
		}
		RequestParams params = new RequestParams();
		params.put( "pagesize", pageSize );
		params.put( "page", page );
		params.put( "mp_no" , mpNo );

		// Only one request runs at a time, so repeated last-item callbacks cannot ask for the same
		// page twice. Only the latest request's reply is used.
		if( loading == false ){
			loading = true;
			// Each request captures its own number; both callbacks compare it with requestCount
			// and ignore the reply once a newer request has started.
			final int request = ++requestCount;
			connect.onConnectPager( "/api/content/main-more", params, false, new OnConnectHttp() {

				@Override
				public void onConnectOk( JSONObject jsonObj) {
					if( request != requestCount ) return;

					try {
						JSONObject data = jsonObj.getJSONObject( "data" );
						JSONArray  list = data.getJSONArray( "list" );
						// count replaces totalCount on every applied reply and drives the
						// last-item check.
						totalCount = data.getInt( "count" );
						
						for (int i = 0; i < list.length(); i++) {
							JSONObject resultJSONObject = list.getJSONObject(i);
							items.add( resultJSONObject );
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					// The page counter moves on after each applied reply, and notifyDataSetChanged
					// redraws the grid with the appended items.
					page++;
					adapter.notifyDataSetChanged();

				}

				@Override
				public void onConnectFail( JSONObject jsonObj) {

				}

				@Override
				public void onConnectFinesh() {
					if( request != requestCount ) return;
					try{
						// Clearing loading here lets the next last-item callback send a request.
						loading = false;
						setContentShown( true );
					} catch (Exception e) {
						if( CustomLog.isDebug ){
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// rootView was inflated in onCreateView, which runs before this method, so it is set as
		// content before initViews looks up the grid inside it.
		setContentView(this.rootView);
		setContentShown( false );

		this.initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.inflater = inflater;
		this.rootView = inflater.inflate(R.layout.fragment_sub_category, null);

		arguments = getArguments();		
		// Arguments must be set and hold mp_no and title; mp_no is sent with every page request to
		// select the list.
		mpNo = arguments.getString( "mp_no" );
		title = arguments.getString( "title" );
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The title is pushed to the host's navigation each time the fragment resumes; under
		// SubActivity it is reread from the arguments first.
		if( getActivity() instanceof SubActivity ){
			title = getArguments().getString("title");
			((SubActivity)getActivity()).settingNaviView( title );
		}
		else if (getActivity() instanceof ChannelActivity) {
			((ChannelActivity) getActivity()).settingNaviView(title);
		}
	}
	/**
	 * Starts over from page 1. loading is cleared so an in-flight request does not block the
	 * reload; that request's reply is then dropped.
	 */
	public void setRefreshConnect(String msg) {
		loading = false;
		page = 1;
		items.clear();
		loadPage( false );
	}

	/**
	 * Holds the child views of one grid cell, found once by bindViews and reused while the cell is
	 * recycled.
	 */
	class ItemHolder {
		AutoSizeImageView thumbnail;
		TextView titleText;
		TextView ratingText;
		TextView likeText;
		ImageView starImage;
		void bindViews( View view ){
			starImage = (ImageView )view.findViewById( R.id.img_star );
			thumbnail = (AutoSizeImageView) view.findViewById( R.id.img_category_sub );
			titleText = (TextView) view.findViewById( R.id.lbl_sub_category_title );
			ratingText = (TextView) view.findViewById( R.id.lbl_detail_rating );
			likeText = (TextView) view.findViewById( R.id.lbl_detail_like ); 
		}
	}

}
