package com.Raldato;

import android.support.v4.view.ViewPager;

/**
 * The pager's listener: once a page change settles, ViewPage selects the shown page.
 */
public class ViewPageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) ViewPage.Stop();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}
}
