/*
 * Subclasses supply lazyLoad, which runs every time the visibility hint turns true, not only the
 * first time, so it must tolerate repeated calls; onInvisible is an empty hook to override.
 */
package com.norrilia.andthecow.fragment;

import android.support.v4.app.Fragment;

/**
 * 懒加载的Fragment基类:isVisible跟着ViewPager给的可见提示,
 * 变成可见时调用lazyLoad。
 */
public abstract class BaseFragment extends Fragment {

    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected abstract void lazyLoad();

    protected void onInvisible() {
    }
}
