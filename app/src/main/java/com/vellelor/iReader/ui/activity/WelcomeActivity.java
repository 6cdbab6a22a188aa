package com.vellelor.iReader.ui.activity;

import android.app.Activity;

public class WelcomeActivity extends Activity {
}
