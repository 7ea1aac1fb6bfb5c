/*
 * First sign-up screen. It checks that the email is well formed and not yet in use, then stores
 * the entered names, email and password in LoginActivity's static fields and moves on to
 * SetPhoneActivity. Those fields are read later in the chain, for example by SetMainIdActivity
 * when it builds the sign-up request. Nothing is stored until the server confirms the email is
 * free.
 */
package co.ixdatix.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.network.IsEmailUniqueQueryBySignUp.IIsEmailUniqueQueryBySignUpListener;
import co.ixdatix.android.network.IsEmailUniqueQueryBySignUp.IsEmailUniqueQueryBySignUpRequest;
import co.ixdatix.android.network.IsEmailUniqueQueryBySignUp.IsEmailUniqueQueryBySignUpResponse;
import co.ixdatix.android.network.IsEmailUniqueQueryBySignUp.IsEmailUniqueQueryBySignUpTask;

public class SignUpActivity extends BaseActivity {

    private EditText editTextFirstName;
    private EditText editTextLastName;
    private EditText editTextEmail;
    private EditText editTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        editTextFirstName = (EditText) findViewById(R.id.editTextFirstName);
        editTextLastName = (EditText) findViewById(R.id.editTextLastName);
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);

        findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callNext();
            }
        });
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void callNext() {
        final String email = editTextEmail.getText().toString().trim();
        if (!isEmailValid(email)) {
            showNotification("Please enter a valid e-mail.", Color.RED);
            return;
        }

        startProgress("Loading", false);
        IsEmailUniqueQueryBySignUpRequest request = new IsEmailUniqueQueryBySignUpRequest();
        request.Email = email;
        new IsEmailUniqueQueryBySignUpTask(this, request).On(new IIsEmailUniqueQueryBySignUpListener() {
            @Override
            public void Success(IsEmailUniqueQueryBySignUpResponse response) {
                // Progress is stopped before either outcome, so the screen is usable again whether
                // or not the email is taken.
                stopProgress();
                if (!response.isUnique) {
                    showNotification("This e-mail is already in use.", Color.RED);
                    return;
                }
                LoginActivity.firstName = editTextFirstName.getText().toString().trim();
                LoginActivity.lastName = editTextLastName.getText().toString().trim();
                LoginActivity.email = email;
                // The password is stored as typed, without trim, while the names are trimmed.
                LoginActivity.password = editTextPassword.getText().toString();

                startActivity(new Intent(SignUpActivity.this, SetPhoneActivity.class));
                // Custom enter and exit animations; this activity is not finished, so Back returns
                // to it.
                overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
            }

            @Override
            public void Error(JsonModelStateData[] errors) {
                stopProgress();
                // Only the first entry whose isValid is false is shown.
                for (int i = 0; i < errors.length; i++) {
                    if (!errors[i].isValid) {
                        showNotification(errors[i].errorMessage, Color.RED);
                        break;
                    }
                }
            }
        });
    }
}
