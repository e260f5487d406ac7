// Stand-in for the Tencent IM demo's NotifyDialog: a dialog showing a title, whose OK button
// calls the given listener.
package com.tencent.qcloud.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class NotifyDialog extends DialogFragment {
    private String title;
    private DialogInterface.OnClickListener okListener;

    public void show(String title, FragmentManager manager, DialogInterface.OnClickListener okListener) {
        this.title = title;
        this.okListener = okListener;
        show(manager, "NotifyDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setPositiveButton("确定", okListener)
                .create();
    }
}
