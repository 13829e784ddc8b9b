package com.bravitia.csb.activity.changepass;

import com.bravitia.csb.Messages;
import com.bravitia.csb.MyApplication;
import com.bravitia.csb.R;
import com.bravitia.csb.TestServer;
import com.bravitia.csb.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.bravitia.csb.TestServer.form;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChangePassPresenterTest {
    private String repeat = "newpass2";

    @Test
    public void changesThePasswordOfTheSignedInPhone() {
        String phone = "13700000006";
        TestServer.register(phone, "secret1");
        PreferencesUtils.putString("user_mobile", phone);
        ChangePassPresenter presenter = new ChangePassPresenter();
        presenter.attach(new ChangePassModelImpl(), new ChangePassView() {
            public String getCurrentPass() {
                return "secret1";
            }

            public String getNewPass() {
                return "newpass1";
            }

            public String getRepetPass() {
                return repeat;
            }
        });
        Messages messages = Messages.listen();
        presenter.changePassConfirm();
        String differ = MyApplication.getInstance().getString(R.string.change_password_new_wrong);
        assertEquals(differ, ShadowToast.getTextOfLatestToast());

        repeat = "newpass1";
        presenter.changePassConfirm();
        TestServer.await(() -> messages.got.contains("change_pass_success"));
        assertEquals(0, TestServer.call("/App/v1_0/User/Login", null, form("mobile", phone, "password", "newpass1"))
                .get("errcode").getAsInt());
    }
}
