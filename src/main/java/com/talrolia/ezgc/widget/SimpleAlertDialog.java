/*
 * Wraps an AlertDialog.Builder so callers can set a title, a message, single-choice items and
 * positive and negative buttons, then call show to build and display the dialog and release to
 * dismiss it. Every click listener installed on the builder forwards to the current
 * DialogListenerAdapter. The adapter is read when the click happens, so replacing it after setup
 * redirects clicks without setting the buttons again. The builder lives as long as this object,
 * and clearParams resets its title, message and items so it can be reused.
 */
package com.talrolia.ezgc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SimpleAlertDialog {
	/**
	 * With no adapter, clicks do nothing until setDialogListenerAdapter supplies one, because
	 * every listener checks for null.
	 */
	public SimpleAlertDialog(Context ctx) {
        mDialogBuilder = new AlertDialog.Builder(ctx);
    }

    public SimpleAlertDialog(Context ctx, DialogListenerAdapter adapter) {
        mAdapter = adapter;
        mDialogBuilder = new AlertDialog.Builder(ctx);
    }

    public void setDialogListenerAdapter(DialogListenerAdapter adapter) {
        if (mAdapter != adapter) {
            mAdapter = adapter;
        }
    }

    public void setTitle(int resId) {
        mDialogBuilder.setTitle(resId);
    }

    public void setTitle(String title) {
        mDialogBuilder.setTitle(title);
    }

    public void setMessage(String msg) {
        mDialogBuilder.setMessage(msg);
    }

    public void setMessage(int resId) {
        mDialogBuilder.setMessage(resId);
    }

    public void clearParams() {
        mDialogBuilder.setMessage(null);
        mDialogBuilder.setTitle(null);
        // Null items with -1 as the checked index empties the choice list; buttons are left as
        // they were set.
        setSingleChoiceItems(null, -1);
    }

    public void setSingleChoiceItems(String[] items, int selectedIndex) {
        mDialogBuilder.setSingleChoiceItems(items, selectedIndex,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For list items, which is the index of the tapped entry.
                        if (mAdapter != null) {
                            mAdapter.onItemClick(dialog, which);
                        }
                    }

                });
    }

    public void setPositiveButton(int resId) {
        mDialogBuilder.setPositiveButton(resId,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mAdapter != null) {
                            // Here which is DialogInterface.BUTTON_POSITIVE, as passed by the
                            // framework for the positive button.
                            mAdapter.onPositiveBtnClick(dialog, which);
                        }
                    }
                });
    }

    public void setPositiveButton(String title) {
        mDialogBuilder.setPositiveButton(title,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mAdapter != null) {
                            mAdapter.onPositiveBtnClick(dialog, which);
                        }
                    }
                });
    }

    public void setNegativeButton(int resId) {
        mDialogBuilder.setNegativeButton(resId,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mAdapter != null) {
                            mAdapter.onNegativeBtnClick(dialog, which);
                        }
                    }
                });
    }

    public void setNegativeButton(String title) {
        mDialogBuilder.setNegativeButton(title,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mAdapter != null) {
                            mAdapter.onNegativeBtnClick(dialog, which);
                        }
                    }
                });
    }

    public AlertDialog show() {
        // Each call builds and shows a new dialog from the builder's current settings; only the
        // newest one is kept here for release.
        mAlertDialog = mDialogBuilder.show();
        return mAlertDialog;
    }

    /**
     * Clearing the reference after dismissing makes a second call do nothing.
     */
    public void release() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * Default callbacks are empty, so a subclass overrides only the clicks it needs.
     */
    public static class DialogListenerAdapter {
        public void onItemClick(DialogInterface dialog, int which) {
        }

        public void onPositiveBtnClick(DialogInterface dialog, int which) {
        }

        public void onNegativeBtnClick(DialogInterface dialog, int which) {
        }
    }

    private AlertDialog mAlertDialog = null;
    private AlertDialog.Builder mDialogBuilder = null;
    private DialogListenerAdapter mAdapter = null;
}
