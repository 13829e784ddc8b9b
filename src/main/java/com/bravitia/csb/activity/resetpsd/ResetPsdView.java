/*
 * Lets the presenter read the phone, code and both passwords, and toggle the loading overlay.
 */
package com.bravitia.csb.activity.resetpsd;

import com.bravitia.csb.mvp.BaseView;

public interface ResetPsdView extends BaseView {


    String getPhone();

    String getVerifyCode();

    String getOriginalPsd();

    String getRepetPsd();

    void startAnim();

    void endAnim();
}
