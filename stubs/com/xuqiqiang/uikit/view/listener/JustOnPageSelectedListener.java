// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): a page listener that only needs onPageSelected.
package com.xuqiqiang.uikit.view.listener;

import androidx.viewpager.widget.ViewPager;

public abstract class JustOnPageSelectedListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
