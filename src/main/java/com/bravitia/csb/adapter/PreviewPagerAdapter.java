/*
 * Builds one zoomable image view per picture string up front and loads each image with a fallback
 * picture. Every tap reports true through the callback. The pager then only adds and removes these
 * prebuilt views.
 */
package com.bravitia.csb.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravitia.csb.Constants;
import com.bravitia.csb.R;
import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.utils.SimonImageLoader;
import com.norvino.gesture.GestureImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览图片适配器
 */
public class PreviewPagerAdapter extends PagerAdapter {

    private List<ImageView> views = new ArrayList<>();

    public PreviewPagerAdapter(final Context context, List<String> picArray, String fromPage, final CommonCallBack<Boolean> callBack) {
        ImageView imageView;
        for (String url : picArray) {
            imageView = new GestureImageView(context);
            // A string containing "png" or "/" is loaded as given. Any other string is a bare name
            // completed with a folder and ".png": "abc" with fromPage "nurse" becomes
            // SD_FOLDER_NURSE_PICTURE + "abc.png", while any other fromPage uses the diagnose
            // folder. fromPage must be non-null once a bare name occurs.
            if (url.contains("png") || url.contains("/")) {
                SimonImageLoader.with(context).loadUrl(url).error(R.mipmap.default_or_error).into(imageView);
            } else {
                String fullUrl ;
                if(fromPage.equals("nurse")){
                    fullUrl = Constants.SD_FOLDER_NURSE_PICTURE + url + ".png" ;
                }else{
                    fullUrl = Constants.SD_FOLDER_DIAGNOSE_PICTURE+ url + ".png";
                }
                SimonImageLoader.with(context).loadUrl(fullUrl).error(R.mipmap.default_or_error).into(imageView);
            }

            // Every image reports the same value, so the callback cannot tell which picture was
            // tapped.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.receiveMsg(true);
                }
            });
            views.add(imageView);
        }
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
