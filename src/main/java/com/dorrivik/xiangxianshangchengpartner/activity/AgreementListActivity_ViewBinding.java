/*
 * Wires AgreementListActivity's annotated fields and its back-button click to views found under a
 * root view, and unbind undoes that wiring. The one-argument constructor uses the window's decor
 * view as the root, so it must run after setContentView. Each required lookup throws, naming the
 * field, if the id is missing or has the wrong type.
 */
package com.dorrivik.xiangxianshangchengpartner.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.view.MyListView;

public class AgreementListActivity_ViewBinding implements Unbinder {
  private AgreementListActivity target;

  /**
   * Kept so that unbind can detach the click listener.
   */
  private View llLeftView;

  @UiThread
  public AgreementListActivity_ViewBinding(AgreementListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AgreementListActivity_ViewBinding(final AgreementListActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_left, "field 'llLeft' and method 'onViewClicked'");
    target.llLeft = Utils.castView(view, R.id.ll_left, "field 'llLeft'", LinearLayout.class);
    llLeftView = view;
    // The debouncing listener drops rapid repeat clicks before forwarding to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.lvContent = Utils.findRequiredViewAsType(source, R.id.lv_content, "field 'lvContent'", MyListView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_noData, "field 'tvNoData'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AgreementListActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llLeft = null;
    target.tvTitle = null;
    target.tvRight = null;
    target.lvContent = null;
    target.tvNoData = null;

    // Detaching the listener stops it from keeping a reference to the activity.
    llLeftView.setOnClickListener(null);
    llLeftView = null;
  }
}
