package com.example.achc.achcapp.Activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Home page, opened by the splash screen for a saved login.
 */
public class HomeActivity extends AppCompatActivity {
}
