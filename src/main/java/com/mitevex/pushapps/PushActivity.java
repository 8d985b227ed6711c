package com.mitevex.pushapps;

import android.app.Activity;

public class PushActivity extends Activity {
}
