/*
 * Loads fragment data lazily. initData and reSetAdapter run once the view exists and the fragment
 * is marked visible, triggered by whichever of onViewCreated or setUserVisibleHint comes second.
 * The latest saved-state bundle is kept in a field so that setUserVisibleHint can pass it on.
 * Subclasses build the view in initView and can read the stored Callback through the protected
 * field.
 */
package com.dorrivik.xiangxianshangchengpartner.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorrivik.xiangxianshangchengpartner.util.LogUtils;

public abstract class BaseFragment extends Fragment{
    protected Context context;
    protected Bundle bundle;
    protected View view;
    protected Callback callback;

    private boolean isCreated;
    private boolean isVisibled;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        isVisibled = isVisibleToUser;
        // Every later switch to visible while the view exists runs initData again, so the data
        // reloads on each visit.
        if (isCreated && isVisibled) {
            LogUtils.e("[initData]", "[setUserVisibleHint]");
            initData(bundle);
            reSetAdapter();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each lifecycle step overwrites the field, so it holds the most recent saved state.
        bundle = savedInstanceState;
        context = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bundle = savedInstanceState;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        bundle=savedInstanceState;
        view=initView(inflater,container,savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        bundle = savedInstanceState;
        isCreated = true;
        if (isVisibled)
        {
            LogUtils.e("[initData]", "[onViewCreated]");
            initData(savedInstanceState);
            reSetAdapter();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag stops a later visibility change from loading into a destroyed view.
        // onViewCreated sets it again.
        isCreated=false;
    }

    protected abstract void reSetAdapter();

    public abstract View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback
    {
        void beforeGetData();

        void getDataFailure();

        void getDataSuccess();
    }
}
