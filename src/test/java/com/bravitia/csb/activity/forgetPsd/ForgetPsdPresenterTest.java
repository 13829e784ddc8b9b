package com.bravitia.csb.activity.forgetPsd;

import com.bravitia.csb.Messages;
import com.bravitia.csb.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ForgetPsdPresenterTest {
    private final String phone = "13700000003";
    private String code = "";

    @Test
    public void sendsACodeOnlyToARegisteredPhone() {
        ForgetPsdPresenter presenter = new ForgetPsdPresenter();
        presenter.attach(new ForgetPsdModelImpl(), new ForgetPsdView() {
            public String getPhone() {
                return phone;
            }

            public String getVerifyCode() {
                return code;
            }
        });
        Messages messages = Messages.listen();
        presenter.request();
        TestServer.await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

        TestServer.register(phone, "secret1");
        presenter.request();
        TestServer.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        presenter.verify();
        assertEquals("验证码不可为空!", ShadowToast.getTextOfLatestToast());
        code = TestServer.code(phone);
        presenter.verify();
        TestServer.await(() -> messages.got.contains("reset_verify_check_success"));
        assertEquals(code, messages.bundles.get(0).getString("VERIFY_CODE"));
    }
}
