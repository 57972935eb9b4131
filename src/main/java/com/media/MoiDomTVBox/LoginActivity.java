/*
 * Applies the app theme, starts LoginImplActivity with the single-top flag so an instance already
 * on top is reused, then finishes so this screen leaves the back stack.
 */
package com.media.MoiDomTVBox;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.login.LoginImplActivity;

public class LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        Intent i = new Intent(this, LoginImplActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }
}
