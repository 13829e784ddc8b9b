/*
 * Contract the login presenter uses to read credentials and toggle the loading animation.
 */
package com.bravitia.csb.activity.login;

import com.bravitia.csb.mvp.BaseView;

public interface LoginView extends BaseView {
    String getPhone();

    String getPassword();

    void startAnim();

    void endAnim();
}
