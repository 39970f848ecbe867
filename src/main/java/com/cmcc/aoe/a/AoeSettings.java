/*
 * Persists the push client's settings in two stores. Device-wide values go to Settings.System:
 * server address, ports, IMSI, device token, DNS, message number and version. The init flag,
 * send-failed flag and heartbeat interval go to the app-private SharedPreferences file
 * aoe_setting. Every method is static, and all but getServerPassword are synchronized on the
 * class, so those calls do not interleave within one process. Readers return null for strings and
 * 0 for ints whose key was never written. clearSession resets most of both stores and then empties
 * the app list and the data store.
 */
package com.cmcc.aoe.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import unnamed.AoeDataStore;
import unnamed.AoeUtil;
import unnamed.AppCredentials;

public final class AoeSettings {
    
    /**
     * Returns null if saveAopVersion has never stored a value.
     */
    public static synchronized String getAopVersion(Context ctx) {
        return Settings.System.getString(ctx.getContentResolver(), "AOPVersion");
    }
    
    /**
     * Writes the four credential fields to Settings.System, which needs the WRITE_SETTINGS
     * permission; getServerConfig reads back the same four keys.
     */
    public static synchronized void saveServerConfig(AppCredentials credentials, Context ctx) {
        Settings.System.putString(ctx.getContentResolver(), "AoiAddress", credentials.address);
        Settings.System.putString(ctx.getContentResolver(), "AoiPort", credentials.port);
        Settings.System.putString(ctx.getContentResolver(), "AoiSslPort", credentials.sslPort);
        Settings.System.putString(ctx.getContentResolver(), "Device_Imsi", credentials.imsi);
    }
    
    /**
     * Sets AOI_INIT to 1 for getInitState; no method here resets it, so once set it stays set.
     */
    public static synchronized void markInitialized(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("AOI_INIT", 1);
        // commit writes to disk before returning; its boolean success result is ignored.
        editor.commit();
    }
    
    public static synchronized int getSendFailedFlag(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        // Defaults to 0 when the flag was never saved; clearSession also writes 0.
        return prefs.getInt("send_message_failed_flag", 0);
    }
    
    public static synchronized int getHeartbeatInterval(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        // The key is spelled heartbeat_internal, shared with saveHeartbeatInterval; 0 means it was
        // never set.
        return prefs.getInt("heartbeat_internal", 0);
    }
    
    public static synchronized void saveDeviceToken(String token, Context ctx) {
        // A null token or context makes this a silent no-op, so any existing token is kept.
        if (token != null && ctx != null) {
            Settings.System.putString(ctx.getContentResolver(), "Device_Token", token);
        }
    }
    
    public static synchronized void saveSendFailedFlag(int flag, Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("send_message_failed_flag", flag);
        editor.commit();
    }
    
    public static synchronized void setBootComplete(int value, Context ctx) {
        // Stored as an int in Settings.System; getBootComplete reads it back with default 0.
        Settings.System.putInt(ctx.getContentResolver(), "device_is_bootComplete", value);
    }
    
    public static synchronized String getDnsIp(Context ctx) {
        return Settings.System.getString(ctx.getContentResolver(), "aoi_dns_ip");
    }
    
    public static synchronized String getDnsPort(Context ctx) {
        return Settings.System.getString(ctx.getContentResolver(), "aoi_dns_port");
    }
    
    public static synchronized String getMessageNumber(Context ctx) {
        return Settings.System.getString(ctx.getContentResolver(), "aoi_message_number");
    }
    
    public static synchronized void saveDnsPort(String port, Context ctx) {
        Settings.System.putString(ctx.getContentResolver(), "aoi_dns_port", port);
    }
    
    public static synchronized void saveHeartbeatInterval(int interval, Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("heartbeat_internal", interval);
        editor.commit();
    }
    
    public static synchronized int getBootComplete(Context ctx) {
        return Settings.System.getInt(ctx.getContentResolver(), "device_is_bootComplete", 0);
    }
    
    public static synchronized void saveDnsIp(String ip, Context ctx) {
        Settings.System.putString(ctx.getContentResolver(), "aoi_dns_ip", ip);
    }
    
    public static synchronized void saveAopVersion(String version, Context ctx) {
        Settings.System.putString(ctx.getContentResolver(), "AOPVersion", version);
    }
    
    public static String getServerPassword(Context ctx) {
        return Settings.System.getString(ctx.getContentResolver(), "aoi_server_password");
    }
    
    public static synchronized int getInitState(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        return prefs.getInt("AOI_INIT", 0);
    }
    
    public static synchronized void saveMessageNumber(String number, Context ctx) {
        Settings.System.putString(ctx.getContentResolver(), "aoi_message_number", number);
    }
    
    /**
     * Builds a new AppCredentials from the four keys saveServerConfig writes; any key never
     * written comes back as a null field.
     */
    public static synchronized AppCredentials getServerConfig(Context ctx) {
        String address = Settings.System.getString(ctx.getContentResolver(), "AoiAddress");
        String port = Settings.System.getString(ctx.getContentResolver(), "AoiPort");
        String sslPort = Settings.System.getString(ctx.getContentResolver(), "AoiSslPort");
        String imsi = Settings.System.getString(ctx.getContentResolver(), "Device_Imsi");
        return new AppCredentials(address, port, sslPort, imsi);
    }
    
    /**
     * Writing null to each key clears the DNS IP, DNS port and message number, so their getters
     * then return null.
     */
    public static synchronized void clearDnsInfo(Context ctx) {
        Settings.System.putString(ctx.getContentResolver(), "aoi_dns_ip", null);
        Settings.System.putString(ctx.getContentResolver(), "aoi_dns_port", null);
        Settings.System.putString(ctx.getContentResolver(), "aoi_message_number", null);
    }
    
    /**
     * Sets the send-failed flag to 0 and the sleep flag to 0. Nulls the server address, port,
     * IMSI, password and both SMS send times. Removes device_token and need_reconnection_flag from
     * aoe_setting. Finally empties the app list and the data store.
     */
    public static synchronized void clearSession(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("aoe_setting", Context.MODE_PRIVATE);
        // This editor is taken before saveSendFailedFlag commits through its own editor; the two
        // removals below are committed separately afterwards.
        SharedPreferences.Editor editor = prefs.edit();
        
        saveSendFailedFlag(0, ctx);
        Settings.System.putString(ctx.getContentResolver(), "AoiAddress", null);
        Settings.System.putString(ctx.getContentResolver(), "AoiPort", null);
        Settings.System.putString(ctx.getContentResolver(), "Device_Imsi", null);
        Settings.System.putString(ctx.getContentResolver(), "aoi_server_password", null);
        editor.remove("device_token");
        editor.remove("need_reconnection_flag");
        editor.commit();
        Settings.System.putString(ctx.getContentResolver(), "aoi_sms_send_time", null);
        Settings.System.putString(ctx.getContentResolver(), "aoi_sms_send_time_total", null);
        Settings.System.putInt(ctx.getContentResolver(), "aoi_cmcc_is_sleep", 0);
        
        // Runs only after every settings write above, clearing the app records and the data store
        // held by these singletons.
        AoeUtil.getInstance(ctx).deleteAllApps();
        AoeDataStore.getInstance(ctx).clearAll();
    }
    
    public static synchronized String getImsi(Context ctx) {
        return Settings.System.getString(ctx.getContentResolver(), "Device_Imsi");
    }
    
    /**
     * Returns null rather than throwing when ctx is null, matching the null check in
     * saveDeviceToken.
     */
    public static synchronized String getDeviceToken(Context ctx) {
        if (ctx != null) {
            return Settings.System.getString(ctx.getContentResolver(), "Device_Token");
        } else {
            return null;
        }
    }
}
