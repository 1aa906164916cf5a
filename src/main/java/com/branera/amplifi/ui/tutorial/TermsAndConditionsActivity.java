package com.branera.amplifi.ui.tutorial;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.branera.amplifi.MainApplication;
import com.branera.amplifi.R;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.ui.login.LoginActivity;
import com.branera.amplifi.ui.settings.TermsAndConditionsFragment;

/**
 * Consent screen before login. Once accepted, every later start forwards straight to
 * LoginActivity.
 */
public class TermsAndConditionsActivity extends FragmentActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!MainApplication.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The tutorial-seen flag doubles as consent: only Accept sets it, and it also makes
        // TutorialActivity skip itself.
        if (AccountManager.wasTutorialSeen(this)) {
            openLoginActivityAndFinishCurrent();
        } else {

            setContentView(R.layout.terms_and_conditions_consent_fragment);
            Button btn_accept = (Button)findViewById(R.id.btn_accept);
            Button btn_reject = (Button)findViewById(R.id.btn_reject);

            btn_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountManager.setTutorialSeen(TermsAndConditionsActivity.this, true);
                    openLoginActivityAndFinishCurrent();
                }
            });

            btn_reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rejecting leaves the flag unset, so the tutorial and consent appear again on
                    // the next launch.
                    finish();
                }
            });

            if (savedInstanceState == null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                TermsAndConditionsFragment fragment = TermsAndConditionsFragment.newInstance(false);
                fragmentTransaction.add(R.id.terms_view, fragment);
                fragmentTransaction.commit();
            }
        }
    }

    private void openLoginActivityAndFinishCurrent() {
        Intent intent = new Intent(TermsAndConditionsActivity.this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so Back from login does not return to it.
        finish();
    }
}
