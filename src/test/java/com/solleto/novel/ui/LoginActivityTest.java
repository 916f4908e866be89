/*
 * Checks the login screen's empty-field validation in the order the fields are tested. With both
 * fields empty, the mail message shows. With only the mail filled, the password message replaces
 * it. With both filled, the error view is hidden. Every click updates the same error TextView, so
 * each assertion reads what the latest click set.
 */
package com.solleto.novel.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solleto.novel.R;
import com.solleto.novel.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public TestSupport support = new TestSupport();

    @Test
    public void emptyFieldIsRefusedWithItsMessage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView error = activity.findViewById(R.id.error_msg);

        activity.findViewById(R.id.login).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("メールアドレスを入力してください", error.getText().toString());

        ((EditText) activity.findViewById(R.id.input_mail)).setText("reader@example.com");
        activity.findViewById(R.id.login).performClick();
        assertEquals("パスワードを入力してください", error.getText().toString());

        ((EditText) activity.findViewById(R.id.input_pw_login)).setText("secret");
        activity.findViewById(R.id.login).performClick();
        // GONE rather than INVISIBLE, so the hidden error no longer takes up layout space.
        assertEquals(View.GONE, error.getVisibility());
    }
}
