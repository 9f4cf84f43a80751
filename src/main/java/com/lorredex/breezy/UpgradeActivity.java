/*
 * Shows the upgrade screen from its layout and does nothing else.
 */
package com.lorredex.breezy;

import android.os.Bundle;

public class UpgradeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
    }
}
