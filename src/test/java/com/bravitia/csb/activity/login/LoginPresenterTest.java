package com.bravitia.csb.activity.login;

import com.bravitia.csb.Messages;
import com.bravitia.csb.TestServer;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {
    private String password;
    private boolean animating;

    @Test
    public void logsInAndKeepsTheSessionTheMembersAndTheirAlarms() {
        String phone = "13700000001";
        String token = TestServer.register(phone, "secret1").get("token").getAsString();
        TestServer.call("/App/v1_0/User/editMember", token, TestServer.form("member_id", "0", "member_name", "Ann"));
        DbManagers.getInstance().deleteTable(Login.DataBean.UserInfoBean.UserMembersBean.class);
        LoginPresenter presenter = new LoginPresenter();
        presenter.attach(new LoginModelImpl(), new LoginView() {
            public String getPhone() {
                return phone;
            }

            public String getPassword() {
                return password;
            }

            public void startAnim() {
                animating = true;
            }

            public void endAnim() {
                animating = false;
            }
        });
        Messages messages = Messages.listen();

        password = "secret2";
        presenter.login();
        assertTrue(animating);
        TestServer.await(() -> !animating);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(PreferencesUtils.getString("token"));

        password = "secret1";
        presenter.login();
        TestServer.await(() -> messages.got.contains("login_success"));
        assertNotEquals(token, PreferencesUtils.getString("token"));
        assertEquals(phone, PreferencesUtils.getString("user_mobile"));
        // the account id is kept where the fragments read it
        assertTrue(PreferencesUtils.getLong("accountId") > 0);
        List<Login.DataBean.UserInfoBean.UserMembersBean> members = DbManagers.getInstance().queryMembers();
        assertEquals("Ann", members.get(0).getMember_name());
        // no alarms on the server nor here: the member gets the four defaults
        long id = members.get(0).getMember_id();
        TestServer.await(() -> DbManagers.getInstance().queryAlarms(id).size() == 4);
    }
}
