/*
 * Shows a search screen whose text box suggests titles from the local search table as the user
 * types, and hands a chosen or typed query to an embedded SearchFragment. setupViews wires three
 * entry points: the keyboard search action, a suggestion tap and the search button. All three end
 * in the same two-character minimum before onConnectSearch is called. The inner adapter's Filter
 * queries SQLite on the filter's worker thread, then swaps in the new suggestion list and the
 * typed text on the UI thread so getView can color the matching part of each row.
 */
package com.mirenia.tbroad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.tbroad.data.TbroadDB;
import com.mirenia.tbroad.fragment.search.SearchFragment;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.NaviView;
import com.mirenia.tbroad.view.RootActivity;
import com.mirenia.utils.CustomLog;

import java.util.ArrayList;

public class SearchActivity extends RootActivity {
	SearchFragment searchFragment;
	AutoCompleteTextView searchInput;
	RelativeLayout searchFragmentContainer;
	Button searchButton;
	
	/**
	 * Must run after setContentView, since every view here is looked up by id in the activity
	 * layout; the fragment is placed into its container before any listener can use it.
	 */
	void setupViews(){
		searchInput = (AutoCompleteTextView) findViewById (R.id.lbl_auto_search);
		searchFragmentContainer = (RelativeLayout) findViewById (R.id.view_search_fragment);
		searchFragment = new SearchFragment();
		showFragment(searchFragment, R.id.view_search_fragment);
		searchButton = (Button) findViewById (R.id.btn_search);
		searchInput = (AutoCompleteTextView) findViewById (R.id.lbl_auto_search);
		
		searchInput.setOnEditorActionListener (new TextView.OnEditorActionListener () {

			@SuppressLint("NewApi")
			@Override
			public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
				// Forwarding the keyboard's search key to the button keeps a single code path, so
				// the length check below covers both; returning false leaves other editor actions
				// to their default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchButton.performClick ();
					return true;
				}
				else{
					return false;
				}
			}
			
		});
		searchInput.setAdapter (new SearchSuggestAdapter(this, R.layout.view_category_name_item));
		
		searchInput.setOnItemClickListener (new AdapterView.OnItemClickListener () {

			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {

				if(searchFragment != null){
					// The tapped row's text comes from getItem, which reads the adapter's current
					// suggestions list, not from the edit box.
					String query = parent.getItemAtPosition (position).toString ();
					// Queries shorter than two characters, such as a single letter, are refused
					// with an alert and never reach the fragment.
					if(query.length () >= 2){
						searchFragment.onConnectSearch (query);
					}
					else{
						AlertUtile.showAlertMeg (SearchActivity.this, AlertUtile.ALERT_TITLE_DEFAULT, "검색어를 2자이상 입력해주세요.");
					}
				}
			
			}
			
		});
		
		searchButton.setOnClickListener (new View.OnClickListener () {

			@Override
			public void onClick (View view) {

				if(searchFragment != null){
					String query = searchInput.getText ().toString ();
					if(query.length () >= 2){
						searchFragment.onConnectSearch (query);
					}
					else{
						AlertUtile.showAlertMeg (SearchActivity.this, AlertUtile.ALERT_TITLE_DEFAULT, "검색어를 2자이상 입력해주세요.");
					}
				}
			
			}
			
		});
	
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {

		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_search);
		setupViews ();
		settingNaviView ("검색");
	
	}
	
	/**
	 * Builds the top bar with the given title; the left back arrow routes to onBackPressed, and
	 * the right button is hidden with INVISIBLE, so it still takes up its space.
	 */
	public void settingNaviView (String title) {

		NaviView naviView = new NaviView(this);
		naviView.createMainNavi(this);
		naviView.setTitle(title);
		naviView.setLeftBtnClick (new View.OnClickListener () {
			
			@Override
			public void onClick (View v) {
				CustomLog.e ("onbackPressed");
				onBackPressed ();
			}
		}, R.drawable.btn_navi_back);
		naviView.setRightBtnVisible (View.INVISIBLE);
	
	}
	
	/**
	 * Keeps its own suggestions list instead of the ArrayAdapter's backing list, which is why
	 * getItem and getCount are overridden to read it; searchText remembers the last constraint for
	 * highlighting.
	 */
	class SearchSuggestAdapter extends ArrayAdapter<String> implements Filterable {
		private ArrayList<String> suggestions = new ArrayList<String> ();
		CharSequence searchText = "";
		
		public SearchSuggestAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}
		
		/**
		 * Opens a new helper on each call and closes the cursor and the helper before returning.
		 * The text is bound as a LIKE argument wrapped in % on both sides, so "Man" matches any
		 * display name that contains it. SQLite's LIKE ignores ASCII case by default, so "man"
		 * matches as well. When nothing matches, the result is an empty list.
		 */
		private ArrayList<String> queryDisplayNames(String queryString) {
			ArrayList<String> resultList = new ArrayList<String>();			
			TbroadDB helper = new TbroadDB(SearchActivity.this);
			String sql = "SELECT "+ TbroadDB.SEARCH_display_name + " FROM "+ TbroadDB.TABLE_SEARCH_NAME + " WHERE " + TbroadDB.SEARCH_display_name + " LIKE ?";
			SQLiteDatabase db = helper.getReadableDatabase ();
			Cursor cursor = db.rawQuery (sql, new String[] {"%" +queryString +"%"});
			int index = -1;
			CustomLog.d("cursor size => "+cursor.getCount ());
			while (cursor.moveToNext()) {
				index = cursor.getColumnIndex (TbroadDB.SEARCH_display_name);
				resultList.add (cursor.getString (index));
			}
			cursor.close ();
			helper.close ();
			return resultList;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View v = LayoutInflater.from (SearchActivity.this).inflate (R.layout.view_category_name_item, null);
			TextView tv = (TextView) v.findViewById (R.id.lbl_category_name);
			// A position beyond the current list returns the row with its layout's default text.
			if(suggestions.size() > position){
				SpannableString str = null;
				String searchString = suggestions.get (position);
				CustomLog.e("searchText = > " +suggestions.get (position));
				str = new SpannableString (searchString);
				CustomLog.e("searchText = > " +searchString);
				// Example: for the row "Running Man" with searchText "Man", indices 8 to 11 are
				// colored. When the typed text is not found case-sensitively, as with "man",
				// indexOf gives -1 and setSpan throws. The catch then leaves the row uncolored.
				try{
					// highlight the typed text inside the suggestion
					str.setSpan (new ForegroundColorSpan (getResources().getColor (R.color.font_color_pink)),searchString.indexOf (searchText.toString ()), searchString.indexOf (searchText.toString ()) + searchText.length (), 0);
					}
				catch(Exception e){
					
				}
				tv.setText (str);
			}
			return v;
		}
	
		@Override
		public String getItem(int position) {
			return suggestions.get(position);
		}

		@Override
		public int getCount() {
			return suggestions.size();
		}

		@SuppressLint("NewApi")
		@Override
		public Filter getFilter() {
			// A new Filter is built on each getFilter call. performFiltering runs on the filter's
			// worker thread, so it only reads the database and returns results without touching
			// adapter fields.
			Filter myFilter = new Filter() {
				@SuppressWarnings("unchecked")
				@Override
	            protected FilterResults performFiltering(CharSequence constraint) {
	                FilterResults filterResults = new FilterResults();
	                // A null constraint, such as after the box is cleared, yields count 0 and null
	                // values.
	                if (constraint != null) {              	
	                	ArrayList<String> resultList = queryDisplayNames(constraint.toString());
	                	CustomLog.d("resultList => "+resultList.size ());
	                	CustomLog.d("constraint.toString() => "+constraint.toString());
	                    filterResults.values = resultList;
	                    filterResults.count = resultList.size();
	                }
	                return filterResults;
	            }      
				
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint,FilterResults results) {
					// getCount and getView read these, so they change here on the UI thread, right before the notify
					if (constraint != null) {
						searchText = constraint;
						suggestions = (ArrayList<String>) results.values;
					}
					// Both branches post the same refresh, so a zero count still redraws, and
					// getCount alone decides how many rows appear.
					if (results != null && results.count > 0) {
						runOnUiThread (new Runnable () {
							
							@Override
							public void run() {
								notifyDataSetChanged();
							}
						});
	                    
	                } else {
	                	runOnUiThread (new Runnable () {
							
							@Override
							public void run() {
								 notifyDataSetChanged();
							}
						});
	                   	                	
	                }
	            }
			};
			return myFilter;
		}
	}
}
