package com.bravitia.csb.activity.register;

import com.bravitia.csb.Messages;
import com.bravitia.csb.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RegisterPresenterTest {
    private String phone = "";
    private String code;

    @Test
    public void sendsTheCodeAndTakesItBack() {
        RegisterPresenter presenter = new RegisterPresenter();
        presenter.attach(new RegisterModelImpl(), new RegisterView() {
            public String getPhone() {
                return phone;
            }

            public String getVerifyCode() {
                return code;
            }
        });
        Messages messages = Messages.listen();
        presenter.request();
        assertEquals("手机号码不可为空!", ShadowToast.getTextOfLatestToast());

        phone = "13700000002";
        presenter.request();
        TestServer.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        code = TestServer.code(phone);
        presenter.verify();
        TestServer.await(() -> messages.got.contains("register_verify_check_success"));
        assertEquals(phone, messages.bundles.get(0).getString("USERNAME"));
        assertEquals(code, messages.bundles.get(0).getString("VERIFY_CODE"));
    }
}
