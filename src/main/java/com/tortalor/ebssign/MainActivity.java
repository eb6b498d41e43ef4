/*
 * Hosts a three-tab screen in which each bottom tab layout, at index 0 to 2, selects the fragment
 * at the same index, and setFocus keeps the tabs' selected state and the visible fragment in step.
 * Fragments are created up front but added to the container only the first time their tab is
 * chosen, and are then shown or hidden. The sign fragment can ask, through mainOperateListener, to
 * jump to the contract manager tab with a sub-position. One click listener serves both the tabs
 * and the buttons of a non-cancelable fingerprint prompt, and back must be pressed twice to
 * finish.
 */
package com.tortalor.ebssign;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortalor.ebssign.data.UserPrefs;
import com.tortalor.ebssign.view.BaseActivity;
import com.tortalor.ebssign.view.contractmanager.ContractManagerFragment;
import com.tortalor.ebssign.view.my.PersonalCenterFragment;
import com.tortalor.ebssign.view.my.SecurityCenterActivity;
import com.tortalor.ebssign.view.sign.SignFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Tab layouts in the same index order as fragmentsList; setFocus depends on the two lining up.
     */
    private LinearLayout[] relativeLayouts;
    private LinearLayout bottomLayout;

    private List<Fragment> fragmentsList;
    /**
     * Index of the last in-range tab passed to setFocus; -1 until initView makes the first call.
     */
    private int currentTemp = -1;
    /**
     * Back presses since the last resume: 1 means none yet, 2 means the quit prompt has been
     * shown.
     */
    private int backCount = 1;

    private ContractManagerFragment contractManagerFragment;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here means the first back press after returning to this screen shows the
        // prompt again instead of finishing.
        backCount = 1;
    }

    private void initView() {
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);

        relativeLayouts = new LinearLayout[3];
        relativeLayouts[0] = (LinearLayout) findViewById(R.id.signLayout);
        relativeLayouts[1] = (LinearLayout) findViewById(R.id.contractManagerLayout);
        relativeLayouts[2] = (LinearLayout) findViewById(R.id.mineLayout);
        relativeLayouts[0].setOnClickListener(onClickListener);
        relativeLayouts[1].setOnClickListener(onClickListener);
        relativeLayouts[2].setOnClickListener(onClickListener);

        // Insertion order defines the tab index: sign 0, contract manager 1, personal center 2.
        fragmentsList = new ArrayList<Fragment>();
        SignFragment signFragment = new SignFragment();
        signFragment.setMainOperateListener(mainOperateListener);
        fragmentsList.add(signFragment);
        contractManagerFragment = new ContractManagerFragment();
        fragmentsList.add(contractManagerFragment);

        PersonalCenterFragment personalCenterFragment = new PersonalCenterFragment();
        fragmentsList.add(personalCenterFragment);

        // Adds and shows the sign fragment first, so the first tab is visible on launch.
        setFocus(0);

        // The fingerprint prompt is offered only while fingerprint login is off in the stored
        // preferences.
        if(!UserPrefs.isFingerprintLogin()){
            showOpenFingerDialog();
        }

    }

    /**
     * An out-of-range value deselects every tab but leaves currentTemp unchanged, so the second
     * loop keeps the previously visible fragment.
     */
    public void setFocus(int temp) {
        for (int i = 0; i < relativeLayouts.length; i++) {
            if (i == temp) {
                currentTemp = temp;
                relativeLayouts[i].setSelected(true);

            } else {
                relativeLayouts[i].setSelected(false);

            }
        }

        // One transaction covers all fragments. Example: the first setFocus(1) after launch hides
        // the already added sign fragment, adds the contract manager fragment to the container and
        // skips the never-added personal center fragment.
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragmentsList.size(); i++) {
            Fragment fragment = fragmentsList.get(i);
            if (fragment.isAdded()) {
                if (currentTemp == i) {
                    transaction.show(fragment);
                } else {
                    transaction.hide(fragment);
                }
            } else {
                // A fragment that was never added is skipped unless it is the selected one, so
                // each fragment enters the container only on its first selection.
                if (currentTemp == i) {
                    transaction.add(R.id.fragment, fragment);
                }
            }
        }
        transaction.commit();
    }

    private void showOpenFingerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_open_fingerprint, null);

        TextView againText = (TextView) view.findViewById(R.id.againText);
        TextView openText = (TextView) view.findViewById(R.id.openText);
        againText.setOnClickListener(onClickListener);
        openText.setOnClickListener(onClickListener);

        builder.setView(view);
        // Non-cancelable, so the dialog closes only through againText or openText in
        // onClickListener.
        builder.setCancelable(false);

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Dispatches by view id: the three tab ids switch fragments, and the two dialog ids close the
     * fingerprint prompt, with openText also starting the security center.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.signLayout:
                    //签名
                    setFocus(0);
                    break;
                case R.id.contractManagerLayout:
                    //合同管理
                    setFocus(1);
                    break;
                case R.id.mineLayout:
                    //个人中心
                    setFocus(2);
                    break;
                case R.id.againText:
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    break;
                case R.id.openText:
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }

                    // This activity is not finished, so it remains underneath the security center
                    // screen.
                    Intent intent = new Intent();
                    intent.setClass(mContext, SecurityCenterActivity.class);
                    startActivity(intent);

                    break;
            }
        }
    };

    /**
     * Passes a sub-position from the sign fragment to the contract manager fragment in one of two
     * ways, depending on whether that fragment has been added yet.
     */
    private SignFragment.MainOperateListener mainOperateListener = new SignFragment.MainOperateListener() {
        @Override
        public void onOperate(int type) {
            boolean isAdd = contractManagerFragment.isAdded();
            if(isAdd){

                setFocus(1);
                contractManagerFragment.setFocus(type);
            }else{

                // Not yet added: the value goes under the key temp in the fragment's arguments
                // before setFocus(1) adds it, so it is already in place when the fragment is
                // created.
                Bundle bundle = new Bundle();
                bundle.putInt("temp",type);
                contractManagerFragment.setArguments(bundle);

                setFocus(1);
            }
        }
    };

    @Override
    public void onBackPressed() {

        // Example: after a resume backCount is 1; the first press raises it to 2 and shows the
        // quit prompt, and the second press finishes the activity.
        if(backCount <2){

            backCount++;

            showToast(getString(R.string.quit_prompt));
        }else{

            finish();
        }
    }
}
