/*
 * Helpers for screens whose layout holds a toolbar, a title TextView and a back ImageButton. Each
 * helper looks its view up by id, so call it only after setContentView; before that, findViewById
 * gives null and the call throws.
 */
package com.example.achc.achcapp.Activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.achc.achcapp.R;

/**
 * Base of the screens with a toolbar: the layout's Toolbar (R.id.toolbar) becomes the action bar,
 * with its title shown in R.id.toolbarTitle and its back button R.id.back.
 */
public class BaseActivity extends AppCompatActivity {

    protected void initial() {
    }

    protected void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Hides the action bar's own title so that only the text set through setToolbarTitle
        // shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    protected void setToolbarTitle(String title) {
        ((TextView) findViewById(R.id.toolbarTitle)).setText(title);
    }

    protected void setToolbarNavIcon(int resId) {
        ((ImageButton) findViewById(R.id.back)).setImageResource(resId);
    }
}
