/*
 * Shows one row per Invite from a list the caller owns, and lets the user add or remove that
 * doctor from the RongCloud discussion whose id is given at construction. Each bind reuses or
 * inflates a row through the Holder tag, fills in text and avatar, and sends a group-info request
 * whose answer refills nameList. Tapping the choice label calls the IM client first and then
 * reports the new IsChoice value to the server through submitIsChoice, whose success redraws the
 * list. After a successful invite, the discussion is renamed from nameList once that has loaded,
 * and context, cast to Activity, is finished.
 */
package com.velvifen.android.organization.rongcloud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.bean.Invite;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.view.BindDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请本机构医生Adapter
 */
public class InviteOneAdapter extends BaseAdapter {

    /**
     * The caller's list object itself, not a copy, so rows read and flip Invite items in place,
     * and appends by the caller show up after notifyDataSetChanged.
     */
    private List<Invite> mList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Used both as the discussion id for the IM calls and as the groupId parameter of both HTTP
     * requests.
     */
    private String groupId;
    /**
     * Null until the first group-info answer parses; each later parse replaces it with a new list
     * of member names in response order.
     */
    private List<String> nameList;

    /**
     * Context serves inflation, toasts, dialogs and HTTP requests, and is cast to Activity after a
     * successful invite, so it must be an Activity; image options are built once here.
     */
    public InviteOneAdapter(Context context, List<Invite> list, String groupId) {
        this.context = context;
        this.mList = list;
        this.groupId = groupId;
        inflater = LayoutInflater.from(context);
        initImageLoader();
    }

    @Override
    public int getCount() {
        // Follows the shared list's current size, so rows the fragment appends appear on the next
        // notify.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = null;
        // A new row caches its child views in a Holder stored as the view tag; a recycled row gets
        // the same Holder back without repeating findViewById.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_invite_one, null);
            holder.mTvName = (TextView) convertView
                    .findViewById(R.id.tv_invite_name);
            holder.mTvPosition = (TextView) convertView
                    .findViewById(R.id.tv_invite_position);
            holder.mTvOrganization = (TextView) convertView
                    .findViewById(R.id.tv_invite_organization);
            holder.mTvSummary = (TextView) convertView
                    .findViewById(R.id.tv_invite_summary);
            holder.mTvSpeciality = (TextView) convertView
                    .findViewById(R.id.tv_invite_specially);
            holder.mTvIsChoice = (TextView) convertView
                    .findViewById(R.id.tv_invite_ischoice);
            holder.mIvIcon = (ImageView) convertView
                    .findViewById(R.id.iv_invite_icon);
            holder.mMore = (ImageView) convertView
                    .findViewById(R.id.tv_invite_more);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }
        // Runs on every bind, including scrolling and each notifyDataSetChanged, so nameList holds
        // whichever group-info answer arrived last.
        getGroupInfos(groupId);
        holder.mTvName.setText(mList.get(position).getName());
        holder.mTvPosition.setText(mList.get(position).getPosition());
        holder.mTvOrganization.setText(mList.get(position).getOrganization());
        holder.mTvSummary.setText(mList.get(position).getSummary());
        holder.mTvSpeciality.setText(mList.get(position).getSpeciality());
        // The placeholder drawable set in initImageLoader shows while loading, for an empty URI
        // and on failure.
        loader.displayImage(mList.get(position).getIcon(), holder.mIvIcon,
                options);
        // Set again on every bind so that a recycled row opens the summary of its current
        // position, not of the row it showed before.
        holder.mMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only one button is used: sure dismisses, and cancel is hidden before showing.
                final BindDialog mDialog = new BindDialog(context, "简介",
                        mList.get(position).getSummary(), "好的");
                mDialog.sure.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();

                    }
                });
                mDialog.cancel.setVisibility(View.GONE);
                mDialog.show();
            }
        });
        // "1" means the doctor is in the discussion and shows the remove text, "0" shows the
        // invite text; any other value leaves the label with whatever text the reused view already
        // had.
        if (mList.get(position).getIsChoice().equals("1")) {
            holder.mTvIsChoice.setText("移除讨论组");
        } else if (mList.get(position).getIsChoice().equals("0")) {
            holder.mTvIsChoice.setText("邀请讨论");
        }

        // IsChoice is read again at click time, so a second tap acts on the flag as flipped by the
        // first, even before the list redraws.
        holder.mTvIsChoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mList.get(position).getIsChoice().equals("1")) {

                    // The flag flips before the IM call, so submitIsChoice in onSuccess sends the new
                    // value: "0" after a removal. onError flips it back.
                    mList.get(position).setIsChoice("0");
                    // The callbacks run later, when the flag already reads "0"; the label itself
                    // changes only on the next redraw.
                    RongIM.getInstance()
                            .getRongIMClient()
                            .removeMemberFromDiscussion(
                                    groupId,
                                    (mList.get(position).getDoctorId()),
                                    new RongIMClient.OperationCallback() {

                                        @Override
                                        public void onSuccess() {
                                            Toast.makeText(context, "移除成功",
                                                    Toast.LENGTH_SHORT).show();
                                            submitIsChoice(mList.get(position)
                                                    .getDoctorId(), groupId,
                                                    mList.get(position)
                                                            .getIsChoice());

                                        }

                                        @Override
                                        public void onError(
                                                RongIMClient.ErrorCode errorCode) {
                                            Toast.makeText(context, "移除失败",
                                                    Toast.LENGTH_SHORT).show();
                                            // Restores "1" so the next tap tries the removal
                                            // again; no redraw happens here.
                                            mList.get(position).setIsChoice("1");
                                        }
                                    });

                } else if (mList.get(position).getIsChoice().equals("0")) {

                    // Flipped to "1" before the add, so submitIsChoice in onSuccess sends "1"; onError
                    // flips it back.
                    mList.get(position).setIsChoice("1");

                    // addMemberToDiscussion takes a list, so the single doctorId is wrapped in
                    // one.
                    List<String> userIds = new ArrayList<String>();

                    userIds.add(mList.get(position).getDoctorId());

                    RongIM.getInstance()
                            .getRongIMClient()
                            .addMemberToDiscussion(groupId, userIds,
                                    new RongIMClient.OperationCallback() {
                                        @Override
                                        public void onSuccess() {

                                            Toast.makeText(context, "邀请成功",
                                                    Toast.LENGTH_SHORT).show();
                                            submitIsChoice(mList.get(position)
                                                    .getDoctorId(), groupId,
                                                    mList.get(position)
                                                            .getIsChoice());
                                            // Until a group-info answer has named the members (nameList null), the
                                            // discussion keeps its name.
                                            if (nameList != null) {
                                                // Discussion name: current member names joined with "、" plus the new member
                                                String str = nameList.toString();
                                                // With nameList [A, B], toString gives "[A, B]". The
                                                // substring drops the brackets to "A, B", and
                                                // replaceAll gives "A、 B" because the space after each
                                                // comma stays. Appending C gives "A、 B、C". An empty
                                                // nameList yields "" and then "、C".
                                                str = str.substring(1,
                                                        str.length() - 1);
                                                str = str.replaceAll(",", "、");
                                                str += "、"
                                                        + mList.get(position)
                                                        .getName().toString();
                                                // Both rename callbacks are empty, so a failed
                                                // rename is neither shown nor retried.
                                                RongIM.getInstance()
                                                        .getRongIMClient()
                                                        .setDiscussionName(
                                                                groupId,
                                                                str,
                                                                new RongIMClient.OperationCallback() {

                                                                    @Override
                                                                    public void onError(
                                                                            RongIMClient.ErrorCode arg0) {

                                                                    }

                                                                    @Override
                                                                    public void onSuccess() {
                                                                    }
                                                                });
                                            }
                                            // Finishing doesn't wait for the submitIsChoice
                                            // request or the rename callback, and a context that
                                            // is not an Activity throws ClassCastException here.
                                            Activity activity = (Activity) context;
                                            activity.finish();

                                        }

                                        @Override
                                        public void onError(
                                                RongIMClient.ErrorCode errorCode) {
                                            Toast.makeText(context, "邀请失败",
                                                    Toast.LENGTH_SHORT).show();
                                            // Restores "0" so the next tap tries the invite again;
                                            // the label is not redrawn here.
                                            mList.get(position).setIsChoice("0");
                                        }
                                    });

                }

            }
        });
        return convertView;
    }

    /**
     * Posts groupId to GETSINGLEINFO and expects an object whose "list" value, read as a string
     * and parsed again as an array, holds objects that each have a "name".
     */
    private void getGroupInfos(String groupId) {

        List<HttpParameter> parameters = new ArrayList<HttpParameter>();
        parameters.add(new HttpParameter("groupId", groupId));

        HttpUtil.init("YOUR_HTTP_SIGN_KEY");
        HttpUtil.request(context, ConfigString.GETSINGLEINFO, parameters,
                new HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String responseDataJson) {
                        Log.i("获取单个讨论组信息--", responseDataJson);

                        try {
                            JSONObject object = new JSONObject(responseDataJson);
                            String jsonList = object.getString("list");
                            JSONArray array = new JSONArray(jsonList);
                            // Replaced before the loop, so an empty array gives an empty list (the
                            // "、C" case) and a parse error partway through leaves only the names
                            // read so far.
                            nameList = new ArrayList<String>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject member = array.getJSONObject(i);
                                nameList.add(member.getString("name"));

                            }

                        } catch (JSONException e) {
                            // A parse failure cancels the shared progress dialog; an HTTP failure
                            // does nothing and leaves nameList as it was.
                            ProgressUtils.cancelProgressDialog();
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String responseInfo) {

                    }
                });
    }

    /**
     * isChoice carries the flag value after the flip. A successful response redraws the list,
     * which binds rows and calls getGroupInfos again. A failure is ignored.
     */
    private void submitIsChoice(String doctorId, String groupId, String isChoice) {

        List<HttpParameter> parameters = new ArrayList<HttpParameter>();
        parameters.add(new HttpParameter("doctorId", doctorId));
        parameters.add(new HttpParameter("groupId", groupId));
        parameters.add(new HttpParameter("type", "3"));
        parameters.add(new HttpParameter("IsChoice", isChoice));

        HttpUtil.init("YOUR_HTTP_SIGN_KEY");
        HttpUtil.request(context, ConfigString.INVITEDOCTOR, parameters,
                new HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String responseDataJson) {
                        Log.i("邀请本机构医生返回信息--", responseDataJson);

                        // The redraw binds the visible rows again, which updates labels from the
                        // flipped flags and sends fresh group-info requests.
                        notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(HttpException e, String responseInfo) {

                    }
                });
    }

    /**
     * Filled once when a row is inflated and then reused through the view tag.
     */
    private class Holder {

        TextView mTvName, mTvPosition, mTvOrganization, mTvSummary,
                mTvSpeciality, mTvIsChoice;
        ImageView mIvIcon, mMore;

    }

    private ImageLoader loader;
    private DisplayImageOptions options;

    /**
     * Images are cached in memory and on disk, rotated by their EXIF orientation, and decoded as
     * RGB_565 at 2 bytes per pixel with no alpha.
     */
    private void initImageLoader() {
        loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.plugin_camera_no_pictures)
                .showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)
                .showImageOnFail(R.drawable.plugin_camera_no_pictures)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }
}
