/*
 * Shows text toasts restyled from the platform's default look. Each call builds a new Toast from
 * the application context and casts its default view to a LinearLayout to replace the background
 * with an app drawable. It then finds the system message TextView to set its padding, black text
 * and size 15. The two methods differ only in duration and vertical offset.
 */
package com.bravitia.csb.utils;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitia.csb.MyApplication;
import com.bravitia.csb.R;

public class ToastUtils {

    private ToastUtils() {
    }

    /**
     * Same holder pattern as the other utilities: the instance is created on the first getInstance
     * call.
     */
    private static class SafeMode {
        private static final ToastUtils mToast = new ToastUtils();
    }

    public static ToastUtils getInstance() {
        return SafeMode.mToast;
    }

    public void showShortToast(String text) {
        Toast toast = Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT);
        // 获取toast的view，即一个LinearLayout
        LinearLayout linearLayout = (LinearLayout) toast.getView();
        // The cast to LinearLayout depends on the toast still carrying the platform's default
        // view.
        linearLayout.setBackground(MyApplication.getInstance().getResources().getDrawable(R.drawable.rectangle_bg_white_border_gray));
        // 获取toast中的TextView，这个id用的是系统的id
        TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);
        // 设置间距（上下左右边距）
        textView.setPadding(20,5,20,5);
        // 设置TextView的字体颜色
        textView.setTextColor(Color.BLACK);
        // 设置TextView的字体大小
        textView.setTextSize(15.0F);
        // CENTER with a y offset of 150 places the short toast 150 pixels below the screen centre.
        toast.setGravity(Gravity.CENTER, 0, 150);
        toast.show();
    }

    public  void showLongToast(String text) {
        Toast toast = Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_LONG);
        // 获取toast的view，即一个LinearLayout
        LinearLayout linearLayout = (LinearLayout) toast.getView();
        linearLayout.setBackground(MyApplication.getInstance().getResources().getDrawable(R.drawable.rectangle_bg_white_border_gray));
        // 获取toast中的TextView，这个id用的是系统的id
        TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);
        // 设置间距（上下左右边距）
        textView.setPadding(20,5,20,5);
        // 设置TextView的字体颜色
        textView.setTextColor(Color.BLACK);
        // 设置TextView的字体大小
        textView.setTextSize(15.0F);
        // Zero offsets keep the long toast exactly centred, unlike the short one.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
