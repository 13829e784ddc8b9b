/*
 * View contract exposing the raw text of the current, new and repeat password fields.
 */
package com.bravitia.csb.activity.changepass;

import com.bravitia.csb.mvp.BaseView;

public interface ChangePassView extends BaseView {

    String getCurrentPass( );

    String getNewPass( );

    String getRepetPass( );
}
