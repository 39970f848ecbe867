/*
 * Turns report broadcasts into cached business records and uploads log text as one message.
 * onReceive handles only the action com.cmcc.aoe.business.report. A key extra of report uploads at
 * once; any other key builds a record that is passed to AoeUtil.cacheRecord. reportData runs when
 * that call returns 2. reportData sends whatever LogFileUtil.readAllLogs returns by placing it on
 * AoeStateMachine.upQueue, and moves the connection status when the data link is not open.
 */
package com.cmcc.aoe.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.c.a.a.b.trace.SeqCounter;
import com.cmcc.aoe.logging.AoeLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AoeApp;
import unnamed.AoeMessage;
import unnamed.AoeStateMachine;
import unnamed.AoeUtil;
import unnamed.BusinessStatus;
import unnamed.LogFileUtil;
import unnamed.MessageBuilder;
import unnamed.ReportMessage;

public class BusinessReceiver extends BroadcastReceiver {
    private static String TAG = "BusinessReceiver";

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    public static final String businessFilePath = Environment.getExternalStorageDirectory().getPath()
        + "/business.txt";

    /**
     * Does nothing when the log text is null or empty; otherwise wraps it in a code 99 log message
     * with a fixed appId, a timestamp and the next SeqCounter number.
     */
    private static void reportData(Context context) {
        String originalData = LogFileUtil.readAllLogs();
        if (originalData != null && !"".equals(originalData)) {

            AoeMessage aoeMessage = new AoeMessage();
            aoeMessage.setCode("99");
            aoeMessage.setAppId("999999999998");
            // getBytes encodes with the platform default charset.
            aoeMessage.setContent(originalData.getBytes());
            aoeMessage.setType("log");
            aoeMessage.setTimestamp(AoeUtil.getTimestamp());
            aoeMessage.setSequence(String.valueOf(SeqCounter.next()));
            aoeMessage.setPackageName(context.getPackageName());
            ReportMessage reportMessage = new ReportMessage();
            reportMessage.key = aoeMessage.getAppId();
            reportMessage.code = aoeMessage.getCode();
            reportMessage.aoeMessage = aoeMessage;
            //将拼接好的消息内容给到Message对象并将其放入消息发送池
            reportMessage.message = MessageBuilder.buildMessage(aoeMessage, context);

            // The message is queued before the status check, so it sits in upQueue even when no
            // status change is made.
            AoeStateMachine.upQueue.add(reportMessage);
            // When the data connection is not open but the network is connected, the status is set
            // to not available and then available, so it ends as available after a change rather
            // than a single set.
            if (AoeStateMachine.connectionState.getStatus().getBusinessStatus() != BusinessStatus.AOI_GW_DATA_CONNECTION_OPEN
                && AoeUtil.isNetworkConnected(context)) {
                AoeStateMachine.connectionState.setServiceStatus(BusinessStatus.NETWORK_NOT_AVAILABLE);
                AoeStateMachine.connectionState.setServiceStatus(BusinessStatus.NETWORK_AVAILABLE);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AoeLog.log(TAG, "onReciever");
        if (intent != null) {
            String action = intent.getAction();
            if ("com.cmcc.aoe.business.report".equals(action)) {
                String businessCode = intent.getStringExtra("key");
                // A key of report uploads without caching a new record.
                if ("report".equals(businessCode)) {
                    reportData(context);
                } else {
                    String report = "";

                    String info = intent.getStringExtra("value");
                    String appId = intent.getStringExtra("appId");
                    String taskId = intent.getStringExtra("taskId");

                    try {
                        // A missing taskId becomes empty so join never receives null for it.
                        if (null == taskId) {
                            taskId = "";
                        }
                        String time = dateFormat.format(new Date(System.currentTimeMillis()));
                        AoeApp aoeApp = AoeUtil.getInstance(context).findByAppId(appId);
                        String token = (aoeApp != null ? aoeApp.getToken() : "");

                        // Record layout by code: 01 gives code, time and taskId; 02, 04 and 06
                        // give code and time; 03 gives code, time and the value extra. Any other
                        // code leaves report empty, so nothing is cached. A missing key extra
                        // throws here and is only logged.
                        if (businessCode.equals("01") || businessCode.equals("02")
                            || businessCode.equals("06")) {
                            if (businessCode.equals("02") || businessCode.equals("06")) {

                                report = AoeUtil.join(new String[] {
                                    businessCode,
                                    time
                                });
                            } else {
                                report = AoeUtil.join(new String[] {
                                    businessCode,
                                    time,
                                    taskId
                                });
                            }
                        } else if (businessCode.equals("03")) {
                            report = AoeUtil.join(new String[] {
                                businessCode,
                                time,
                                info
                            });
                        } else if (businessCode.equals("04")) {
                            report = AoeUtil.join(new String[] {
                                businessCode,
                                time,
                            });
                        }
                        // Trimming runs before every cache attempt, even when report is empty.
                        LogFileUtil.trimLogsIfOversized();
                        if (report != null && report.length() > 0) {
                            // A result of 2 from cacheRecord triggers an immediate reportData
                            // upload.
                            if (AoeUtil.cacheRecord(appId, token, report) == 2) {
                                reportData(context);
                            }
                        }
                    } catch (Exception e) {
                        AoeLog.log(TAG, "formatUploadData Exception");
                    }
                }
            }
        }
    }
}
