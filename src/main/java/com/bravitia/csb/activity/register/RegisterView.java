/*
 * Lets the presenter read the phone and code fields from the screen.
 */
package com.bravitia.csb.activity.register;

import com.bravitia.csb.mvp.BaseView;

public interface RegisterView extends BaseView {

    String getPhone();
    String getVerifyCode();
}
