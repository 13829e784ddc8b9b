/*
 * Fills the side menu list, where position 0 is a header with an avatar and user name and every
 * later position shows a title and icon. getItemViewType returns 0 only for position 0, which
 * onCreateContentView maps to the header layout. The header reads stored user info from
 * DbManagers, loads the user logo through xUtils with rounded corners and falls back to the saved
 * mobile number when the nickname is empty. Clicks forward the adapter position to an optional
 * listener.
 */
package com.bravitia.csb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.customview.recyclerview.SwipeMenuAdapter;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemClickListener;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.utils.PreferencesUtils;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class LeftMenuAdapter extends SwipeMenuAdapter<LeftMenuAdapter.DefaultViewHolder> {
    private List<String> titles;
    /**
     * Icon resources indexed by the same position as titles, so it needs at least as many entries;
     * index 0 is never read because that slot is the header.
     */
    private int[] mImgIds;
    private OnSDItemClickListener mOnItemClickListener;
    private Context mContext;
    private long mAccountId;

    public LeftMenuAdapter(Context context, List<String> beanList, int[] imgIds) {
        mContext = context;
        titles = beanList;
        mImgIds = imgIds;
    }

    public void setOnItemClickListener(OnSDItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // The header occupies titles' first slot, so the count includes it; a null list gives no
        // rows at all, header included.
        return titles == null ? 0 : titles.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.left_menu_header_item, parent, false);
        } else {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.left_menu_item, parent, false);
        }
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        DefaultViewHolder holder = new DefaultViewHolder(realContentView);
        holder.mOnItemClickListener = mOnItemClickListener;
        return holder;
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, final int position) {
        if (position == 0) {
            // Defaults are set first and remain when the query returns an empty list, since the
            // loop then does nothing.
            holder.mRiv_avatar.setImageResource(R.mipmap.ic_launcher);
            holder.mTv_login.setText("示例公司");

            List<Login.DataBean.UserInfoBean> list = DbManagers.getInstance().queryUserInfo();
            if (list != null) {
                // Each entry rebinds the same two views, so with several entries the last one is
                // what shows.
                for (Login.DataBean.UserInfoBean bean : list) {
                    // Corner radius is 12 dp converted to pixels; the account picture stands in
                    // while loading and on failure.
                    ImageOptions imageOptions = new ImageOptions.Builder()
                            // 设置圆角大小
                            .setRadius(DensityUtil.dip2px(12))
                            // 设置ImageView缩放方式
                            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                            .setLoadingDrawableId(R.mipmap.account_pic)
                            .setFailureDrawableId(R.mipmap.account_pic)
                            .build();
                    x.image().bind(holder.mRiv_avatar, bean.getUser_logo(), imageOptions);
                    String name = bean.getUser_nick_name();
                    // Read for every entry, and shown only when the nickname is null or empty.
                    String phoneNum = PreferencesUtils.getString("user_mobile");
                    if (TextUtils.isEmpty(name)) {
                        holder.mTv_login.setText(phoneNum);
                    } else {
                        holder.mTv_login.setText(name);
                    }
                }
            } else {
                holder.mRiv_avatar.setImageResource(R.mipmap.account_pic);
                holder.mTv_login.setText(mContext.getResources().getString(R.string.menu_login));
            }
        } else {
            // titles at index 0 is never displayed because position 0 always takes the header
            // branch.
            holder.mTv_Title.setText(titles.get(position));
            holder.mIv_menu.setImageResource(mImgIds[position]);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 0;
        else return 1;
    }

    /**
     * Both layouts share one holder: ids absent from the inflated layout leave null fields, and
     * binding touches only the avatar and login views at position 0 and only the title and icon
     * elsewhere.
     */
    static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnSDItemClickListener mOnItemClickListener;
        ImageView mRiv_avatar;
        TextView mTv_login;
        TextView mTv_Title;
        ImageView mIv_menu;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mTv_Title = (TextView) itemView.findViewById(R.id.tv_title);
            mTv_login = (TextView) itemView.findViewById(R.id.tv_login);
            mRiv_avatar = (ImageView) itemView.findViewById(R.id.riv_avatar);
            mIv_menu = (ImageView) itemView.findViewById(R.id.iv_menu);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
