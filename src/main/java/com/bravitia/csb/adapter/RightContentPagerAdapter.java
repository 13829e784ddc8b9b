/*
 * Builds one MemberDeviceFragment page per member in the list and gives each page its member.
 * getItem only creates a blank fragment. instantiateItem calls it when the FragmentManager has no
 * fragment for that position yet, then sets the member every time a page is attached, whether the
 * fragment is new or reused.
 */
package com.bravitia.csb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bravitia.csb.fragment.MemberDeviceFragment;
import com.bravitia.csb.http.entity.Login;

import java.util.List;

public class RightContentPagerAdapter extends FragmentPagerAdapter {

    private List<Login.DataBean.UserInfoBean.UserMembersBean> mMemberInfos;

    public RightContentPagerAdapter(FragmentManager fm, List<Login.DataBean.UserInfoBean.UserMembersBean>
            memberInfos){
        super(fm);
        mMemberInfos = memberInfos;
    }

    @Override
    public Fragment getItem(int position) {
        return new MemberDeviceFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MemberDeviceFragment fragment = (MemberDeviceFragment) super.instantiateItem(container, position);
        fragment.setMember(mMemberInfos.get(position));
        return fragment;
    }

    @Override
    public int getCount() {
        return mMemberInfos.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are never reported as moved or removed, so notifyDataSetChanged keeps the existing
        // fragments; instantiateItem still reassigns the member when a page is attached.
        return POSITION_UNCHANGED;
    }
}
