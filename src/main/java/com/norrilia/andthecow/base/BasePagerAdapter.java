/*
 * Makes one ViewPager page per title. instantiateItem builds the page with getView, adds it to the
 * container and returns that view as the page key, and destroyItem removes it again. Both the page
 * count and the tab titles come from the titles array.
 */
package com.norrilia.andthecow.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 每个标题一页的ViewPager适配器,子类用getView做每一页
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    private String[] titles;
    protected Context mContext;

    public BasePagerAdapter(String[] titles, Context context) {
        this.titles = titles;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This check works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getView must return a view that has no parent, since it is added to the container here.
        View view = getView(LayoutInflater.from(mContext), container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object passed in is the view returned by instantiateItem, so the cast always holds.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    protected abstract View getView(LayoutInflater inflater, ViewGroup container, int position);
}
