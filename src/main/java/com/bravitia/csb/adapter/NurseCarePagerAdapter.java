/*
 * Pages through a fixed list of prebuilt views. Each page adds the view at its position to the
 * container and removes that same view when destroyed. Because the view itself is returned as the
 * page key, isViewFromObject is an identity check.
 */
package com.bravitia.csb.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class NurseCarePagerAdapter extends PagerAdapter {

    private List<View> views;

    public NurseCarePagerAdapter(List<View> views) {
        this.views = views;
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
        return view == object;
    }

}
