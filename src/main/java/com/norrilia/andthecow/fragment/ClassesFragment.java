/*
 * Fetches a JSON list of classes grouped by category, caches it, and fills up to nine fixed
 * collapsible panels with one category each. onCreateView binds each panel's header layout, title
 * text, English-name text and ExpandView body, then calls lazyLoad. lazyLoad takes the response
 * stored through SharePrefUitl, or requests it when nothing is stored, on a background thread and
 * then parses it on the UI thread. Parsing fills the shared maps keyed by category name and groups
 * sub-class names per category, using removeDuplicates. Each panel then gets its color, texts and
 * sub-class list, and tapping a header toggles its body.
 */
package com.norrilia.andthecow.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrilia.andthecow.R;
import com.norrilia.andthecow.bean.ClassColor;
import com.norrilia.andthecow.http.HttpService;
import com.norrilia.andthecow.util.SharePrefUitl;
import com.norrilia.andthecow.view.ExpandView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassesFragment extends BaseFragment{
	/**
	 * Raw response text, written on the background thread and read later inside the UI-thread
	 * Runnable.
	 */
	private String result;
	/**
	 * Header rows for panels 0 to 8; each gets its category color and a click listener that
	 * toggles the matching ExpandView.
	 */
	private RelativeLayout mLinearLayout,mLinearLayout1,mLinearLayout2,
	mLinearLayout3,mLinearLayout4,mLinearLayout5,mLinearLayout6,mLinearLayout7,mLinearLayout8;
	private TextView mTextView,mTextView1,mTextView2,mTextView3,mTextView4,mTextView5,
	mTextView6,mTextView7,mTextView8;
	/**
	 * Collapsible bodies; each receives its category's sub-class names plus the id maps.
	 */
	private ExpandView mExpandView,mExpandView1,mExpandView2,
	mExpandView3,mExpandView4,mExpandView5,mExpandView6,
	mExpandView7,mExpandView8;
	/**
	 * Category name (name1) to the sub-class names (name) of its rows, in response order.
	 */
	private Map<String,List<String>> map = new HashMap<>();
	/**
	 * Category name to class1id; when a category spans several rows, the last row's id is kept.
	 */
	private Map<String,String> class1idmap = new HashMap<>();
	/**
	 * Sub-class name to class2id, shared by every panel; a name that appears under two categories
	 * keeps the id from the later row.
	 */
	private Map<String,String> class2idmap = new HashMap<>();
	private Map<String,String> englishname = new HashMap<>();
	/**
	 * Category name to the color built from the row's r, g, b; as with the other name1 maps, the
	 * last row wins.
	 */
	private Map<String,ClassColor> colors = new HashMap<>();
	/**
	 * Category names in the order map iterates them; panel i shows list.get(i).
	 */
	private List<String> list = new ArrayList<>();
	private TextView textview,textview1,textview2,textview3,textview4,textview5,textview6,textview7,textview8;
	private View view;
	/**
	 * The hosting activity, cast to Activity later so results can be posted with runOnUiThread.
	 */
	private Context context;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
	    view = inflater.inflate(R.layout.activity_classes_main, null);
	    mLinearLayout = (RelativeLayout) view.findViewById(R.id.layout_title);
	    mTextView = (TextView) view.findViewById(R.id.textview_title);
	    textview = (TextView) view.findViewById(R.id.textview);
	    mExpandView = (ExpandView) view.findViewById(R.id.expandView);
	    
	    mLinearLayout1 = (RelativeLayout) view.findViewById(R.id.layout_title1);
	    mTextView1 = (TextView) view.findViewById(R.id.textview_title1);
	    textview1 = (TextView) view.findViewById(R.id.textview1);
	    mExpandView1 = (ExpandView) view.findViewById(R.id.expandView1);
	    
	    mLinearLayout2 = (RelativeLayout) view.findViewById(R.id.layout_title2);
	    mTextView2 = (TextView) view.findViewById(R.id.textview_title2);
	    textview2 = (TextView) view.findViewById(R.id.textview2);
	    mExpandView2 = (ExpandView) view.findViewById(R.id.expandView2);
	    
	    mLinearLayout3 = (RelativeLayout) view.findViewById(R.id.layout_title3);
	    mTextView3 = (TextView) view.findViewById(R.id.textview_title3);
	    textview3 = (TextView) view.findViewById(R.id.textview3);
	    mExpandView3 = (ExpandView) view.findViewById(R.id.expandView3);
	    
	    mLinearLayout4 = (RelativeLayout) view.findViewById(R.id.layout_title4);
	    mTextView4 = (TextView) view.findViewById(R.id.textview_title4);
	    textview4 = (TextView) view.findViewById(R.id.textview4);
	    mExpandView4 = (ExpandView) view.findViewById(R.id.expandView4);
	    
	    mLinearLayout5 = (RelativeLayout) view.findViewById(R.id.layout_title5);
	    mTextView5 = (TextView) view.findViewById(R.id.textview_title5);
	    textview5 = (TextView) view.findViewById(R.id.textview5);
	    mExpandView5 = (ExpandView) view.findViewById(R.id.expandView5);
	    
	    mLinearLayout6 = (RelativeLayout) view.findViewById(R.id.layout_title6);
	    mTextView6 = (TextView) view.findViewById(R.id.textview_title6);
	    textview6 = (TextView) view.findViewById(R.id.textview6);
	    mExpandView6 = (ExpandView) view.findViewById(R.id.expandView6);
	    
	    mLinearLayout7 = (RelativeLayout) view.findViewById(R.id.layout_title7);
	    mTextView7 = (TextView) view.findViewById(R.id.textview_title7);
	    textview7 = (TextView) view.findViewById(R.id.textview7);
	    mExpandView7 = (ExpandView) view.findViewById(R.id.expandView7);
	    
	    mLinearLayout8 = (RelativeLayout) view.findViewById(R.id.layout_title8);
	    mTextView8 = (TextView) view.findViewById(R.id.textview_title8);
	    textview8 =  (TextView) view.findViewById(R.id.textview8);
	    mExpandView8 = (ExpandView) view.findViewById(R.id.expandView8);
	    
	    // Called only after all nine panels are bound, because its UI-thread part writes to every
	    // one of them.
	    lazyLoad();
		return view;
	}
	@Override
	protected void lazyLoad() {
		// Storage and network access run off the main thread; each view update and the toast are
		// posted back to the UI thread.
		new Thread(){
			@Override
			public void run() {
				// When no response is stored, the default comes back and a request is made;
				// otherwise the stored copy is used and no request is sent.
				if(SharePrefUitl.getStringData(context, "result", "").equals("")){
					result = HttpService.get("http://203.0.113.10/task/index.php/home/task/requestAllClass");
				}else{
					result = SharePrefUitl.getStringData(context, "result", "");
				}
				
				// A null result skips parsing and shows a short network-problem toast.
				if(result!=null){
                    ((Activity) context).runOnUiThread(new Runnable() { //切换到主线程
  					  public void run() {
	  					JSONObject jsonObject = null;
	  					try {
							jsonObject = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
	  					// response was not valid JSON
	  					if(jsonObject==null){
	  						return;
	  					}
	  					// optInt yields 0 when code is missing, so such a response is neither
	  					// cached nor drawn.
	  					int code = jsonObject.optInt("code");
	  					if(code==200){
	  						// Only a code-200 list is cached, so the next lazyLoad reads it in place
	  						// of a request.
	  						SharePrefUitl.saveStringData(context, "result", result);
	  						JSONArray jsonArray = jsonObject.optJSONArray("data");
	  						// Holds one name1 per row, repeats included, so every category is seen
	  						// before grouping.
	  						ArrayList mList = new ArrayList<>();
	  						for(int i = 0;i<jsonArray.length();i++){
	  							JSONObject jsonObject2 = jsonArray.optJSONObject(i);
	  							mList.add(jsonObject2.optString("name1"));
	  							class1idmap.put(jsonObject2.optString("name1"), jsonObject2.optString("class1id"));
	  							class2idmap.put(jsonObject2.optString("name"), jsonObject2.optString("class2id"));
	  							// optInt yields 0 for a missing channel, so a row without r, g or
	  							// b gets a darker color rather than an error.
	  							ClassColor classColor = new ClassColor(jsonObject2.optInt("r"), jsonObject2.optInt("g"), jsonObject2.optInt("b"));
	  							colors.put(jsonObject2.optString("name1"), classColor);
	  							englishname.put(jsonObject2.optString("name1"), jsonObject2.optString("englishname"));
	  						}
	  						// Keeps the first occurrence of each category in row order, for
	  						// example A, B, A, C becomes A, B, C.
	  						mList = removeDuplicates(mList);
	  						// For each category, rescans every row and collects the names whose
	  						// name1 matches; rows (A,x), (B,y), (A,z) give A to [x, z] and B to
	  						// [y].
	  						for(int i = 0;i<mList.size();i++){
	  							// This local list shadows the field of the same name; the field is
	  							// filled only after grouping.
	  							List<String> list = new ArrayList<>();
	  							for(int j = 0;j<jsonArray.length();j++){
	  								if(mList.get(i).equals(jsonArray.optJSONObject(j).opt("name1"))){
	  									list.add(jsonArray.optJSONObject(j).optString("name"));
	  								}
	  							}
	  							map.put((String) mList.get(i), list);
	  						}
	  						// HashMap iteration order decides which category lands on which panel,
	  						// so it need not follow the response order.
	  						Iterator<Map.Entry<String, List<String>>> iterator = map.entrySet().iterator();
	  						while(iterator.hasNext()){
	  							Map.Entry<String, List<String>> entry = iterator.next();
	  							list.add(entry.getKey());
	  						}
	  						
	  						
	  						// Panels 0 through 8 read list indexes 0 to 8. With fewer distinct name1
	  						// values, the panels past the last one are left as they are.
	  						if(list.size()<=0){ return; }
	  						// Each panel block colors the header, sets the category and English
	  						// name, and hands its ExpandView the sub-class list and id maps before
	  						// attaching the toggle.
	  						ClassColor classColor = colors.get(list.get(0));
	  						mLinearLayout.setBackgroundColor(Color.rgb(classColor.getR(),classColor.getG(),classColor.getB()));
	  						mTextView.setText(list.get(0));
	  						textview.setText(englishname.get(list.get(0)));
	  						// Passes the whole shared class2idmap plus this category's name and
	  						// class1id to the body.
	  						mExpandView.setContentView(context, map.get(list.get(0)),class2idmap,list.get(0),class1idmap.get(list.get(0)));
	  						mLinearLayout.setClickable(true);
	  						mLinearLayout.setOnClickListener(new View.OnClickListener() {
	  							@Override
	  							public void onClick(View v) {
	  								// isShown is true only when the body and all its ancestors are
	  								// visible, so a visible body under a hidden parent is made
	  								// visible rather than hidden.
	  								if (mExpandView.isShown()) {
	  									mExpandView.setVisibility(View.GONE);
	  								} else {
	  									mExpandView.setVisibility(View.VISIBLE);
	  								}
	  							}
	  						});
	  						
	  						
	  						// Second category, same steps as panel 0; the size check stops at the
	  						// first panel without a category.
	  						if(list.size()<=1){ return; }
	  						ClassColor classColor1 = colors.get(list.get(1));
	  						mLinearLayout1.setBackgroundColor(Color.rgb(classColor1.getR(),classColor1.getG(),classColor1.getB()));
	  						mTextView1.setText(list.get(1));
	  						textview1.setText(englishname.get(list.get(1)));
	  						mExpandView1.setContentView(context, map.get(list.get(1)),class2idmap,list.get(1),class1idmap.get(list.get(1)));
	  						mLinearLayout1.setClickable(true);
	  						mLinearLayout1.setOnClickListener(new View.OnClickListener() {
	  							@Override
	  							public void onClick(View v) {
	  								if (mExpandView1.isShown()) {
	  									mExpandView1.setVisibility(View.GONE);
	  								} else {
	  									mExpandView1.setVisibility(View.VISIBLE);
	  								}
	  							}
	  						});
	  						
	  						
	  						// Third category, using the same pattern.
	  						if(list.size()<=2){ return; }
	  						ClassColor classColor2 = colors.get(list.get(2));
	  						mLinearLayout2.setBackgroundColor(Color.rgb(classColor2.getR(),classColor2.getG(),classColor2.getB()));
	  						mTextView2.setText(list.get(2));
	  						textview2.setText(englishname.get(list.get(2)));
	  						mExpandView2.setContentView(context, map.get(list.get(2)),class2idmap,list.get(2),class1idmap.get(list.get(2)));
	  						mLinearLayout2.setClickable(true);
	  						mLinearLayout2.setOnClickListener(new View.OnClickListener() {
	  							@Override
	  							public void onClick(View v) {
		  					// Toggles panel 2's body between GONE and VISIBLE on each tap.
		  					if (mExpandView2.isShown()) {
		  						mExpandView2.setVisibility(View.GONE);
		  					} else {
		  						mExpandView2.setVisibility(View.VISIBLE);
		  					}
		  							}
		  					});
		  						
		  						
		  						// Fourth category; a list of three names returns here, leaving
		  						// panels 3 to 8 untouched.
		  						if(list.size()<=3){ return; }
		  						ClassColor classColor3 = colors.get(list.get(3));
		  						mLinearLayout3.setBackgroundColor(Color.rgb(classColor3.getR(),classColor3.getG(),classColor3.getB()));
	  							mTextView3.setText(list.get(3));
	  							textview3.setText(englishname.get(list.get(3)));
	  							mExpandView3.setContentView(context, map.get(list.get(3)),class2idmap,list.get(3),class1idmap.get(list.get(3)));
	  							mLinearLayout3.setClickable(true);
	  							mLinearLayout3.setOnClickListener(new View.OnClickListener() {
	  								@Override
	  								public void onClick(View v) {
	  									if (mExpandView3.isShown()) {
	  										mExpandView3.setVisibility(View.GONE);
	  									} else {
	  										mExpandView3.setVisibility(View.VISIBLE);
	  									}
	  								}
	  							});
		  						
		  						
	  							// Fifth category, using the same pattern.
	  							if(list.size()<=4){ return; }
	  							ClassColor classColor4 = colors.get(list.get(4));
		  						mLinearLayout4.setBackgroundColor(Color.rgb(classColor4.getR(),classColor4.getG(),classColor4.getB()));
	  							mTextView4.setText(list.get(4));
	  							textview4.setText(englishname.get(list.get(4)));
	  							mExpandView4.setContentView(context, map.get(list.get(4)),class2idmap,list.get(4),class1idmap.get(list.get(4)));
	  							mLinearLayout4.setClickable(true);
	  							mLinearLayout4.setOnClickListener(new View.OnClickListener() {
	  								@Override
	  								public void onClick(View v) {
	  									if (mExpandView4.isShown()) {
	  										mExpandView4.setVisibility(View.GONE);
	  									} else {
	  										mExpandView4.setVisibility(View.VISIBLE);
	  									}
	  								}
	  							});
		  						
		  						
	  							// Sixth category, using the same pattern.
	  							if(list.size()<=5){ return; }
	  							ClassColor classColor5 = colors.get(list.get(5));
		  						mLinearLayout5.setBackgroundColor(Color.rgb(classColor5.getR(),classColor5.getG(),classColor5.getB()));
	  							mTextView5.setText(list.get(5));
	  							textview5.setText(englishname.get(list.get(5)));
	  							mExpandView5.setContentView(context, map.get(list.get(5)),class2idmap,list.get(5),class1idmap.get(list.get(5)));
	  							mLinearLayout5.setClickable(true);
	  							mLinearLayout5.setOnClickListener(new View.OnClickListener() {
	  								@Override
	  								public void onClick(View v) {
	  									if (mExpandView5.isShown()) {
	  										mExpandView5.setVisibility(View.GONE);
	  									} else {
	  										mExpandView5.setVisibility(View.VISIBLE);
	  									}
	  								}
	  							});
		  						
		  						
	  							// Seventh category, using the same pattern.
	  							if(list.size()<=6){ return; }
	  							ClassColor classColor6 = colors.get(list.get(6));
		  						mLinearLayout6.setBackgroundColor(Color.rgb(classColor6.getR(),classColor6.getG(),classColor6.getB()));
	  							mTextView6.setText(list.get(6));
	  							textview6.setText(englishname.get(list.get(6)));
	  							mExpandView6.setContentView(context, map.get(list.get(6)),class2idmap,list.get(6),class1idmap.get(list.get(6)));
	  							mLinearLayout6.setClickable(true);
	  							mLinearLayout6.setOnClickListener(new View.OnClickListener() {
	  								@Override
	  								public void onClick(View v) {
	  									if (mExpandView6.isShown()) {
	  										mExpandView6.setVisibility(View.GONE);
	  									} else {
	  										mExpandView6.setVisibility(View.VISIBLE);
	  									}
	  								}
	  							});
		  						
								
								// Eighth category, using the same pattern.
								if(list.size()<=7){ return; }
								ClassColor classColor7 = colors.get(list.get(7));
								mLinearLayout7.setBackgroundColor(Color.rgb(classColor7.getR(),classColor7.getG(),classColor7.getB()));
								mTextView7.setText(list.get(7));
								textview7.setText(englishname.get(list.get(7)));
								mExpandView7.setContentView(context, map.get(list.get(7)),class2idmap,list.get(7),class1idmap.get(list.get(7)));
								mLinearLayout7.setClickable(true);
								mLinearLayout7.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (mExpandView7.isShown()) {
											mExpandView7.setVisibility(View.GONE);
										} else {
											mExpandView7.setVisibility(View.VISIBLE);
										}
									}
								});
								
								
								// Ninth and last panel; categories at index 9 and beyond get no
								// panel.
								if(list.size()<=8){ return; }
								ClassColor classColor8 = colors.get(list.get(8));
								mLinearLayout8.setBackgroundColor(Color.rgb(classColor8.getR(),classColor8.getG(),classColor8.getB()));
								mTextView8.setText(list.get(8));
								textview8.setText(englishname.get(list.get(8)));
								mExpandView8.setContentView(context, map.get(list.get(8)),class2idmap,list.get(8),class1idmap.get(list.get(8)));
								mLinearLayout8.setClickable(true);
								mLinearLayout8.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (mExpandView8.isShown()) {
											mExpandView8.setVisibility(View.GONE);
										} else {
											mExpandView8.setVisibility(View.VISIBLE);
										}
									}
								});
	  						
	  						
	  						
	  					}
					  }
  				});
			}else
			{
				((Activity) context).runOnUiThread(new Runnable() { //切换到主线程  
	        	  @Override  
		          public void run() {  
	        		  // Runs on the UI thread, because a Toast is created with the activity
	        		  // context.
	        		  Toast.makeText(context, "当前网络不稳定", Toast.LENGTH_SHORT).show();
	        	  }  
				});   
			}
			}
  		}.start();
	}
	
	/**
	 * Returns a new list with repeats dropped and first-occurrence order kept; the input list is
	 * left unchanged.
	 */
	public static ArrayList removeDuplicates(ArrayList al){   
        ArrayList newal = new ArrayList();   
        Iterator i = al.iterator();   
        while(i.hasNext()){   
            Object obj = i.next();   
            // contains compares with equals in a linear scan, so n items cost about n squared
            // comparisons.
            if(!newal.contains(obj)){   
                newal.add(obj);   
            }   
        }   
        return newal;   
    } 
}
