package com.lorredex.breezy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorredex.breezy.api.RestClient;
import com.lorredex.breezy.models.AuthenticatedUser;
import com.lorredex.breezy.models.requests.Signin;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.GsonInstance;
import com.lorredex.breezy.utils.RestResponseUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Signs in by email and password, or with LinkedIn through WebAuthActivity; the "email" extra
 * fills in the email.
 */
public class LoginActivity extends BaseActivity {
    private static final int REQUEST_LINKEDIN = 1;

    private EditText emailText;
    private EditText passwordText;
    private TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailText = (EditText) findViewById(R.id.email);
        passwordText = (EditText) findViewById(R.id.password);
        messageText = (TextView) findViewById(R.id.login_message);

        String email = getIntent().getStringExtra("email");
        if (email != null) {
            emailText.setText(email);
        }

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signin();
            }
        });
        findViewById(R.id.linkedin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, WebAuthActivity.class), REQUEST_LINKEDIN);
            }
        });
    }

    private void signin() {
        messageText.setVisibility(View.GONE);
        Signin request = new Signin(emailText.getText().toString().trim(), passwordText.getText().toString(),
                UserManager.getGcmRegistrationToken());
        RestClient.getInstance(this).getApi().signin(request, new Callback<AuthenticatedUser>() {
            @Override
            public void success(AuthenticatedUser user, Response response) {
                finishSignin(user);
            }

            @Override
            public void failure(RetrofitError error) {
                if (RestResponseUtils.isNetworkError(error)) {
                    showMessage(getString(R.string.error_no_internet));
                } else if (RestResponseUtils.getStatusCode(error) == 401) {
                    showMessage(getString(R.string.error_sign_in));
                } else {
                    showMessage(getString(R.string.error_server));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_LINKEDIN) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            finishSignin(GsonInstance.get().fromJson(data.getStringExtra("successJSONString"), AuthenticatedUser.class));
        } else {
            showMessage(getString(R.string.error_linkedin_cancelled));
        }
    }

    /**
     * Hands the answer to UserManager; the companies are saved so that the next launch goes to
     * the main screen.
     */
    private void finishSignin(AuthenticatedUser user) {
        switch (UserManager.signin(this, user)) {
            case SUCCESS:
                UserManager.saveCompanies(this);
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case MOBILE_RESTRICTED:
                startActivity(new Intent(this, UpgradeActivity.class));
                break;
            case VALID_AUTH_RESTRICTED:
                showMessage(getString(R.string.error_auth_restricted));
                break;
            default:
                showMessage(getString(R.string.error_sign_in_failed));
        }
    }

    private void showMessage(String message) {
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
    }
}
