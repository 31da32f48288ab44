/*
 * Builds a category browsing screen: a banner image, a spinner of the top category's children, a
 * sort spinner, new/popular buttons, and a content area that holds either a tab fragment or a
 * single list fragment. setupViews walks from the category number in the arguments up through at
 * most two parents with TbroadDB.topCategory, pushing the numbers it passes into parentStack, then
 * loads the top category's children into the category spinner. Picking a child loads that child's
 * own children into subCategories. When it has some, a CategoryTabFragment gets them as a JSON
 * string; otherwise a CategorySubFragment gets the picked category's fields. sortKey is shared by
 * the buttons and the sort spinner, and each change rebuilds the content fragment with it.
 */
package com.mirenia.tbroad.fragment.category;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.astuetz.PagerSlidingTabStrip;
import com.mirenia.tbroad.ChannelActivity;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.SubActivity;
import com.mirenia.tbroad.adapter.JsonArrayAdapter;
import com.mirenia.tbroad.data.TbroadDB;
import com.mirenia.tbroad.view.AutoSizeImageView;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.tbroad.view.RootActivity;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.ImageLoad;
import com.mirenia.utils.PhoneInfo;
import com.mirenia.utils.PrefUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends ProgressFragment {
    /**
     * Values sent to the content fragments under the "sort" argument; the listeners below assign
     * the same strings as literals.
     */
    static final String SORT_NEW = "new";
    static final String SORT_POP_DAY = "pop_day";
    static final String SORT_POP_WEEK = "pop_week";
    static final String SORT_POP_MONTH = "pop_month";
    static final String SORT_POP = "pop";

    View rootView;
    private PagerSlidingTabStrip tabStrip;
    Spinner categorySpinner;
	JsonArrayAdapter categoryAdapter;
	/**
	 * Children of topCategoryNo, backing the category spinner; replaced in setupViews after the
	 * adapter's initial empty array is no longer needed.
	 */
	JSONArray categories = new JSONArray();
	/**
	 * Children of the category picked in the category spinner; whether it is empty decides between
	 * the tab fragment and the single list fragment everywhere below.
	 */
	JSONArray subCategories = new JSONArray();

	JsonArrayAdapter sortAdapter;
	/**
	 * Category shown by showSubCategory; set only by showSubCategoryOrTabs when the picked
	 * category has no children.
	 */
	JSONObject currentJson;
	/**
	 * Starts at "pop_day" to match the pop button highlighted in setupViews and the first sort
	 * spinner entry.
	 */
	String sortKey = "pop_day";
	View selectedButton;
	Button newButton;
	Button popButton;

	String title = "";
	AutoSizeImageView bannerImage;
	Spinner sortSpinner;
	JSONArray sortItems = new JSONArray();

	/**
	 * Category number from the fragment arguments; compared with topCategoryNo to decide whether
	 * saved selections must be restored.
	 */
	int currentCategoryNo = 0;
	int topCategoryNo = 0;

	/**
	 * Category numbers passed while walking up from the starting category, deepest first; the
	 * find*Index methods remove the numbers they match.
	 */
	ArrayList<Integer> parentStack = new ArrayList<Integer>();

	class CategoryViewHolder {
        TextView nameView;
        void bindView(View view) {
            nameView = (TextView) view.findViewById(R.id.lbl_category_name);
        }
    }

	/**
	 * Returns the index in categories whose pc_no equals the last number pushed onto parentStack,
	 * and removes that number. Returns 0 when the stack is empty, nothing matches, or reading
	 * fails. Example: for records 30→20→10, where 10's parent_no is 0, the stack is [30, 20], so
	 * this finds 20 among 10's children.
	 */
	int findParentIndex() {
		int num = 0;
		try {
			if (parentStack.size() == 0) {
				return 0;
			}
			int no = parentStack.get(parentStack.size() - 1);
			for (int index = 0; index < categories.length(); index++) {
				CustomLog.d("postion deps1 = > "
						+ categories.getJSONObject(index).getInt(
								TbroadDB.CATEGORY_pc_no)
						+ " no = > " + no);
				if (no == categories.getJSONObject(index).getInt(
						TbroadDB.CATEGORY_pc_no)) {
					num = index;
					// The Object cast selects remove(Object), so the number is removed by value
					// and not used as a list index.
					parentStack.remove((Object) no);
					break;
				}

			}
		} catch (Exception e) {
			CustomLog.e(e);
		}
		return num;
	}

	/**
	 * Returns the index of currentCategoryNo within subCategories, used as the starting tab, and
	 * removes that number from parentStack. Returns 0 on an empty stack, no match, or a read
	 * failure.
	 */
	int findSubCategoryIndex() {
		int num = 0;
		try {
			if (parentStack.size() == 0) {
				return 0;
			}
			int no = currentCategoryNo;
			for (int index = 0; index < subCategories.length(); index++) {
				CustomLog.d("postion deps2 = > "
						+ subCategories.getJSONObject(index).getInt(
								TbroadDB.CATEGORY_pc_no)
						+ " no = > " + no);
				if (no == subCategories.getJSONObject(index).getInt(
						TbroadDB.CATEGORY_pc_no)) {
					num = index;
					parentStack.remove((Object) no);
					break;
				}

			}
		} catch (Exception e) {
			CustomLog.e(e);
		}
		return num;
	}

    void setupViews() {

        // The banner is a JSON string saved under "category_banner"; tablets use "tablet_img",
        // phones "banner_img". The image is hidden when the preference is absent, the chosen field
        // is null, or the JSON fails to parse.
        PrefUtil prefUtil = new PrefUtil(getActivity());
        String strBanner = prefUtil.getPrefDataString("category_banner", null);
        bannerImage = (AutoSizeImageView)rootView.findViewById(R.id.img_category_banner);
        CustomLog.e("category_banner = > " + strBanner);
        if (strBanner != null) {
            try {
                final JSONObject banner = new JSONObject(strBanner);
                CustomLog.e("banner JSON = > " + banner);
                String image = null;
                if ( PhoneInfo.isTablet(getActivity()) ) {
                    image = banner.isNull("tablet_img")?null:banner.getString("tablet_img");
                } else {
                    image = banner.isNull("banner_img")?null:banner.getString("banner_img");
                }
                if ( image != null ) {
                    ImageLoad.imageLoad(getActivity(), image, bannerImage);
                    // A click opens DetailActivity as a web view only when "url" is present and
                    // non-empty; a missing title falls back to a fixed label.
                    bannerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (!banner.isNull("url")) {
                                    if (banner.getString("url").length() > 0) {
                                        String title = banner.isNull("title")?null:banner.getString("title");


                                        Intent intent = new Intent(getActivity(),DetailActivity.class);
                                        intent.putExtra("page","PAGE_TYPE_WEBVIEW");
                                        intent.putExtra("type", "url");
                                        intent.putExtra("title",title==null?"이벤트":title);
                                        intent.putExtra("url",banner.getString("url"));
                                        getActivity().startActivity(intent);
                                    }

                                }
                            } catch (Exception e) {
                                CustomLog.e(e);
                            }
                        }
                    });
                }else
                {
                    bannerImage.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
                bannerImage.setVisibility(View.GONE);
            }
        }else
        {
            bannerImage.setVisibility(View.GONE);
        }
        newButton = (Button) rootView.findViewById(R.id.btn_category_new);
        popButton = (Button) rootView.findViewById(R.id.btn_category_pop);

        // selectedButton holds the one highlighted sort button. Each click clears the previous one
        // before selecting the clicked one. The list starts sorted by sortKey "pop_day".
        selectedButton = popButton;
        popButton.setSelected(true);

        // Both sort buttons swap the highlight, then rebuild the content with the new sortKey: the
        // tab fragment when the picked category has children, else the single list.
        newButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                sortKey = "new";
                if(selectedButton!=null) selectedButton.setSelected(false);
                selectedButton = v;
                v.setSelected(true);

                if(subCategories.length() !=0){
                    showTabFragment(sortKey);
                } else {
                    showSubCategory();
                }
            }
        });

        popButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                sortKey = "pop_day";
                if(selectedButton!=null) selectedButton.setSelected(false);
                selectedButton = v;
                v.setSelected(true);

                if(subCategories.length() !=0){
                    CustomLog.e("topMeNU btn_category_pop");
                    showTabFragment(sortKey);
                } else {
                    CustomLog.e("bottomMenu btn_category_pop");
                    showSubCategory();
                }

            }
        });

        // This helper is closed at the end of setupViews; the spinner listener opens its own,
        // because it runs after that.
        TbroadDB db = new TbroadDB(getActivity());
		// The category number arrives as a string argument; a non-numeric value throws here,
		// outside any catch.
		currentCategoryNo = Integer.parseInt(getArguments().getString(
				TbroadDB.CATEGORY_pc_no));
		CustomLog.d("postion deps last deps = > " + currentCategoryNo);

		// Walks up at most three records. A record whose parent_no is 0 is the top; each non-zero
		// record pushes its pc_no and moves to its parent. If the third record still has a parent,
		// topCategoryNo stays 0.
		JSONObject topJson = new JSONObject();
		topJson = db.topCategory(currentCategoryNo);
		try {
			if (Integer.parseInt(topJson.getString(TbroadDB.CATEGORY_parent_no)) == 0) {
				topCategoryNo = currentCategoryNo;
			}else {
				parentStack.add(Integer.parseInt(topJson.getString(TbroadDB.CATEGORY_pc_no)));
				topJson = db.topCategory(Integer.parseInt(topJson.getString(TbroadDB.CATEGORY_parent_no)));
				if (Integer.parseInt(topJson.getString(TbroadDB.CATEGORY_parent_no)) == 0) {
					topCategoryNo = Integer.parseInt(topJson.getString(TbroadDB.CATEGORY_pc_no));
				}
				else {
					parentStack.add(Integer.parseInt(topJson.getString(TbroadDB.CATEGORY_pc_no)));
					topJson = db.topCategory(Integer.parseInt(topJson.getString(TbroadDB.CATEGORY_parent_no)));
					if (Integer.parseInt(topJson.getString(TbroadDB.CATEGORY_parent_no)) == 0) {
						topCategoryNo = Integer.parseInt(topJson.getString(TbroadDB.CATEGORY_pc_no));
					}
				}
			}
			// topJson now holds the last record read, so the title is the top category's name;
			// onResume shows it again each time the fragment returns.
			title = topJson.getString("name");
			if (getActivity() instanceof SubActivity)
				((SubActivity) getActivity()).settingNaviView(title);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		categories = db.subCategory(topCategoryNo);
		// A root without children leaves the spinner empty, so no selection ever shows a list:
		// the root's own list is shown instead.
		if (categories.length() == 0) showSubCategoryOrTabs(topJson);

        categorySpinner = (Spinner) rootView.findViewById(R.id.spinner_category);
        categoryAdapter = new JsonArrayAdapter(getActivity(), categories, new JsonArrayAdapter.onCreateAdapterItem() {
            @Override
            public View createAdapterItem(int position, View view, ViewGroup parent) {
                CategoryViewHolder holder;
                if (view != null) {
                    holder = (CategoryViewHolder) view.getTag();
                } else {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.view_category_name_item, null);
                    holder = new CategoryViewHolder();
                    holder.bindView(view);
                    view.setTag(holder);
                }
				try {
					String name = categories.getJSONObject(position).getString(
							TbroadDB.CATEGORY_name);
					holder.nameView.setText(name);
				} catch (Exception e) {
					CustomLog.e(e);
				}
				return view;
			}
		});

		categorySpinner.setAdapter(categoryAdapter);
		
		// When starting below the top, preselect the child of the top category that leads to the
		// start, found through parentStack; otherwise the spinner stays on entry 0.
		if(currentCategoryNo != topCategoryNo)
			categorySpinner.setSelection(findParentIndex());
		
		// A spinner also reports its initial selection to this listener once laid out, so this is
		// where the first content is loaded.
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
				try {
					// Recolors the first category label found inside the spinner with the color
					// list in font_white_spinner; the parser is closed once the list is built.
					XmlResourceParser xpp = getResources().getXml(
                            R.drawable.font_white_spinner);
					ColorStateList csl = ColorStateList.createFromXml(
							getResources(), xpp);
					xpp.close();
					TextView viewName = (TextView) parent
							.findViewById(R.id.lbl_category_name);
					viewName.setTextColor(csl);
				} catch (Exception e) {
					CustomLog.e(e);
				}

				try {
					// subCategories must be replaced before showSubCategoryOrTabs, because that
					// method branches on its length.
					JSONObject json = categories.getJSONObject(position);

					int no = Integer.parseInt(json.getString(TbroadDB.CATEGORY_pc_no));
					TbroadDB db = new TbroadDB(getActivity());
					subCategories = db.subCategory(no);
					db.close();
					showSubCategoryOrTabs(json);
                    // Kept so showTabFragment can repeat the picked category's fields when the
                    // sort changes.
                    selectedCategory = json;
                    selectedSubCategory = subCategories.getJSONObject(position);
				} catch (Exception e) {
					CustomLog.e(e);
				}
            }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		sortSpinner = (Spinner) rootView
                .findViewById(R.id.spinner_category_sort);
		// Labels in the order the switch below reads them: positions 0 to 3 become pop_day,
		// pop_week, pop_month and new.
		sortItems.put("일일인기순");
		sortItems.put("주간인기순");
		sortItems.put("월간인기순");
		sortItems.put("최신순");
		sortAdapter = new JsonArrayAdapter(getActivity(), sortItems, new JsonArrayAdapter.onCreateAdapterItem() {
			@Override
			public View createAdapterItem(int position, View view,
					ViewGroup parent) {
				CategoryViewHolder holder;
				if (view != null) {
					holder = (CategoryViewHolder) view.getTag();
				} else {
					view = LayoutInflater.from(getActivity()).inflate(
							R.layout.view_category_name_item, null);
					holder = new CategoryViewHolder();
					holder.bindView(view);
					view.setTag(holder);
				}
				try {
					String name = sortItems.getString(position);
					holder.nameView.setText(name);
				} catch (Exception e) {
					CustomLog.e(e);
				}
				return view;
			}
		});

		sortSpinner.setAdapter(sortAdapter);

		if(currentCategoryNo != topCategoryNo)
			sortSpinner.setSelection(findParentIndex());
		
		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				try {
					XmlResourceParser xpp = getResources().getXml(
							R.drawable.font_white_spinner);
					ColorStateList csl = ColorStateList.createFromXml(
							getResources(), xpp);
					xpp.close();
					TextView viewName = (TextView) parent
							.findViewById(R.id.lbl_category_name);
					viewName.setTextColor(csl);
				} catch (Exception e) {
					CustomLog.e(e);
				}

				try {
					// A position outside 0 to 3 leaves sortKey unchanged.
					switch (position) {
					case 0:
						sortKey = "pop_day";
						break;
					case 1:
						sortKey = "pop_week";
						break;
					case 2:
						sortKey = "pop_month";
						break;
					case 3:
						sortKey = "new";
						break;
					}

                    // Same branching as the sort buttons, so the spinner and buttons rebuild the
                    // content in the same way.
                    if(subCategories.length() !=0){
                        showTabFragment(sortKey);
					} else {
						showSubCategory();
					}
					
				} catch (Exception e) {
					CustomLog.e(e);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

        db.close();
    }

    JSONObject selectedCategory;
    JSONObject selectedSubCategory;
    /**
     * Does nothing until currentJson is set. Otherwise it copies every key of currentJson as a
     * string argument, adds the sort, and shows a new CategorySubFragment in the content area.
     */
    void showSubCategory() {
        if (currentJson != null) {
            RelativeLayout contentLayout = (RelativeLayout) rootView.findViewById(R.id.view_sub_category);
            // The content area is emptied before the new fragment is shown in it.
            contentLayout.removeAllViews();
            CustomLog.e("currentJson = >" + currentJson);
            RootActivity activity = (RootActivity) getActivity();
			Fragment fragment = new CategorySubFragment();
			Bundle arguments = new Bundle();
            try {
                for (Iterator<String> iter = currentJson.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    arguments.putString(key, currentJson.getString(key));
                }
            } catch (Exception e) {
                CustomLog.e(e);
            }
			arguments.putString("sort", sortKey);
			fragment.setArguments(arguments);
            activity.showFragment(fragment, R.id.view_sub_category);
        }
    }

    /**
     * Maps each selection's 1-based "ord" to an index in the given arrays (ord 3 gives index 2),
     * then shows a list fragment for the category and then one for the sub-category, both in the
     * same container. A failed lookup keeps the previous objects.
     */
    void showCategoryFragments(JSONArray categories,JSONArray subCats, String sortKey) {

        try {
            int parentIndex = Integer.parseInt(selectedCategory.getString("ord"));
            selectedCategory = categories.getJSONObject(parentIndex - 1);

            int subParentIndex = Integer.parseInt(selectedSubCategory.getString("ord"));
            selectedSubCategory = subCats.getJSONObject(subParentIndex - 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (selectedCategory != null) {
            RelativeLayout contentLayout = (RelativeLayout) rootView.findViewById(R.id.view_sub_category);
            contentLayout.removeAllViews();
            CustomLog.e("currentJson = >" + selectedCategory);
            RootActivity activity = (RootActivity) getActivity();
            Fragment fragment = new CategorySubFragment();
            Bundle arguments = new Bundle();
            try {
                for (Iterator<String> iter = selectedCategory.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    arguments.putString(key, selectedCategory.getString(key));
                }
            } catch (Exception e) {
                CustomLog.e(e);
            }
            arguments.putString("sort", sortKey);
            fragment.setArguments(arguments);
            activity.showFragment(fragment, R.id.view_sub_category);
        }

        if (selectedSubCategory != null) {
            RelativeLayout contentLayout = (RelativeLayout) rootView.findViewById(R.id.view_sub_category);
            contentLayout.removeAllViews();
            CustomLog.e("currentJson = >" + selectedSubCategory);
            RootActivity activity = (RootActivity) getActivity();
            Fragment fragment = new CategorySubFragment();
            Bundle arguments = new Bundle();
            try {
                for (Iterator<String> iter = selectedSubCategory.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    arguments.putString(key, selectedSubCategory.getString(key));
                }
            } catch (Exception e) {
                CustomLog.e(e);
            }
            arguments.putString("sort", sortKey);
            fragment.setArguments(arguments);
            activity.showFragment(fragment, R.id.view_sub_category);
        }
    }

	/**
	 * Rebuilds the tab fragment for a new sort while keeping the open tab, read from the tab
	 * fragment being replaced. A tab fragment must already be shown, because its pager is read
	 * before the new one is created.
	 */
	void showTabFragment(String sort) {
		RelativeLayout contentLayout = (RelativeLayout) rootView
				.findViewById(R.id.view_sub_category);
		contentLayout.removeAllViews();
		RootActivity activity = (RootActivity) getActivity();
		Bundle arguments = new Bundle();
        if (selectedCategory != null) {
            CustomLog.e("currentJson = > " + selectedCategory);
            try {
                for (Iterator<String> iter = selectedCategory.keys(); iter
                        .hasNext();) {
                    String key = iter.next();
                    arguments.putString(key, selectedCategory.getString(key));
                }
            } catch (Exception e) {
                CustomLog.e(e);
            }
        }
        arguments.putInt("position", tabFragment.viewPager.getCurrentItem());
        // Tabs receive the sibling categories as a JSON string; the same subCategories array is
        // what decided tabs over a single list.
        arguments.putString("subarray", subCategories.toString());
        arguments.putString("sort", sort);
        arguments.putString("page", "PAGE_TYPE_LOGIN_DEVICE_MANAGER");
        tabFragment = new CategoryTabFragment();
        tabFragment.setArguments(arguments);
        activity.showFragment(tabFragment, R.id.view_sub_category);
    }

	/**
	 * Tab fragment in the content area; set to null while a single list fragment is shown there.
	 */
	CategoryTabFragment tabFragment;

	/**
	 * With children, shows a new CategoryTabFragment with the category's fields, the sort and the
	 * children. Without any, it stores the category in currentJson and shows a single list.
	 */
	void showSubCategoryOrTabs(JSONObject json) {
		if (subCategories.length() != 0) {
			RelativeLayout contentLayout = (RelativeLayout) rootView
					.findViewById(R.id.view_sub_category);
			contentLayout.removeAllViews();

			RootActivity activity = (RootActivity) getActivity();
			tabFragment = new CategoryTabFragment();
			Bundle arguments = new Bundle();
			
			if (json != null) {
				CustomLog.e("currentJson = > " + json);
				try {
					for (Iterator<String> iter = json.keys(); iter
							.hasNext();) {
						String key = iter.next();
						arguments
								.putString(key, json.getString(key));
					}
				} catch (Exception e) {
					CustomLog.e(e);
				}
			}
			arguments.putString("sort", sortKey);
			
			// The starting tab is passed only when the screen was opened below the top category;
			// otherwise the tab fragment picks its own default.
			if(currentCategoryNo != topCategoryNo)
				arguments.putInt("position", findSubCategoryIndex());
			
			arguments.putString("subarray", subCategories.toString());
			arguments.putString("sort", sortKey);
			arguments.putString("page", "PAGE_TYPE_LOGIN_DEVICE_MANAGER");
			tabFragment.setArguments(arguments);
            activity.showFragment(tabFragment, R.id.view_sub_category);
		} else {
			// Cleared so the fragment no longer holds a tab fragment that has left the content
			// area; currentJson must be set before showSubCategory, which ignores a null.
			tabFragment = null;
			currentJson = json;
			showSubCategory();
		}
	}

    /**
     * rootView was inflated in onCreateView; it is handed to ProgressFragment and shown before
     * setupViews looks up views inside it and reads the arguments.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(rootView);
        setContentShown(true);
        setupViews();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and kept for setContentView; the view returned is the one
        // built by ProgressFragment.
        rootView = inflater.inflate(R.layout.fragment_category, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof SubActivity) {
            ((SubActivity) getActivity()).settingNaviView(title);
        }
        else if (getActivity() instanceof ChannelActivity) {
            ((ChannelActivity) getActivity()).settingNaviView(title);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
