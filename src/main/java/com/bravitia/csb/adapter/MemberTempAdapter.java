/*
 * Backs a single-choice member list, where a map from member id to checked state drives each row's
 * checkbox. The constructor clears the flag of every listed member and then marks the passed-in
 * member. getView binds the logo, name and checkbox from that map. A checkbox click clears all
 * flags, marks the tapped member, reports its position through the callback and redraws the list,
 * so one row shows checked.
 */
package com.bravitia.csb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.customview.RoundRectImageView;
import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.utils.SimonImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 成员选择适配器
 */
@SuppressWarnings("ALL")
public class MemberTempAdapter extends BaseAdapter {

    private Context mContext;
    private long mMemberIdSelected;
    private List<Login.DataBean.UserInfoBean.UserMembersBean> mMemberInfos;
    /**
     * Maps member id to checked state. getView unboxes this value for every shown member, so each
     * listed member needs an entry, which initCBFlag supplies.
     */
    private Map<Long, Boolean> mFlagMap = new HashMap<>();
    private CommonCallBack<Integer> mCallBack;

    public MemberTempAdapter(Context context, long memberId, List<Login.DataBean.UserInfoBean.UserMembersBean> memberInfo
            , CommonCallBack<Integer> callBack) {
        this.mContext = context;
        this.mMemberIdSelected = memberId;
        this.mMemberInfos = memberInfo;
        this.mCallBack = callBack;
        // Flags are cleared before the passed member is marked, so the true written below is not
        // overwritten. This loop reads mMemberInfos, so the constructor needs a non-null list even
        // though getCount tolerates null.
        this.initCBFlag();
        //默认选中传入的成员
        mFlagMap.put(mMemberIdSelected, true);
    }

    @Override
    public int getCount() {
        return (null!=mMemberInfos)?mMemberInfos.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mMemberInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_member_temp_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mRiv_member_temp = (RoundRectImageView) convertView.findViewById(R.id.riv_member_temp);
            viewHolder.mTv_member_temp = (TextView) convertView.findViewById(R.id.tv_member_temp);
            viewHolder.mCb_member_temp = (CheckBox) convertView.findViewById(R.id.cb_member_temp);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Login.DataBean.UserInfoBean.UserMembersBean mMemberInfo = mMemberInfos.get(position);
        // An empty logo address skips loading, so no image request is made for that row.
        if (!TextUtils.isEmpty(mMemberInfo.getMember_logo())) {
            SimonImageLoader.with(mContext).loadUrl(mMemberInfo.getMember_logo()).error(R.mipmap.account_pic).
                    into(viewHolder.mRiv_member_temp);
        }
        viewHolder.mTv_member_temp.setText(mMemberInfo.getMember_name());
        // Both states are set on each bind because a recycled row keeps the previous member's
        // checkbox state.
        if (mFlagMap.get(mMemberInfo.getMember_id())) {
            viewHolder.mCb_member_temp.setChecked(true);
        } else {
            viewHolder.mCb_member_temp.setChecked(false);
        }
        viewHolder.mCb_member_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with members 5, 7 and 9 and member 7 checked, tapping row 2 sets all
                // three flags false, sets 9 true, passes 2 to the callback and redraws, so only
                // row 2 is checked.
                initCBFlag();
                mFlagMap.put(mMemberInfo.getMember_id(), true);
                mCallBack.receiveMsg(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * 初始化标记
     */
    private void initCBFlag() {
        // Only ids present in the list are reset, so an id outside it keeps whatever value it had.
        for (Login.DataBean.UserInfoBean.UserMembersBean bean : mMemberInfos) {
            mFlagMap.put(bean.getMember_id(), false);
        }
    }

    public class ViewHolder {
        RoundRectImageView mRiv_member_temp;
        TextView mTv_member_temp;
        public CheckBox mCb_member_temp;
    }
}
