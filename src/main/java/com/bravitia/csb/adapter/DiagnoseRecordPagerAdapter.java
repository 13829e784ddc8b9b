/*
 * Pages over a fixed list of pre-built views, adding each to the ViewPager when it is shown and
 * removing it when released; each view is its own page key.
 */
package com.bravitia.csb.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class DiagnoseRecordPagerAdapter extends PagerAdapter {
    private List<View> views;

    public DiagnoseRecordPagerAdapter(List<View> list) {
        this.views = list;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the view itself as the key.
        return view == object;
    }
}
