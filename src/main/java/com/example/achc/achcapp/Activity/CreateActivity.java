/*
 * Runs the account registration screen, where the user enters a phone number, a verification code,
 * a password twice and a job number. One MyOnClickListener handles all three buttons. The code
 * button posts the phone number, and parseCodeReply starts a 60-second lockout on success. The
 * register button checks the form, posts all four values and lets parseObject open the login page
 * on success. Each request gets its own Volley queue, which both callbacks stop, so every queue
 * serves a single request.
 */
package com.example.achc.achcapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.achc.achcapp.R;
import com.example.achc.achcapp.entity.CreateCountEntity;
import com.example.achc.achcapp.utils.HttpUtil;

import com.example.achc.achcapp.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class CreateActivity extends BaseActivity {
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_npwd)
    EditText etNpwd;
    @BindView(R.id.et_rnpwd)
    EditText etRnpwd;
    @BindView(R.id.et_username)
    EditText etUsername;
    @BindView(R.id.et_yzm)
    EditText etYzm;
    @BindView(R.id.et_getyam)
    Button etGetyam;
    @BindView(R.id.et_rigster)
    Button etRigster;


    @BindView(R.id.toolbarTitle)
    TextView toolbarTitle;
    @BindView(R.id.toolbarRightFrame)
    FrameLayout toolbarRightFrame;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.back)
    ImageButton back;
    @BindView(R.id.view)
    View view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);

        // Binding must run before initial() and the listener setup, because both use the injected
        // views and would meet null fields if called earlier.
        ButterKnife.bind(this);
        initial();
        // The same listener class serves every button; on each click it reads all the inputs first
        // and then switches on the view id.
        etGetyam.setOnClickListener(new MyOnClickListener());
        etRigster.setOnClickListener(new MyOnClickListener());
        back.setOnClickListener(new MyOnClickListener());
    }

    @Override
    protected void initial() {
        super.initial();
        // Sets up the shared toolbar from BaseActivity first, then gives it this screen's title
        // and a back icon.
        initToolbar();
        setToolbarTitle(getString(R.string.toolbartitle_3));
        setToolbarNavIcon(R.mipmap.back100);
    }


    /*
     * 解析注册信息
     */
    private void parseObject(String message) {
        Gson gson = new Gson();
        // A code of 1 means success. The server message is shown for Toast.LENGTH_LONG,
        // then the login page opens and this screen finishes. Any other code only shows the
        // message and keeps the form.
        CreateCountEntity countEntity = gson.fromJson(message, CreateCountEntity.class);
        if (countEntity.getCode() == 1) {
            Toast.makeText(getApplication(), countEntity.getMsg(), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, loginPageActivity.class);
            startActivity(intent);
            this.finish();
        } else {
            ToastUtil.show(this, countEntity.getMsg());
        }
    }


    /*
     * 解析获取验证码的返回信息
     */
    private void parseCodeReply(String message) {
        Gson gson = new Gson();
        CreateCountEntity countEntity = gson.fromJson(message, CreateCountEntity.class);
        // Uses the same success rule as parseObject: only code 1 counts, and any other code just
        // shows the server message and starts no countdown.
        if (countEntity.getCode() == 1) {
            Toast.makeText(getApplication(), countEntity.getMsg(), Toast.LENGTH_LONG).show();
            //倒计时
            new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long l) {
                    etGetyam.setEnabled(false);
                    etGetyam.setText(l / 1000 + "s");
                }

                @Override
                public void onFinish() {

                    etGetyam.setEnabled(true);
                    etGetyam.setText(getString(R.string.ct_warning4));

                }
            }.start();
        } else {
            ToastUtil.show(this, countEntity.getMsg());
        }
    }


    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // All four inputs are trimmed, so a field holding only spaces counts as empty in the
            // checks below.
            String tel = etPhone.getText().toString().trim();
            String pwd = etNpwd.getText().toString().trim();
            String yzm = etYzm.getText().toString().trim();
            String jobNumber = etUsername.getText().toString().trim();

            switch (view.getId()) {
                case R.id.et_getyam://获取验证码
                    if (TextUtils.isEmpty(tel)) {
                        ToastUtil.show(CreateActivity.this, getString(R.string.ct_warning1));
                        break;
                    }

                    // Only the length is checked, so any 11-character string passes, whether or
                    // not it is all digits.
                    if (tel.length() != 11) {
                        ToastUtil.show(CreateActivity.this, getString(R.string.ct_warning2));
                        break;
                    }

                    Map<String, Object> params01 = new HashMap<>();
                    params01.put("mobile", tel);
                    // The queue is final so that both callbacks can stop it once this one request
                    // completes.
                    final RequestQueue queue = Volley.newRequestQueue(CreateActivity.this);
                    // The parameters go to HttpUtil.getRequestUrl, and the StringRequest receives
                    // only the resulting URL with no body parameters of its own.
                    String url01 = HttpUtil.getRequestUrl("https://app-server.example:50000/AppServer/notes/verifyRegistCode", params01);
                    StringRequest request01 = new StringRequest(Request.Method.POST, url01, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            queue.stop();
                            parseCodeReply(s);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            queue.stop();
                            // A network or server error shows a generic warning, and the code
                            // button stays enabled because the lockout starts only on a successful
                            // reply.
                            ToastUtil.show(CreateActivity.this, getString(R.string.ty_warning1));
                        }
                    });
                    queue.add(request01);
                    break;
                case R.id.et_rigster://注册
                    Map<String, Object> params = new HashMap<>();
                    params.put("mobile", tel);
                    params.put("password", pwd);
                    params.put("code", yzm);
                    params.put("jobnumber", jobNumber);
                    // The map is built first, but nothing is sent unless all four values are
                    // non-empty and the password is repeated exactly.
                    if (TextUtils.isEmpty(tel) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(yzm) || TextUtils.isEmpty(jobNumber)) {
                        ToastUtil.show(CreateActivity.this, getString(R.string.ct_warning3));
                        break;
                    }
                    // The repeat field is read only here and is trimmed the same way, so leading
                    // or trailing spaces in either box do not cause a mismatch.
                    if (!pwd.equals(etRnpwd.getText().toString().trim())) {
                        ToastUtil.show(CreateActivity.this, getString(R.string.ct_warning5));
                        break;
                    }

                    // This queue is built from the application context, while the code request
                    // builds its queue from the activity.
                    final RequestQueue queue1 = Volley.newRequestQueue(getApplicationContext());
                    String url = HttpUtil.getRequestUrl("https://app-server.example:50000/AppServer/notes/NotNotesTellNo", params);
                    StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            queue1.stop();
                            parseObject(response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            queue1.stop();
                            ToastUtil.show(CreateActivity.this, getString(R.string.ty_warning1));
                        }
                    });
                    queue1.add(request);
                    break;
                case R.id.back://返回登录界面

                    // Opens the login page without finishing this activity, unlike the success
                    // path in parseObject.
                    Intent intent = new Intent(CreateActivity.this, loginPageActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

}
