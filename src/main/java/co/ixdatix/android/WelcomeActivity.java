/*
 * Shows nothing itself: it starts SignUpActivity and finishes, so Back from sign-up leaves instead
 * of returning here.
 */
package co.ixdatix.android;

import android.content.Intent;
import android.os.Bundle;

public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SignUpActivity.class));
        finish();
    }
}
