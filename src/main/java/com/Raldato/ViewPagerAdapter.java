package com.Raldato;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over ViewPage's page list; a page no longer in the list leaves the pager.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> vList;

	/** The titles stay with ViewPage: the pager shows no title strip. */
	public ViewPagerAdapter(List<View> vLists, List<String> tLists) {
		vList = vLists;
	}

	@Override
	public int getCount() {
		return vList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = vList.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** 已删除的页面返回 POSITION_NONE **/
	@Override
	public int getItemPosition(Object object) {
		int i = vList.indexOf(object);
		return (i < 0) ? POSITION_NONE : i;
	}
}
