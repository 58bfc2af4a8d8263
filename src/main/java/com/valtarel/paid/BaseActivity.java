package com.valtarel.paid;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.valtarel.util.LocaleHelper;

/**
 * Base of the app's screens: applies the language chosen in the settings
 * (LocaleHelper, pref "Locale.Helper.Selected.Language").
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
