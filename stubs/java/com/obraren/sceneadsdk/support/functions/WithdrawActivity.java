// Replacement of the maker's SDK (not served): plain stand-in for the SDK's withdraw
// screen; it shows whose cash-out it is, as cash-out itself is not rebuilt.
package com.obraren.sceneadsdk.support.functions;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class WithdrawActivity extends Activity {
    public static final String EXTRA_USER_ID = "userId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Withdraw\nuser " + getIntent().getStringExtra(EXTRA_USER_ID));
        text.setTextColor(0xFF000000);
        text.setBackgroundColor(0xFFFFFFFF);
        setContentView(text);
    }
}
