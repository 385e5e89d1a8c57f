/*
 * Lets a logged-in user associate an account by typing a user name and password, which are posted
 * with the login user's id to the BINDING endpoint. A tap on the right title text first runs
 * getParameters, which trims both inputs and stores them in mUser and mPassword; only if both are
 * filled does submitBinding send those fields. A reply with success "true" and bundling "1" saves
 * the flag to shared preferences and LoginBean, copies lock to LoginBean and MyApplication.sLOCAL,
 * and replaces this screen with MainActivity. Every other reply keeps this screen open and at most
 * shows a toast.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MainActivity;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.bean.LoginBean;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BindlerActivity extends Activity implements View.OnClickListener {
    private RelativeLayout mRlTitleBarLeft;
    private RelativeLayout mRlTitleBarCenter;
    private RelativeLayout mRlTitleBarRight;
    private TextView mTvTitleCenter;
    private TextView mTvTitleRight;
    private ImageView mIvTitleLeft;
    private ImageView mIvTitleRight;
    private EditText mEdOrgUser;
    private EditText mEdOrgPsw;
    private String mUser;
    private String mPassword;
    public static final String TAG = "BaseInformation";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        AgentApp.getInstance().addActivity(this);
        // initViews must follow setContentView, since every lookup in it reads the activity_bind
        // layout; initDatas runs after it and does nothing.
        initViews();
        initDatas();
    }

    private void initDatas() {
    }

    private void initViews() {
        mTvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        mTvTitleCenter.setText("康复信息关联");
        mTvTitleRight = (TextView) findViewById(R.id.TV_title_right);
        // The right title text serves as the submit control, and its taps reach onClick under the
        // id TV_title_right.
        mTvTitleRight.setText("关联");
        mTvTitleRight.setVisibility(View.VISIBLE);
        mTvTitleRight.setOnClickListener(this);

        mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mIvTitleLeft.setImageResource(R.drawable.back);
        // The back arrow only closes this screen, whereas tvCancel, handled in onClick, also opens
        // MainActivity.
        mIvTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIvTitleRight = (ImageView) findViewById(R.id.iv_title_right);
        mIvTitleRight.setVisibility(View.GONE);

        mEdOrgUser = (EditText)findViewById(R.id.et_user);
        mEdOrgPsw = (EditText)findViewById(R.id.et_password);

        findViewById(R.id.tvCancel).setOnClickListener(this);


    }

    //获取输入的参数
    private boolean getParameters() {
        // Both inputs are trimmed and kept in the fields for submitBinding to send. The method
        // returns true only when neither is empty, so an input of only spaces trims to "" and
        // fails the check.
        mUser = mEdOrgUser.getText().toString().trim();
        mPassword = mEdOrgPsw.getText().toString().trim();
        if (!mUser.equals("") && mUser.length() > 0 && !mPassword.equals("") && mPassword.length() > 0) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TV_title_right:
                if (getParameters()) {
                    submitBinding();
                }else {
                    // A failed check sends nothing and leaves the typed text in place.
                    Toast.makeText(BindlerActivity.this,"输入不完整",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvCancel:
                // finish() only marks this activity to close, so the startActivity after it still
                // runs from this context.
                finish();
                startActivity(new Intent(this, MainActivity.class));
                break;
        }
    }

    private void submitBinding() {
        // Both callbacks cancel this dialog before doing anything else, so it closes on every
        // reply and on every network failure.
        ProgressUtils.showProgressDialog(BindlerActivity.this, "正在加载中...");
        List<HttpParameter> parameters = new ArrayList<HttpParameter>();
        LoginBean.getInstance();
        // The typed user name travels under the key "mobel", next to the logged-in user's id and
        // the typed password.
        parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
        parameters.add(new HttpParameter("mobel",mUser));
        parameters.add(new HttpParameter("password",mPassword));
        HttpUtil.init("YOUR_SIGN_KEY");
        HttpUtil.request(this, ConfigString.BINDING, parameters, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String responseDataJson) {
                Log.i("--TAG--"+TAG,responseDataJson);
                try {
                    ProgressUtils.cancelProgressDialog();
                    JSONObject json = new JSONObject(responseDataJson);
                    // When success is not "true" nothing happens: no toast, no navigation, and the
                    // screen stays open.
                    if (json.getString("success").equalsIgnoreCase("true")) {
                        if (json.getString("bundling").equalsIgnoreCase("1")) {
                            // commit() writes synchronously, so the bundling value is stored
                            // before MainActivity starts.
                            SharedPreferences.Editor editor = SharedPreferencesUtil.getWrite(BindlerActivity.this);
                            editor.putString("bundling",json.getString("bundling"));
                            editor.commit();
                            Log.i("--TAG--"+TAG,"关联成功");
                            Toast.makeText(BindlerActivity.this, "关联成功",Toast.LENGTH_SHORT).show();
                            LoginBean loginBean = LoginBean.getInstance();
                            loginBean.setmBundling(json.getString("bundling"));
                            // The same lock string goes to both the static MyApplication.sLOCAL
                            // and LoginBean.
                            MyApplication.sLOCAL = json.getString("lock");
                            loginBean.setmLock(json.getString("lock"));
                            startActivity(new Intent(BindlerActivity.this, MainActivity.class));
                            finish();
                        }else {
                            // bundlingInfo is read as text and parsed into its own object. Its
                            // notice is shown only when ok is "0"; any other ok value shows
                            // nothing.
                            JSONObject jsonObject = new JSONObject(json.getString("bundlingInfo"));
                            if (jsonObject.getString("ok").equalsIgnoreCase("0")) {
                                Toast.makeText(BindlerActivity.this, jsonObject.getString("notice"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Reached for a malformed body or for any missing key, such as bundlingInfo on
                    // the unbound path. The dialog is already closed by this point.
                    e.printStackTrace();
                    Toast.makeText(BindlerActivity.this,"关联失败",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(HttpException exception, String message) {
                ProgressUtils.cancelProgressDialog();
                Toast.makeText(BindlerActivity.this,"关联失败,请检查网络",Toast.LENGTH_SHORT).show();

            }
        });
    }
}
