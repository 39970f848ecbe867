/*
 * Shows a two-button alert whose title, text and button labels come from the launching Intent, and
 * provides a static helper that starts a system download and caches a report record. onCreate
 * keeps appId, taskId and msgId from the Intent. It wires the left button to AlertOpenListener
 * with that Intent and the right button to AlertDismissListener. downloadAndReport reads the same
 * fields through the activity passed to it.
 */
package com.cmcc.aoe.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AlertDismissListener;
import unnamed.AlertOpenListener;
import unnamed.AoeApp;
import unnamed.AoeUtil;

public class MessageAlert extends Activity {

    private String appId;

    private String msgId;

    private String taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at runtime, so the host package must ship
        // layout alert_message with ids message, confirm and cancle.
        setContentView(getResources().getIdentifier("alert_message", "layout", getPackageName()));
        Intent intent = getIntent();

        appId = intent.getStringExtra("appId");
        taskId = intent.getStringExtra("taskId");
        msgId = intent.getStringExtra("msgId");

        String dialogTitle = intent.getStringExtra("dialogTitle");
        // Without a dialogTitle extra the title falls back to a fixed default; missing message or
        // button extras keep the layout's own text.
        if (dialogTitle == null) {
            setTitle("提示");
        } else {
            setTitle(dialogTitle);
        }

        TextView message = (TextView)findViewById(getResources().getIdentifier("message", "id", getPackageName()));
        String dialogMsg = intent.getStringExtra("dialogMsg");
        if (dialogMsg != null) {
            message.setText(dialogMsg);
        }
        Button leftButton = (Button)findViewById(getResources().getIdentifier("confirm", "id", getPackageName()));
        String leftButtonWord = intent.getStringExtra("leftButton");
        if (leftButtonWord != null) {
            leftButton.setText(leftButtonWord);
        }
        leftButton.setOnClickListener(new AlertOpenListener(this, intent));

        Button rightButton = (Button)findViewById(getResources().getIdentifier("cancle", "id", getPackageName()));
        String rightButtonWord = intent.getStringExtra("rightButton");
        if (rightButtonWord != null) {
            rightButton.setText(rightButtonWord);
        }
        rightButton.setOnClickListener(new AlertDismissListener(this));
    }

    /**
     * Static and given the activity explicitly, so code outside the instance can run it and reach
     * the private ids.
     */
    public static void downloadAndReport(MessageAlert self, Intent intent) {
        // finish only schedules the activity to close, so self stays usable below as a Context for
        // the toast and the system service.
        self.finish();
        String downloadUrl = intent.getStringExtra("url");
        String loadTitle = intent.getStringExtra("loadTitle");
        if (downloadUrl == null) {
            Toast.makeText(self, "下载地址错误", Toast.LENGTH_LONG).show();
        } else {
            DownloadManager downloadManager;
            downloadManager = (DownloadManager)self.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(downloadUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            if (loadTitle != null) {
                request.setTitle(loadTitle);
            }
            downloadManager.enqueue(request);

            AoeApp aoeApp = AoeUtil.getInstance(self).findByAppId(self.appId);
            // An appId with no stored app gives an empty token rather than null.
            String token = (aoeApp != null ? aoeApp.getToken() : "");

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String time = dateFormat.format(new Date(System.currentTimeMillis()));

            // A missing msgId is stored as 0 so the record keeps four parts; this overwrites the
            // field itself.
            if (null == self.msgId) {
                self.msgId = "0";
            }

            // The record is code 09, a 14-digit timestamp from yyyyMMddHHmmss, taskId and msgId;
            // it is cached only when join returns a non-empty string.
            String data = AoeUtil.join("09", time, self.taskId, self.msgId);
            if (!"".equals(data)) {
                AoeUtil.cacheRecord(self.appId, token, data);
            }
        }
    }
}
