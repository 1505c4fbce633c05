/*
 * Stand-in for Umeng's update agent (com.umeng.update.UmengUpdateAgent): no update server is
 * reached. forceUpdate shows the update dialog at once; its buttons report to the listener that is
 * set by the time one is pressed: 5 for update, 6 for not now.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UmengUpdateAgent {
    public static final int UPDATE = 5;
    public static final int NOT_NOW = 6;

    private static UmengDialogButtonListener sDialogListener;

    /** No network is checked here: the dialog shows on any network. */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        sDialogListener = listener;
    }

    public static void forceUpdate(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("是否更新到最新版本？")
                .setPositiveButton("立即更新", report(UPDATE))
                .setNegativeButton("以后再说", report(NOT_NOW))
                .show();
    }

    private static DialogInterface.OnClickListener report(final int status) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (sDialogListener != null) {
                    sDialogListener.onClick(status);
                }
            }
        };
    }
}
