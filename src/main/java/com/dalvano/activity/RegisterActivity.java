package com.dalvano.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dalvano.R;
import com.dalvano.fragment.RegisterFragment;

/**
 * Hosts the sign-in flow. RegisterFragment and the screens it moves to (basic info, portrait crop)
 * all live in R.id.layout_fragment.
 */
public class RegisterActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // A recreated activity already has its fragments restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_fragment, new RegisterFragment()).commit();
        }
    }
}
