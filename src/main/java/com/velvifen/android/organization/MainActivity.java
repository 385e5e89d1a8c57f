/*
 * Hosts a bottom bar of four tabs that swap fragments into one content container, and connects the
 * signed-in user to the RongIM chat SDK. onCreate binds the views, attaches the click handlers,
 * shows the first tab and connects to RongIM with the stored token. It then asks RongIM for
 * private conversations and passes their partner ids to getData, whose server reply fills
 * infoList. getUserInfo searches infoList when RongIM needs a name and avatar. An unread-count
 * listener, registered after a short delay, keeps the title badge current, and clicking an image
 * message opens PhotoActivity.
 */
package com.velvifen.android.organization;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.bean.Info;
import com.velvifen.android.organization.fragment.CommUnityFragment1;
import com.velvifen.android.organization.fragment.FourFragment;
import com.velvifen.android.organization.fragment.OneFragment;
import com.velvifen.android.organization.fragment.TwoFragment;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.DoubleClickExitHelper;
import com.velvifen.android.organization.util.LocalStatus;
import com.velvifen.android.organization.util.SharedPreferencesUtil;
import com.velvifen.android.organization.util.ShowPointStatusCode;
import com.velvifen.android.organization.view.BindDialog;
import com.velvifen.android.organization.view.PhotoActivity;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the four tab containers and as RongIM's user-info provider;
 * both roles are registered in onCreate.
 */
public class MainActivity extends FragmentActivity implements
        View.OnClickListener, RongIM.UserInfoProvider {

    /**
     * Clickable tab containers; onClick dispatches on their view ids.
     */
    private LinearLayout frame_one, frame_two, frame_three, frame_four;
    /**
     * Tab icons: resetImg sets all four to their normal drawables and setSelect then sets one of
     * them to its highlighted drawable.
     */
    private ImageView iv_one, iv_two, iv_three, iv_four;
    private OneFragment mTab01;
    private TwoFragment mTab02;
    private CommUnityFragment1 mTab03;
    private FourFragment mTab04;
    /**
     * Unread badge for private chats, hidden at zero and updated by the listener in
     * registerUnreadCountListener.
     */
    private RelativeLayout rl_title_count;
    private TextView tv_title_count;

    /**
     * Lookup table for getUserInfo. It holds the signed-in user plus the chat partners returned by
     * getData. Entries are only ever appended, so one user can appear more than once, and the
     * lookup returns the first match.
     */
    private List<Info> infoList = new ArrayList<Info>();
    /**
     * 获取融云中用户id的集合
     */
    private List<String> idList;


    private static RelativeLayout mRe12;

    private static RelativeLayout mRe13;
    private static RelativeLayout mRe14;
    private static RelativeLayout mRe15;
    private static TextView mTvRe12;

    private static TextView mTvRe13;

    private static TextView mTvRe14;

    private static TextView mTvRe15;

    /**
     * Receives back-key events from onKeyDown and is built with this activity.
     */
    DoubleClickExitHelper doubleClick = new DoubleClickExitHelper(this);

    Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE,
            Conversation.ConversationType.DISCUSSION, Conversation.ConversationType.GROUP,
            Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PUBLIC_SERVICE,
            Conversation.ConversationType.APP_PUBLIC_SERVICE};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because window features
        // cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        AgentApp.getInstance().addActivity(MainActivity.this);
        // initView must run before initEvent and setSelect, since both dereference the fields it
        // assigns.
        initView();
        initEvent();

        setSelect(0);

        RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());

        // When no token is stored, the empty default is passed unchanged to connect.
        String token = SharedPreferencesUtil.getRead(this).getString("token", "");

        // The connect callbacks only log, plus a toast for a rejected token; nothing retries, and
        // the rest of onCreate runs without waiting for the result.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {
                Log.i("--------onTokenIncorrect--------------", "onTokenIncorrect");

                Toast.makeText(MainActivity.this, "onTokenIncorrect", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s) {
                Log.i("--------onSuccess--------------", s);
            }

            @Override
            public void onError(RongIMClient.ErrorCode connectionStatus) {
                Log.i("--------onError--------------", connectionStatus + "");
            }
        });



        SharedPreferences sps = SharedPreferencesUtil.getRead(this);
        String name = sps.getString("name", "");
        String icon = sps.getString("icon", "");
        // Adds the signed-in user before any partner data arrives, so that user's own messages can
        // resolve to a name and avatar. getLoginUserId returns null when no user id is stored.
        infoList.add(new Info(MyApplication.getLoginUserId(), name, icon));

        /**
         * 获取所有聊天对象的Id
         */
        RongIM.getInstance().getRongIMClient()
                .getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                    @Override
                    public void onSuccess(List<Conversation> list) {
                        // With no private conversations there are no partner ids, so getData is
                        // never called.
                        if (list == null || list.size() == 0) {
                            return;
                        }

                        // idList is rebuilt on each callback, with one entry per private
                        // conversation's target id.
                        idList = new ArrayList<String>();
                        for (int i = 0; i < list.size(); i++) {
                            idList.add(list.get(i).getTargetId());
                        }
                        // The list's toString is sent with its spaces removed, so ids 101 and 202
                        // become "[101, 202]" and then "[101,202]" as the userId parameter.
                        getData(idList.toString().replaceAll(" ", ""));
                    }

                    // A failure to read the conversation list is ignored, which leaves infoList
                    // holding only the signed-in user.
                    @Override
                    public void onError(RongIMClient.ErrorCode e) {

                    }
                }, Conversation.ConversationType.PRIVATE);

        // From here on, RongIM asks getUserInfo for names and avatars.
        RongIM.setUserInfoProvider(this, true);
        registerUnreadCountListener();

        Log.i("--TAGPoint", "ot" + MyApplication.getLoginUserId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng and JPush are told of each resume here, matching the pause calls in onPause.
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Sets Umeng's session continuation window to 2000 ms on every pause.
        MobclickAgent.setSessionContinueMillis(2000);
        JPushInterface.onPause(this);
    }

    /**
     * Registers the listener that drives the unread badge rl_title_count and tv_title_count for
     * private conversations.
     */
    private void registerUnreadCountListener() {

        final RongIM.OnReceiveUnreadCountChangedListener countListener = new RongIM.OnReceiveUnreadCountChangedListener() {

            @Override
            public void onMessageIncreased(int count) {
                // Counts from 1 to 100 are shown as they are and larger ones as "...", so 42 shows
                // "42" and 150 shows "...". A negative count matches no branch and leaves the
                // badge as it was.
                if (count == 0) {
                    rl_title_count.setVisibility(View.GONE);
                    tv_title_count.setText("");
                } else if (count >= 1 && count <= 100) {
                    rl_title_count.setVisibility(View.VISIBLE);
                    tv_title_count.setText(String.valueOf(count));
                } else if (count > 100) {
                    rl_title_count.setVisibility(View.VISIBLE);
                    tv_title_count.setText("...");
                }
                Log.i("----------未读消息数==", count + "");
            }
        };

        // The Handler is bound to the looper of the thread running onCreate, so the listener is
        // registered on that thread 500 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(countListener, Conversation.ConversationType.PRIVATE);
            }
        }, 500);

    }

    /**
     * Posts the bracketed id list to ConfigString.GETMESSAGEINFO. On success it appends the
     * signed-in user and one Info per returned partner to infoList.
     */
    private void getData(String id) {
        List<HttpParameter> parameters = new ArrayList<HttpParameter>();
        parameters.add(new HttpParameter("userId", id));
        HttpUtil.init("YOUR_HTTP_SIGN_KEY");
        HttpUtil.request(this, ConfigString.GETMESSAGEINFO, parameters, new HttpRequestCallBack() {

            @Override
            public void onSuccess(String response) {
                Log.i("--获取聊天对象的id--", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The response must be an object whose "list" value is a JSON array; getString
                    // returns that array's text, and the next line parses it again.
                    String userCount = jsonObject.getString("list");

                    JSONArray jsonArray = new JSONArray(userCount);
                    SharedPreferences sp = SharedPreferencesUtil.getRead(MainActivity.this);
                    String name = sp.getString("name", "");
                    String icon = sp.getString("icon", "");
                    infoList.add(new Info(MyApplication.getLoginUserId(), name, icon));

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject p = jsonArray.getJSONObject(i);

                        // Each element needs familyId, name and icon. A missing key throws
                        // JSONException, which ends the loop, keeps the entries already added and
                        // is only printed.
                        infoList.add(new Info(p.getString("familyId"), p.getString("name"), p.getString("icon")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Every request failure shows the same network toast and leaves infoList
                // unchanged.
                Toast.makeText(MainActivity.this, "请检查你的网络！！！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * All four containers share this activity's onClick.
     */
    private void initEvent() {
        frame_one.setOnClickListener(this);
        frame_two.setOnClickListener(this);
        frame_three.setOnClickListener(this);
        frame_four.setOnClickListener(this);

    }

    private void initView() {
        // These views are also kept in static fields. The r13 layout and its count text are put
        // into ShowPointStatusCode's static maps under sRECOMMUNITY.
        mRe12 = (RelativeLayout) findViewById(R.id.r12);
        mRe13 = (RelativeLayout) findViewById(R.id.r13);
        ShowPointStatusCode.sPOINTLAYOUTMAP.put(ShowPointStatusCode.sRECOMMUNITY, mRe13);
        mRe14 = (RelativeLayout) findViewById(R.id.r14);
        mTvRe12 = (TextView) findViewById(R.id.tv_r12_count);
        mTvRe13 = (TextView) findViewById(R.id.tv_r13_count);
        ShowPointStatusCode.sPOINTVIEWMAP.put(ShowPointStatusCode.sRECOMMUNITY, mTvRe13);
        mTvRe14 = (TextView) findViewById(R.id.tv_r14_count);
        frame_one = (LinearLayout) findViewById(R.id.ll_tab_one);
        frame_two = (LinearLayout) findViewById(R.id.ll_tab_two);
        frame_three = (LinearLayout) findViewById(R.id.ll_tab_three);
        frame_four = (LinearLayout) findViewById(R.id.ll_tab_four);
        // This badge pair is used by the listener in registerUnreadCountListener.
        rl_title_count = (RelativeLayout) findViewById(R.id.r);
        tv_title_count = (TextView) findViewById(R.id.tv_title_count);
        iv_one = (ImageView) findViewById(R.id.iv_one);
        iv_two = (ImageView) findViewById(R.id.iv_two);
        iv_three = (ImageView) findViewById(R.id.iv_three);
        iv_four = (ImageView) findViewById(R.id.iv_four);
    }

    // 选中
    private void setSelect(int index) {

        // Every call builds a new fragment and replaces whatever is in id_content, so a tab's
        // fragment is not reused between switches. An index outside 0 to 3 commits only the hides.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragment(transaction);

        switch (index) {
            case 0:
                OneFragment tab01 = new OneFragment();
                iv_one.setImageResource(R.drawable.img_frist_onclick);
                transaction.replace(R.id.id_content, tab01);
                break;
            case 1:
                // 切换fragment
                TwoFragment tab02 = new TwoFragment();
                transaction.replace(R.id.id_content, tab02);
                iv_two.setImageResource(R.drawable.img_record_onclick);
                break;
            case 2:

                CommUnityFragment1 tab03 = new CommUnityFragment1();
                transaction.replace(R.id.id_content, tab03);
                iv_three.setImageResource(R.drawable.img_community_onclick);
                break;
            case 3:
                FourFragment tab04 = new FourFragment();
                transaction.replace(R.id.id_content, tab04);
                iv_four.setImageResource(R.drawable.img_mine_oncliclk);
                break;
            default:
                break;

        }
        /**
         * 提交事务
         */
        transaction.commit();
    }

    /**
     * Hides each cached tab fragment that is not null, inside the transaction that setSelect then
     * commits.
     */
    @SuppressLint("NewApi")
    private void hideFragment(FragmentTransaction trans) {
        if (mTab01 != null) {
            trans.hide(mTab01);
        }

        if (mTab02 != null) {
            trans.hide(mTab02);
        }
        if (mTab03 != null) {
            trans.hide(mTab03);
        }
        if (mTab04 != null) {
            trans.hide(mTab04);
        }

    }

    @Override
    public void onClick(View v) {
        final BindDialog dialog = new BindDialog(MainActivity.this, "温馨提示", "此模块正在维护中", "好的");
        dialog.cancel.setVisibility(View.GONE);
        dialog.sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        // Tab one always opens. The other tabs open only when LocalStatus.getLocalStatus returns
        // true for their code; otherwise a toast is shown and the icons stay as they were.
        switch (v.getId()) {
            case R.id.ll_tab_one:
                // resetImg runs before setSelect, so only the chosen tab keeps its highlighted
                // icon.
                resetImg();
                setSelect(0);
                break;
            case R.id.ll_tab_two:
                if (LocalStatus.getLocalStatus(12)) {
                    resetImg();
                    setSelect(1);
                } else {
                    Toast.makeText(this, "亲，小魔施展魔法中……", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.ll_tab_three:
                if (LocalStatus.getLocalStatus(13)) {
                    resetImg();
                    setSelect(2);
                } else {
                    Toast.makeText(this, "亲，小魔施展魔法中……", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.ll_tab_four:
                if (LocalStatus.getLocalStatus(14)) {
                    resetImg();
                    setSelect(3);
                } else {
                    Toast.makeText(this, "亲，小魔施展魔法中……", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    private void resetImg() {
        iv_one.setImageResource(R.drawable.img_frist);
        iv_two.setImageResource(R.drawable.img_record);
        iv_three.setImageResource(R.drawable.img_community);
        iv_four.setImageResource(R.drawable.img_mine);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handed to DoubleClickExitHelper, whose return value decides whether the
        // event is consumed; other keys get the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return doubleClick.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Set in onCreate; every handler returns false, which tells RongIM the event was not consumed
     * here.
     */
    private class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {

        @Override
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
            return false;
        }

        @Override
        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
            return false;
        }

        @Override
        public boolean onMessageClick(Context context, View view, Message message) {
            // Only image messages trigger an action; the other listed types fall through to the
            // log line.
            if (message.getContent() instanceof LocationMessage) {
            } else if (message.getContent() instanceof RichContentMessage) {

            } else if (message.getContent() instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) message.getContent();
                Intent intent = new Intent(context, PhotoActivity.class);
                // The local URI is used when present and the remote one otherwise. The thumbnail
                // extra is added only when a thumbnail URI exists.
                intent.putExtra("photo", imageMessage.getLocalUri() == null ? imageMessage.getRemoteUri() : imageMessage.getLocalUri());
                if (imageMessage.getThumUri() != null)
                    intent.putExtra("thumbnail", imageMessage.getThumUri());
                context.startActivity(intent);
            } else if (message.getContent() instanceof PublicServiceMultiRichContentMessage) {
            } else if (message.getContent() instanceof PublicServiceRichContentMessage) {
            }
            Log.d("Begavior", message.getObjectName() + ":" + message.getMessageId());
            return false;
        }

        @Override
        public boolean onMessageLinkClick(Context context, String link) {

            return false;
        }

        @Override
        public boolean onMessageLongClick(Context context, View view, Message message) {
            return false;
        }

    }


    /**
     * Searches infoList in order and returns the first match. userId must not be null because
     * equals is called on it. An unknown id, for example one asked for before getData's reply
     * arrives, returns null.
     */
    @Override
    public UserInfo getUserInfo(String userId) {

        for (Info i : infoList) {
            if (userId.equals(i.getUserId()))
                return new UserInfo(i.getUserId(), i.getUserName(), Uri.parse(i.getHeadUri()));
        }

        return null;
    }


}
