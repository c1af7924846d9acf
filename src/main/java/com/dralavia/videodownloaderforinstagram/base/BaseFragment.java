/*
 * Inflates the subclass layout in onCreateView and keeps it as rootView, then calls initViews and
 * initData from onViewCreated, so findView already works in both. The host activity is held
 * through a weak reference taken on attach.
 */
package com.dralavia.videodownloaderforinstagram.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Fragment 基类：加载布局，再依次调用 initViews、initData
 */
public abstract class BaseFragment extends Fragment {
    protected WeakReference<Activity> activityRef;
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With a weak reference, the activity can be collected even while this fragment still
        // holds the reference.
        activityRef = new WeakReference<Activity>(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
    }

    protected View findView(int id) {
        // Valid only after onCreateView; before that rootView is null and this call throws.
        return rootView.findViewById(id);
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();
}
