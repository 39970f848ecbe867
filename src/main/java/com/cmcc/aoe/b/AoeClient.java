/*
 * Ties a host app to the push service. start checks that the given appId matches the one AoeUtil
 * reports for the context, then marks the settings initialized. It registers for restart and
 * unbind broadcasts, starts the first registered service if it is not running, and binds to it.
 * The receiver, reply handler and service connection are built around this instance. Static
 * methods expose its private fields and rebind or unbind it when the service restarts or goes
 * away.
 */
package com.cmcc.aoe.b;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Messenger;

import java.text.SimpleDateFormat;
import java.util.List;

import unnamed.AoeApp;
import unnamed.AoeDelegate;
import unnamed.AoeServiceConnection;
import unnamed.RebindReceiver;
import unnamed.AoeUtil;
import unnamed.AoipEntry;
import unnamed.AoipRegistry;
import unnamed.ReplyHandler;
import com.cmcc.aoe.a.AoeSettings;
import com.cmcc.aoe.logging.AoeLog;

/**
 * @Class AoeClient
 * @Description 提供给第三方使用的客户端接口类
 */

public final class AoeClient {

    private ConnectionListener listener;
    private String appId;
    private Context context;
    private RebindReceiver receiver = new RebindReceiver(this, (byte) 0); // 接收解绑服务广播
    
    /**
     * Null until setRemoteMessenger stores the bound service's Messenger; unbindService treats
     * null as not bound.
     */
    private Messenger remoteMessenger = null;
    private Messenger localMessenger = new Messenger(new ReplyHandler(this, (byte) 0)); // 设置消息回调处理
    private ServiceConnection serviceConnection = new AoeServiceConnection(this);
    
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    
    private AoeDelegate delegate;

    /**
     * 启动aoi service
     * @param context
     * @param appId
     * @param listener
     */
    public final void start(Context context, String appId, ConnectionListener listener) {
        // A non-null listener means start already ran, so later calls return without rebinding;
        // passing a null listener leaves this guard open.
        if (this.listener != null) {
            return;
        }
        String sourceAppId = AoeUtil.getAppId(context);
        // Returns silently when the appId differs from the context's own; a null appId throws
        // here.
        if (!appId.equals(sourceAppId)) {
            return;
        }

        // 置为已初始化不论AOP是否初始化
        AoeSettings.markInitialized(context);
        
        // Fields are set only after both checks pass, while the init flag above is already
        // written.
        this.listener = listener;
        this.context = context;
        this.appId = appId;

        // 绑定广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cmcc.aoe.service.ServiceRestartDone");
        intentFilter.addAction("com.cmcc.aoe.service.ServiceUnbind");
        this.context.registerReceiver(this.receiver, intentFilter);

        // 刷新应用列表
        AoeUtil.refreshAppList(this.context);

        // 启动aoi service
        List<AoipEntry> aoipList = AoipRegistry.getInstance(this.context).getAll();
        // With no registered entry nothing is started or bound; otherwise only the first entry is
        // used, e.g. with entries A and B only A's service is started and bound.
        if (aoipList.size() != 0) {
            String packageName = aoipList.get(0).getPkgName();
            String serviceName = aoipList.get(0).getServiceName();
            if (!AoeUtil.isServiceRunning(this.context)) {
                AoeUtil.startAoeService(this.context, packageName, serviceName);
            }

            // 绑定aoi service
            Intent intent = new Intent();
            intent.setClassName(packageName, serviceName);
            // BIND_AUTO_CREATE creates the service while bound if it is not already running.
            this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        
        try {
            // Optional second callback: the named class is created with its no-arg constructor and
            // kept only if it implements AoeDelegate; any failure is printed and delegate stays
            // null.
            String delegateClass = AoeUtil.getSecondCallback(this.context);
            if (delegateClass != null) {
                Object delegateObj = Class.forName(delegateClass).newInstance();
                if (delegateObj instanceof AoeDelegate) {
                    delegate = (AoeDelegate) delegateObj;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 接收AOP重启后，AOI销毁的广播，然后绑定AOP重启拉起的AOI
     * @param intent
     */
    public static void rebindService(AoeClient client, Intent intent) {
        // Only the sent entry's package name is used; a missing extra, or a package loadAppInfo
        // cannot resolve, ends the call.
        AoipEntry sentEntry = (AoipEntry)intent.getSerializableExtra("rebind_aoe_version");
        // 广播可由任意应用发出: 只按包管理器中该包声明的注册服务绑定
        AoipEntry aoipEntry = sentEntry == null ? null : AoeUtil.loadAppInfo(client.context, sentEntry.getPkgName());
        if (aoipEntry == null) {
            return;
        }

        // An appId not yet registered is added both to AoipRegistry and as a new AoeApp, so later
        // lookups by appId succeed; a known appId is bound with no changes.
        if (AoipRegistry.getInstance(client.context).findByAppId(aoipEntry.getAppId()) == null) {
            AoipRegistry.getInstance(client.context).addEntry(aoipEntry);
            AoeApp aoeApp = new AoeApp(aoipEntry.getAppId(), aoipEntry.getPkgName());
            AoeUtil.getInstance(client.context).insertApp(aoeApp);
        }

        Intent serviceIntent = new Intent();
        serviceIntent.setClassName(aoipEntry.getPkgName(), aoipEntry.getServiceName());
        // Reuses the same ServiceConnection that start binds with.
        client.context.bindService(serviceIntent, client.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 解绑AOI
     */
    public static void unbindService(AoeClient client) {
        // Acts only while a remote Messenger is held and clears it before unbinding, so a repeat
        // call does nothing; a null context, as before a successful start, skips unbindService.
        if (client.remoteMessenger != null) {
            client.remoteMessenger = null;
            if (client.serviceConnection != null && client.context != null) {
                client.context.unbindService(client.serviceConnection);
                AoeLog.log("AoiSDK", "unBind older version AoeService");
            }
        }
    }

    public static String getAppId(AoeClient client) {
        return client.appId;
    }

    public static Messenger getLocalMessenger(AoeClient client) {
        return client.localMessenger;
    }

    public static void setRemoteMessenger(AoeClient client, Messenger remoteMessenger) {
        client.remoteMessenger = remoteMessenger;
    }

    public static Messenger getRemoteMessenger(AoeClient client) {
        return client.remoteMessenger;
    }

    public static Context getContext(AoeClient client) {
        return client.context;
    }

    public static AoeDelegate getDelegate(AoeClient client) {
        return client.delegate;
    }

    public static ConnectionListener getListener(AoeClient client) {
        return client.listener;
    }
}
