/*
 * Settings screen with two check boxes whose states persist in SharePreferenceHelp under the keys
 * "hand" and "reverse", both defaulting to false. onCreate restores the saved states with
 * listeners detached, then attaches this activity as the listener, so only user toggles are
 * written back. The back button finishes the screen.
 */
package com.valdelix.macrochip.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.R;
import com.valdelix.macrochip.utils.SharePreferenceHelp;

/**
 * @desc 设置页面
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.hand_check)
    CheckBox handCheck;
    @BindView(R.id.reverse_check)
    CheckBox reverseCheck;

    private SharePreferenceHelp sharePreferenceHelp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();

        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        sharePreferenceHelp = SharePreferenceHelp.getInstance(this);
        // Listeners are cleared before the saved values are restored. Otherwise setChecked(true)
        // would call onCheckedChanged, rewrite the same preference and set reverseChanged although
        // the user changed nothing.
        handCheck.setOnCheckedChangeListener(null);
        reverseCheck.setOnCheckedChangeListener(null);
        handCheck.setChecked(sharePreferenceHelp.getBooleanValue("hand", false));
        reverseCheck.setChecked(sharePreferenceHelp.getBooleanValue("reverse", false));
        handCheck.setOnCheckedChangeListener(this);
        reverseCheck.setOnCheckedChangeListener(this);
    }


    @OnClick(R.id.setting_back)
    void onClick(final View v) {
        switch (v.getId()) {
            // setting_back is the only id bound to this method.
            case R.id.setting_back:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.hand_check:
                if (isChecked) {
                    sharePreferenceHelp.setBooleanValue("hand", true);
                } else {
                    sharePreferenceHelp.setBooleanValue("hand", false);
                }
                break;
            case R.id.reverse_check:
                if (isChecked) {
                    sharePreferenceHelp.setBooleanValue("reverse", true);
                    // reverseChanged is set to true whether the box is switched on or off, so it
                    // records that the reverse option was toggled, not its new value; this
                    // activity never resets it.
                    MyApplication.getInstance().reverseChanged = true;
                } else {
                    sharePreferenceHelp.setBooleanValue("reverse", false);
                    MyApplication.getInstance().reverseChanged = true;
                }
                break;
            default:
                break;
        }


    }
}
