/*
 * Shows the notification switches and the report, rate, about and logout entries inside a
 * SubContentActivity. onCreateView binds the views and loads the three switch states from
 * SettingsPref, and the user can then toggle them freely. onDestroyView compares each switch with
 * its stored value, then saves and sends to the server only those that differ. Clicks on the four
 * entries go through clickItem, which swaps in a chat or browser fragment, opens the app store
 * page, or confirms logout.
 */
package com.dalvano.fragment.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvano.R;
import com.dalvano.activity.LauncherActivity;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.fragment.BrowserFragment;
import com.dalvano.fragment.chat.ChatFragment;
import com.dalvano.jobs.UserInfoJob;
import com.dalvano.pref.SettingsPref;
import com.dalvano.rongim.msg.MessageTarget;
import com.dalvano.umeng.UmengAnalyticsFragment;

import java.util.HashMap;

public class SettingsFragment extends UmengAnalyticsFragment {
    public final static String TAG = "SettingsFragment";
    @Bind(R.id.switch_new_comment)
    Switch mNotifyNewComment;
    @Bind(R.id.switch_new_msg)
    Switch mNotifyNewMsg;
    @Bind(R.id.switch_new_praise)
    Switch mNotifyNewPraise;

    /**
     * Read in onCreateView and again in onDestroyView. The stored value is the baseline that
     * decides whether a switch change is sent.
     */
    private SettingsPref mSettings;

    /**
     * The host must be a SubContentActivity, since the page title is set through a cast to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_settings, container, false);

        // Binding must come before the setChecked calls below, which use the bound switch fields.
        ButterKnife.bind(this, layout);

        ((SubContentActivity)getActivity()).setPageName("设置");

        mSettings = SettingsPref.getSettingsPref();

        mNotifyNewMsg.setChecked(mSettings.getSettingsStatus("CHAT_NOTIFICATIONS"));
        mNotifyNewComment.setChecked(mSettings.getSettingsStatus("COMMENT_NOTIFICATIONS"));
        mNotifyNewPraise.setChecked(mSettings.getSettingsStatus("FAVOUR_NOTIFICATIONS"));

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Example: stored CHAT_NOTIFICATIONS is false and the switch is now checked. The
        // preference becomes true, and a request with settingCode CHAT_NOTIFICATIONS and
        // settingValue 1 is queued. An unchanged switch sends nothing.
        if(mSettings.getSettingsStatus("CHAT_NOTIFICATIONS") != mNotifyNewMsg.isChecked()){
            mSettings.setSettings("CHAT_NOTIFICATIONS", mNotifyNewMsg.isChecked());
            HashMap<String, Object> settings = new HashMap<>();
            settings.put("settingCode", "CHAT_NOTIFICATIONS");
            settings.put("settingValue", (mNotifyNewMsg.isChecked())?1:0);
            UserInfoJob.requestUpdateSettings(settings);
        }

        if(mSettings.getSettingsStatus("COMMENT_NOTIFICATIONS") != mNotifyNewComment.isChecked()){
            mSettings.setSettings("COMMENT_NOTIFICATIONS", mNotifyNewComment.isChecked());
            HashMap<String, Object> settings = new HashMap<>();
            settings.put("settingCode", "COMMENT_NOTIFICATIONS");
            settings.put("settingValue", (mNotifyNewComment.isChecked())?1:0);
            UserInfoJob.requestUpdateSettings(settings);
        }

        if(mSettings.getSettingsStatus("FAVOUR_NOTIFICATIONS") != mNotifyNewPraise.isChecked()){
            mSettings.setSettings("FAVOUR_NOTIFICATIONS", mNotifyNewPraise.isChecked());
            HashMap<String, Object> settings = new HashMap<>();
            settings.put("FAVOUR_NOTIFICATIONS", (mNotifyNewPraise.isChecked())? 1 : 0);
            settings.put("settingCode", "FAVOUR_NOTIFICATIONS");
            settings.put("settingValue", (mNotifyNewPraise.isChecked())? 1 : 0);
            UserInfoJob.requestUpdateSettings(settings);
        }

        // Unbinding comes last because the three comparisons above still read the switch fields,
        // which unbind sets to null.
        ButterKnife.unbind(this);
    }

    /**
     * Branches on the clicked view's id. Both fragment cases replace the host's layout_fragment
     * container and push the transaction on the back stack under TAG, so Back returns to this
     * page.
     */
    @OnClick({R.id.btn_report, R.id.btn_grade, R.id.btn_about, R.id.btn_logout})
    public void clickItem(View view){
        switch (view.getId()) {
            case R.id.btn_report: {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.addToBackStack(TAG);
                ChatFragment fragment = new ChatFragment();
                fragment.setTarget(MessageTarget.createCustomService(getResources()));
                ft.replace(R.id.layout_fragment, fragment).commit();
            }break;
            case R.id.btn_grade: {
                // Opens this app's store listing through a market URI built from the running
                // package name.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }break;
            case R.id.btn_about: {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                BrowserFragment browserFragment = new BrowserFragment();
                browserFragment.setTitle("关于格格街");
                browserFragment.setUrl(getString(R.string.about_url));
                ft.addToBackStack(TAG);
                ft.replace(R.id.layout_fragment, browserFragment).commit();
            }break;
            case R.id.btn_logout: {
                // Only the positive button acts: it opens LauncherActivity with the action string
                // logout and finishes the host. The negative button and a back-press just dismiss
                // the dialog.
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage("确认退出格格街？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity(), LauncherActivity.class);
                                intent.setAction("logout");
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }).setCancelable(true).create();
                dialog.show();
            }break;

        }
    }

}
