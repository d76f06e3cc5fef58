package com.valtanor.ui.agp.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager over a changing list of views (one member grid per AGP group). Adding or removing a view
 * refreshes the pager itself; a removed view reports POSITION_NONE so the pager drops it.
 */
public class AGPPagerAdapter extends PagerAdapter {
	private ArrayList<View> views = new ArrayList<View>();

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key is its view itself, as instantiateItem returns.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		int index = views.indexOf(object);
		// A view still in the list reports its current index. One that is gone gets POSITION_NONE,
		// so the pager destroys its page.
		return index == -1 ? POSITION_NONE : index;
	}

	/** Appends the view and returns its index. */
	public int addView(View v) {
		return addView(v, views.size());
	}

	public int addView(View v, int position) {
		views.add(position, v);
		// Makes the pager ask getItemPosition again for each page it holds.
		notifyDataSetChanged();
		return position;
	}

	/** Removes the view and returns the index it had (-1 if it was not there). */
	public int removeView(ViewPager pager, View v) {
		int index = views.indexOf(v);
		if (index != -1) {
			views.remove(index);
			notifyDataSetChanged();
		}
		return index;
	}

	public View getView(int position) {
		return views.get(position);
	}

	public View[] getViews() {
		// Returns a copy, so changing the array leaves the pager's list unchanged.
		return views.toArray(new View[views.size()]);
	}
}
