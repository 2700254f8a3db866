/*
 * Shows a splash screen for two seconds and then routes to either the home screen or the login
 * page. At start it fires a version query, and its parseObject fills the update fields in F when
 * the server answers with code 1. It also copies saved account data into F's static fields and
 * voids a login whose last time is more than seven days old. A valid login writes a new
 * lastlogintime as HomeActivity opens, so each launch inside the window extends it by another
 * seven days.
 */
package com.example.achc.achcapp.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.achc.achcapp.R;
import com.example.achc.achcapp.entity.GetServerVersion;
import com.example.achc.achcapp.utils.F;
import com.example.achc.achcapp.utils.HttpUtil;
import com.example.achc.achcapp.utils.SharedPfUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class FlashActivity extends AppCompatActivity {

    @BindView(R.id.ll_flash)
    LinearLayout llFlash;

    private  Handler handler;
    private DownloadBuilder builder;
    private String Phone;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        ButterKnife.bind(this);

        // The version request runs alongside the two-second delay, and nothing waits for it, so
        // the update fields in F may still be unset when the next screen opens.
        getUpdateInfo();

        F.clientVersion= getVersionCode(this);

        handler=new Handler();
        //获取保存的数据
        String islogin=SharedPfUtils.getPreferencesUtils("AccountInfo").getString(this,"isLogin");
        String username=SharedPfUtils.getPreferencesUtils("AccountInfo").getString(this,"username");
        String ou1=SharedPfUtils.getPreferencesUtils("AccountInfo").getString(this,"ou1");
        String ou2=SharedPfUtils.getPreferencesUtils("AccountInfo").getString(this,"ou2");
        String lastlogintime = SharedPfUtils.getPreferencesUtils("AccountInfo").getString(this, "lastlogintime");
        String token=SharedPfUtils.getPreferencesUtils("AccountInfo").getString(this,"token");
        F.token=token;
        F.ou1 = ou1;
        F.ou2=ou2;

        //判断7天免登陆是否失效
        if ( !lastlogintime.equals("")&&lastlogintime!=null) {
            // 7*24*60*60*1000 = 604800000 ms, which fits in an int and is added to a long. For
            // example, a saved time of 1000 expires once the clock passes 604801000.
            if (Long.parseLong(lastlogintime)+ 7 *24*60*60*1000<System.currentTimeMillis()) {
                // Expiry clears only the local flag and F.token; the stored isLogin and token
                // values are not changed here.
                islogin="false";
                F.token="";
            }
        }

        SharedPreferences sharedPreferences = getSharedPreferences("default", Context.MODE_PRIVATE);
        // The phone number comes from the separate "default" preferences file, not from
        // AccountInfo, and the Phone field is used when no mobile key is stored.
        String phone = sharedPreferences.getString("mobile", Phone);
        F.phone=phone;
        F.username=username;

        // islogin must hold exactly the string "true"; any other saved value leads to the login
        // page.
        if (islogin.equals("true")){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After the delay this records the current time as lastlogintime, sets
                        // F.level to 1, opens HomeActivity and finishes the splash.
                        SharedPfUtils.getPreferencesUtils("AccountInfo").putString(FlashActivity.this, "lastlogintime", String.valueOf(System.currentTimeMillis()));
                        F.level = 1;
                        Intent i = new Intent(FlashActivity.this, HomeActivity.class);
                        FlashActivity.this.startActivity(i);
                        FlashActivity.this.finish();
                    }
                },2000);
        }else{
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(FlashActivity.this, loginPageActivity.class);
                        FlashActivity.this.startActivity(i);
                        FlashActivity.this.finish();
                    }
                }, 2000);//2秒后跳转至登录页面
        }


    }

    /* 获取升级信息 */
    public void getUpdateInfo() {

        // No parameters are added, so getRequestUrl receives an empty map.
        Map<String, Object> params = new HashMap<>();
        final RequestQueue queue = Volley.newRequestQueue(getApplicationContext());

        String url = HttpUtil.getRequestUrl("https://app-server.example:50000/AppServer/notes/QueryVersion", params);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                queue.stop();
                parseObject(s);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed version query only stops the queue; the splash still moves on when its
                // timer fires.
                queue.stop();
            }
        });
        queue.add(request);
    }

    private void parseObject(String message) {
        Gson gson = new Gson();
        GetServerVersion versionInfo = gson.fromJson(message, GetServerVersion.class);
        // Only a non-null reply with code 1 updates F; otherwise the update fields keep whatever
        // they held before.
        if (versionInfo != null && versionInfo.getCode() == 1) {
            F.serverVersion = versionInfo.getVersion().getV_number();
            F.updateAppapkUrl = versionInfo.getVersion().getV_address();
            F.updateAppContent = versionInfo.getVersion().getV_meno();
        }
    }

    /**
     * Returns the integer versionCode of this package.
     */
    private Integer getVersionCode(Context ctx) {
        PackageManager manager = ctx.getPackageManager();
        PackageInfo info = null;
        try {
            // Flag 0 requests only the basic package info, which already includes versionCode.
            info = manager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionCode;
    }
}
