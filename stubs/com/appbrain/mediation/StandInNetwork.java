package com.appbrain.mediation;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for a mediated ad network: its ad loads at once and is a plain dialog with a close
 * button; dismissing the dialog reports the ad dismissed.
 */
public final class StandInNetwork implements AdapterLookup.Adapter {
    private Activity activity;
    private Listener listener;

    @Override
    public void load(Activity activity, boolean fallback, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        listener.onLoaded();
    }

    @Override
    public boolean show() {
        final Dialog dialog = new Dialog(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        TextView text = new TextView(activity);
        text.setText("Ad");
        text.setTextColor(Color.BLACK);
        text.setTextSize(40);
        content.addView(text);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        content.addView(close);
        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onDismissed();
            }
        });
        dialog.show();
        listener.onShown();
        return true;
    }
}
