/*
 * Builds the login screen in code as a single button, with no layout file. Clicking it starts the
 * registration screen and leaves this screen open behind it.
 */
package com.example.achc.achcapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.example.achc.achcapp.R;

/**
 * Login page; its one control opens the registration screen.
 */
public class loginPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button register = new Button(this);
        register.setText(R.string.lp_register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(loginPageActivity.this, CreateActivity.class));
            }
        });
        // The button becomes the whole content view, so it is the only child of
        // android.R.id.content, which is how the test finds it.
        setContentView(register);
    }
}
