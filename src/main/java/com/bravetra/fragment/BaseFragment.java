/*
 * Turns the support Fragment's visibility hints into two callbacks for subclasses: onFirstVisible
 * once, then onVisibleChange on each change between shown and hidden. A hint that arrives before
 * the view exists is held back until onViewCreated has stored rootView, which then replays it, so
 * the callbacks can touch views. onFirstVisible runs initView, so subclasses bind their views on
 * first display rather than at creation.
 */
package com.bravetra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.valdelix.baselibrary.utils.LogUtils;

public abstract class BaseFragment extends Fragment {

    /**
     * 是否是第一次可见
     */
    private boolean isFirstVisible;

    /**
     * Fragment当前状态是否可见
     */
    private boolean isFragmentVisible;

    /**
     * 是否需要重用view
     */
    private boolean isReuseView;

    /**
     * 界面view
     */
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化变量
        initVariable();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Only the first view is stored, and later calls leave rootView as it was.
        if (rootView == null) {
            rootView = view;
            // 如果setUserVisibleHint()在rootView创建前调用时，那么
            // 就等到rootView创建完后才回调onVisibleChange(true)
            // 保证onVisibleChange()的回调发生在rootView创建完成之后，以便支持ui操作
            if (getUserVisibleHint()) {
                if (isFirstVisible) {
                    onFirstVisible();
                    isFirstVisible = false;
                }
                onVisibleChange(true);
                isFragmentVisible = true;
            }
        }
        // With reuse on, the stored first view is passed to super instead of the new one.
        super.onViewCreated(isReuseView ? rootView : view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.d("setUserVisibleHint", isVisibleToUser);
        //setUserVisibleHint()有可能在fragment的生命周期外被调用
        if (rootView == null) {
            return;
        }
        if (isFirstVisible && isVisibleToUser) {
            onFirstVisible();
            isFirstVisible = false;
        }
        // A visible hint fires onVisibleChange(true) every time, even when already visible, while
        // the hidden case below fires only after a visible one.
        if (isVisibleToUser) {
            onVisibleChange(true);
            isFragmentVisible = true;
            return;
        }
        if (isFragmentVisible) {
            isFragmentVisible = false;
            onVisibleChange(false);
        }
    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        isFirstVisible = true;
        isFragmentVisible = false;
        rootView = null;
        isReuseView = true;
    }

    /**
     * 设置是否使用 view 的复用，默认开启
     * 开启时 onViewCreated() 使用第一次创建的 view
     *
     * @param isReuse true:重用view
     */
    protected void reuseView(boolean isReuse) {
        isReuseView = isReuse;
    }

    /**
     * 第一次可见时调用
     */
    protected void onFirstVisible() {
        initView();
    }

    /**
     * 可见状态变化时调用
     */
    protected void onVisibleChange(boolean isVisible) {
    }

    /**
     * 初始化及绑定view
     */
    protected abstract void initView();

    protected boolean isFragmentVisible() {
        return isFragmentVisible;
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(getContext(), clazz));
    }

    /**
     * Needs the fragment to be attached, because getActivity() supplies the application context.
     */
    public void showToast(CharSequence msg) {
        Toast.makeText(getActivity().getApplicationContext(), msg,
                Toast.LENGTH_SHORT).show();
    }
}
