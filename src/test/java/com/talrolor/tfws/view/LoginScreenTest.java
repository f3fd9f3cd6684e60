/*
 * Opens the launcher login screen and checks that pressing login with an empty account, and then
 * with an account but no password, shows the toast for each missing field.
 */
package com.talrolor.tfws.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.talrolor.tfws.AppTestCase;
import com.talrolor.tfws.R;

public class LoginScreenTest extends AppTestCase {

	@Test
	public void launcherOpensLoginAndChecksTheFieldsBeforeLoggingIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.findViewById(R.id.btn_al_login_login).isShown());

		login.findViewById(R.id.btn_al_login_login).performClick();
		// Toasts are compared with the string resources, and the account check is reached before
		// the password check.
		assertEquals(login.getString(R.string.login_toast_accountnull), ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.atv_al_login_account)).setText("s1");
		login.findViewById(R.id.btn_al_login_login).performClick();
		assertEquals(login.getString(R.string.login_toast_passwordnull), ShadowToast.getTextOfLatestToast());
	}
}
