package com.bravitia.csb.activity.resetpsd;

import com.bravitia.csb.Messages;
import com.bravitia.csb.TestServer;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.bravitia.csb.TestServer.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The last step of registering and of resetting a forgotten password.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPsdPresenterTest {
    private String phone, code, password, repeat;
    private final ResetPsdPresenter presenter = new ResetPsdPresenter();

    @Before
    public void attach() {
        presenter.attach(new ResetModelImpl(), new ResetPsdView() {
            public String getPhone() {
                return phone;
            }

            public String getVerifyCode() {
                return code;
            }

            public String getOriginalPsd() {
                return password;
            }

            public String getRepetPsd() {
                return repeat;
            }

            public void startAnim() {
            }

            public void endAnim() {
            }
        });
    }

    private String sendCode(String type) {
        TestServer.call("/App/v1_0/User/sendValidCode", null, form("mobile", phone, "type", type));
        return TestServer.code(phone);
    }

    private static int login(String phone, String password) {
        return TestServer.call("/App/v1_0/User/Login", null, form("mobile", phone, "password", password))
                .get("errcode").getAsInt();
    }

    @Test
    public void registersAndLogsTheNewUserIn() {
        phone = "13700000004";
        code = sendCode("1");
        password = "secret1";
        repeat = "secret2";
        Messages messages = Messages.listen();
        DbManagers.getInstance().deleteTable(Login.DataBean.UserInfoBean.class);
        presenter.register();
        assertEquals("密码输入不一致!", ShadowToast.getTextOfLatestToast());

        repeat = "secret1";
        presenter.register();
        TestServer.await(() -> messages.got.contains("register_success"));
        assertEquals(phone, DbManagers.getInstance().queryUserInfo().get(0).getUser_mobile());
        assertEquals(phone, PreferencesUtils.getString("user_mobile"));
        assertEquals(0, login(phone, "secret1"));
    }

    @Test
    public void resetsAForgottenPassword() {
        phone = "13700000005";
        TestServer.register(phone, "secret1");
        code = "0000".equals(sendCode("2")) ? "0001" : "0000";
        password = repeat = "newpass1";
        Messages messages = Messages.listen();
        presenter.reset();
        TestServer.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        code = TestServer.code(phone);
        presenter.reset();
        TestServer.await(() -> messages.got.contains("reset_psd_success"));
        assertEquals(0, login(phone, "newpass1"));
        assertNotEquals(0, login(phone, "secret1"));
    }
}
