/*
 * ButterKnife binding for MineFragment. The constructor finds all seven rows under source and
 * fails if any id is missing. The account, bind-email and logout rows are also cast to MineItem
 * and stored in the fragment. Every row gets a listener that forwards to the fragment's single
 * onClick, which dispatches on the view id. The row views are kept here so unbind can remove the
 * listeners as well as null the fields.
 */
package com.solvifen.aflycn.business.mine;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.view.MineItem;

/**
 * Binds MineFragment's rows, and its onClick, to views found under source.
 */
public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is what makes a second unbind throw.
   */
  private MineFragment target;

  /**
   * Each row view is kept only so unbind can detach its listener.
   */
  private View itemAccountView;

  private View itemBindEmailView;

  private View itemShareView;

  private View itemHelpView;

  private View itemAboutView;

  private View itemUpdateView;

  private View itemLogoutView;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method in the exception thrown when the id is
    // missing.
    view = Utils.findRequiredView(source, R.id.item_account, "field 'itemAccount' and method 'onClick'");
    target.itemAccount = Utils.castView(view, R.id.item_account, "field 'itemAccount'", MineItem.class);
    itemAccountView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables clicking
    // on its next pass, so a fast double tap on a row calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_bind_email, "field 'itemBindEmail' and method 'onClick'");
    target.itemBindEmail = Utils.castView(view, R.id.item_bind_email, "field 'itemBindEmail'", MineItem.class);
    itemBindEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Share, help, about and update have no fields, so only the click is bound.
    view = Utils.findRequiredView(source, R.id.item_share, "method 'onClick'");
    itemShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_help, "method 'onClick'");
    itemHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_about, "method 'onClick'");
    itemAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_update, "method 'onClick'");
    itemUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_logout, "field 'itemLogout' and method 'onClick'");
    target.itemLogout = Utils.castView(view, R.id.item_logout, "field 'itemLogout'", MineItem.class);
    itemLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the fragment's references to the views.
    target.itemAccount = null;
    target.itemBindEmail = null;
    target.itemLogout = null;

    // Removing the listeners releases the views' references back to the fragment through the
    // forwarding closures.
    itemAccountView.setOnClickListener(null);
    itemAccountView = null;
    itemBindEmailView.setOnClickListener(null);
    itemBindEmailView = null;
    itemShareView.setOnClickListener(null);
    itemShareView = null;
    itemHelpView.setOnClickListener(null);
    itemHelpView = null;
    itemAboutView.setOnClickListener(null);
    itemAboutView = null;
    itemUpdateView.setOnClickListener(null);
    itemUpdateView = null;
    itemLogoutView.setOnClickListener(null);
    itemLogoutView = null;
  }
}
