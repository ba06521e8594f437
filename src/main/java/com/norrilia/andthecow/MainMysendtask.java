/*
 * Hosts five fragments in a swipeable ViewPager, with five TextView tabs above it. Tapping a tab
 * moves the pager to the matching index. Every page change, whether from a swipe or a tap, goes
 * through onPageSelected to changeState, which restyles all five tabs. The order of the fragments
 * list ties tab_one to tab_fiver to indexes 0 to 4, and the adapter, the tab listeners and
 * changeState all rely on that mapping.
 */
package com.norrilia.andthecow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrilia.andthecow.fragment.FiverFragment;
import com.norrilia.andthecow.fragment.FourFragment;
import com.norrilia.andthecow.fragment.OneFragment;
import com.norrilia.andthecow.fragment.ThreeFragment;
import com.norrilia.andthecow.fragment.TwoFragment;
import com.norrilia.andthecow.systemstatus.SystemStatus;

import java.util.ArrayList;

public class MainMysendtask extends FragmentActivity {
	private ImageView back_img;
	private TextView tab_one, tab_two, tab_three,tab_four,tab_fiver;
	private ViewPager viewPager;
	/**
	 * The list order sets each page index. Reordering it breaks the tab mapping and the styling in
	 * changeState.
	 */
	private ArrayList<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置状态栏透明化
		SystemStatus.setTranslucentStatus(this);
		setContentView(R.layout.activity_mysendtask);
		initView();

	}

	private void initView() {
		back_img = (ImageView) findViewById(R.id.back);
		tab_one = (TextView) findViewById(R.id.tab_one);
		tab_two = (TextView) findViewById(R.id.tab_two);
		tab_three = (TextView) findViewById(R.id.tab_three);
		tab_four = (TextView) findViewById(R.id.tab_four);
		tab_fiver = (TextView) findViewById(R.id.tab_fiver);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// A limit of 5 is at least the page count minus one (4), so every page stays alive once
		// created instead of being destroyed when swiped away.
		viewPager.setOffscreenPageLimit(5);
		fragments = new ArrayList<Fragment>();
		OneFragment oneFragment = new OneFragment();
		TwoFragment twoFragment = new TwoFragment();
		ThreeFragment threeFragment = new ThreeFragment();
		FourFragment fourFragment = new FourFragment();
		FiverFragment fiverFragment = new FiverFragment();
		fragments.add(oneFragment);
		fragments.add(twoFragment);
		fragments.add(threeFragment);
		fragments.add(fourFragment);
		fragments.add(fiverFragment);

		// getItem returns the instances built above rather than new ones, so each page's fragment
		// is created only once here.
		viewPager.setAdapter(new FragmentStatePagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
		
		// onPageSelected runs for swipes and for setCurrentItem calls, so tab taps restyle through
		// this path as well. The starting page 0 gets no call, so its initial look comes from the
		// layout.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeState(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
		// Each tab only moves the pager. Styling follows through onPageSelected and changeState.
		tab_one.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		tab_two.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		tab_three.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
			}
		});
		tab_four.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(3);
			}
		});
		tab_fiver.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(4);
			}
		});
		// Closes the screen. No result is set.
		back_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	//背景切换
	private void changeState(int position) {
		if (position == 0) {
			tab_one.setTextColor(getResources().getColor(R.color.white));
			// 设置背景
			tab_one.setBackgroundResource(R.drawable.textradioshape2);

			tab_two.setTextColor(getResources().getColor(R.color.black));
			tab_two.setBackgroundResource(R.color.white);
			tab_three.setTextColor(getResources().getColor(R.color.black));
			tab_three.setBackgroundResource(R.color.white);
			tab_four.setTextColor(getResources().getColor(R.color.black));
			tab_four.setBackgroundResource(R.color.white);
			tab_fiver.setTextColor(getResources().getColor(R.color.black));
			tab_fiver.setBackgroundResource(R.drawable.textradioshape3);
		} else if (position == 1) {
			tab_two.setTextColor(getResources().getColor(R.color.white));
			// 设置背景
			tab_two.setBackgroundResource(R.color.gray_textviewbackground);
			tab_one.setTextColor(getResources().getColor(R.color.black));
			tab_one.setBackgroundResource(R.drawable.textradioshape1);
			tab_three.setTextColor(getResources().getColor(R.color.black));
			tab_three.setBackgroundResource(R.color.white);
			
			tab_four.setTextColor(getResources().getColor(R.color.black));
			tab_four.setBackgroundResource(R.color.white);
			tab_fiver.setTextColor(getResources().getColor(R.color.black));
			tab_fiver.setBackgroundResource(R.drawable.textradioshape3);
		} else if(position == 2){
			// For example, at position 2 tab_three turns white on gray, tab_one takes
			// textradioshape1, tab_fiver takes textradioshape3, and tabs two and four get white
			// backgrounds.
			tab_three.setTextColor(getResources().getColor(R.color.white));
			// 设置背景
			tab_three.setBackgroundResource(R.color.gray_textviewbackground);
			tab_one.setTextColor(getResources().getColor(R.color.black));
			tab_one.setBackgroundResource(R.drawable.textradioshape1);
			tab_two.setTextColor(getResources().getColor(R.color.black));
			tab_two.setBackgroundResource(R.color.white);
			
			tab_four.setTextColor(getResources().getColor(R.color.black));
			tab_four.setBackgroundResource(R.color.white);
			tab_fiver.setTextColor(getResources().getColor(R.color.black));
			tab_fiver.setBackgroundResource(R.drawable.textradioshape3);
		}else if(position == 3){
			tab_four.setTextColor(getResources().getColor(R.color.white));
			// 设置背景
			tab_four.setBackgroundResource(R.color.gray_textviewbackground);
			tab_one.setTextColor(getResources().getColor(R.color.black));
			tab_one.setBackgroundResource(R.drawable.textradioshape1);
			tab_two.setTextColor(getResources().getColor(R.color.black));
			tab_two.setBackgroundResource(R.color.white);
			tab_three.setTextColor(getResources().getColor(R.color.black));
			tab_three.setBackgroundResource(R.color.white);
			
			tab_fiver.setTextColor(getResources().getColor(R.color.black));
			tab_fiver.setBackgroundResource(R.drawable.textradioshape3);
		}else{
			// Any position other than 0 to 3 is styled as the last tab. With five pages, that is
			// only position 4.
			tab_fiver.setTextColor(getResources().getColor(R.color.white));
			// 设置背景
			tab_fiver.setBackgroundResource(R.drawable.textradioshape4);
			tab_one.setTextColor(getResources().getColor(R.color.black));
			tab_one.setBackgroundResource(R.drawable.textradioshape1);
			tab_two.setTextColor(getResources().getColor(R.color.black));
			tab_two.setBackgroundResource(R.color.white);
			tab_three.setTextColor(getResources().getColor(R.color.black));
			tab_three.setBackgroundResource(R.color.white);
			
			tab_four.setTextColor(getResources().getColor(R.color.black));
			tab_four.setBackgroundResource(R.color.white);
		}
	}

}
