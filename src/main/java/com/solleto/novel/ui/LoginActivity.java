/*
 * A login screen with three forms: login, registration and password reminder. Each form's button
 * checks that its fields are filled in. Every handler looks up its inputs at click time and writes
 * a Japanese message into the shared error_msg view when a field is empty. When both fields are
 * present, the handler clears and hides that view again.
 */
package com.solleto.novel.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solleto.novel.R;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.StringUtil;

public class LoginActivity extends Activity {

	SharedPreferences pref;

	/**
	 * Invalidates the mail input block and the forgot-password block so both are redrawn. Both
	 * must exist in activity_login; otherwise findViewById returns null and this call throws.
	 */
	public void initUI() {

		LinearLayout layout_input = (LinearLayout)findViewById(R.id.layout_mail_input);

        LinearLayout layout_forgot = (LinearLayout)findViewById(R.id.layout_forget_pw);

		layout_input.invalidate();
		layout_forgot.invalidate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        pref = PreferenceUtils.getPreferences(this);
		// The content view must be set before initUI and the findViewById calls below, which would
		// otherwise find nothing.
		setContentView(R.layout.activity_login);

		setTitle("ユーザ登録");

		initUI();

		Button mButton = findViewById(R.id.login);

		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Button b = (Button) view;

				// The fields are looked up on every click, so the text current at that moment is
				// the one checked.
				EditText mailInput = findViewById(R.id.input_mail);
				EditText passwordInput = findViewById(R.id.input_pw_login);

				String mail = mailInput.getText().toString();
				String password = passwordInput.getText().toString();

				TextView errorMessage = findViewById(R.id.error_msg);

				// The mail field is checked first, so when both fields are empty only the mail
				// message is shown.
				if (StringUtil.isEmpty(mail)) {
					errorMessage.setText("メールアドレスを入力してください");
					errorMessage.setVisibility(View.VISIBLE);
					return;
				}

				if (StringUtil.isEmpty(password)) {
					errorMessage.setText("パスワードを入力してください");
					errorMessage.setVisibility(View.VISIBLE);
					return;
				}

				// Passing both checks clears and hides any message left over from an earlier
				// failed attempt.
				errorMessage.setText(null);
				errorMessage.setVisibility(View.GONE);

			}
		});


        mButton = findViewById(R.id.btn_signin);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button b = (Button) view;

                // Registration reads its own mail and password fields but reports into the same
                // error_msg view as login.
                EditText mailInput = findViewById(R.id.input_mail_register);
                EditText inputPwReg = findViewById(R.id.input_pw_register);


                String mail = mailInput.getText().toString();
                String password = inputPwReg.getText().toString();

                TextView errorMessage = findViewById(R.id.error_msg);

                if (StringUtil.isEmpty(mail)) {
                    errorMessage.setText("メールアドレスを入力してください");
                    errorMessage.setVisibility(View.VISIBLE);
                    return;
                }

                if (StringUtil.isEmpty(password)) {
                    errorMessage.setText("パスワードを入力してください");
                    errorMessage.setVisibility(View.VISIBLE);
                    return;
                }

                errorMessage.setText(null);
                errorMessage.setVisibility(View.GONE);
            }
        });



        mButton = findViewById(R.id.back_to_login);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button b = (Button) view;
            }
        });

        mButton = findViewById(R.id.request_pw);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button b = (Button) view;

                TextView errorMessage = findViewById(R.id.error_msg);

                EditText mailInput2 = findViewById(R.id.input_mail_forget);
                String mail2 = mailInput2.getText().toString();

                // Only the mail field is checked here. Unlike the other forms, nothing hides the
                // message once an address is entered.
                if (StringUtil.isEmpty(mail2)) {
                    errorMessage.setText("メールアドレスを入力してください");
                    errorMessage.setVisibility(View.VISIBLE);
                }
            }
        });
	}

	/**
	 * The toast is anchored to the top edge of the screen instead of the default bottom position.
	 */
	public void toast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
	}

}
