package com.hpplay.link;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.happly.link.R;

/**
 * The cast help page opened from the window's help button when no device was found.
 */
public class HpplayCusreActivty extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hpplay_cusre_layout);
        findViewById(R.id.hpplay_back_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
