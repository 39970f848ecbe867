/*
 * Keeps AoipRegistry and the app table in step with package installs and removals, and decides
 * which package hosts the shared service. The registry list is treated as ordered: the entry at
 * index 0 is the package whose service is started. When a removed or added package changes the
 * head, this package hands over or takes over the service and broadcasts ServiceRestartDone. Other
 * changes are reported to the head's service through a flagged intent, and replacing updates are
 * ignored.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.logging.AoeLog;

import java.util.List;

import unnamed.AoeApp;
import unnamed.AoeUtil;
import unnamed.AoipEntry;
import unnamed.AoipRegistry;

/**
 * 应用安装卸载广播接收 PackageReceiver .
 */
public class PackageReceiver extends BroadcastReceiver {

	// 广播通知服务已在目标版本上重启
	private static void sendRestartDone(Context context, AoipEntry targetVersion) {
		Intent nextVersionIntent = new Intent("com.cmcc.aoe.service.ServiceRestartDone");
		nextVersionIntent.putExtra("rebind_aoe_version", targetVersion);
		context.sendBroadcast(nextVersionIntent);
	}

	private static void sendFlaggedIntent(Context context, String flag,
			AoipEntry curVersion, AoipEntry targetVersion) {
		// Targets the service of curVersion, the current head entry, while the appId and
		// packageName extras describe the package that was removed or added.
		Intent intent = new Intent();
		intent.setClassName(curVersion.getPkgName(), curVersion.getServiceName());
		intent.putExtra("appId", targetVersion.getAppId());
		intent.putExtra("packageName", targetVersion.getPkgName());
		intent.putExtra("flag", flag);
		context.startService(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AoeLog.debug("PackageReceiver", "PackageReceiver onReceive" + action);
		if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				return;// 应用更新,并未卸载
			}
			/*
			 * 如果程序删除的是SDK所在的包,则下一版本号(已上线的)建立SDK;如果程序删除的不是SDK所在的包,但是是相关版本的包,则只需要下线更新列表即可
			 */
			String removeApp = intent.getDataString().substring(8);// 删除App
			AoipEntry version = null;
			// removeApp is the data string without its first 8 characters, the package: prefix;
			// for example package:com.example.app gives com.example.app.
			version = AoipRegistry.getInstance(context).findByPackageName(removeApp);
			AoeLog.debug("PackageReceiver", "onPackageRemove remove app name is:" + removeApp);
			if (version != null) {
				AoeLog.debug("PackageReceiver", "onPackageRemove get version from version db" + version.toString());
				List<AoipEntry> versionList = AoipRegistry.getInstance(context).getAll();
				// An empty registry is refreshed and read again before its head entry is
				// inspected.
				if (versionList.size() == 0) {
					AoeUtil.refreshAppList(context);
					versionList = AoipRegistry.getInstance(context).getAll();
				}
				// The removed package was the head, so the second entry, if there is one, becomes
				// the new host. Only the package that matches that entry starts the service and
				// announces it.
				if (versionList.get(0).getPkgName().equals(removeApp)) {
					AoipEntry targetVersion = null;
					if (versionList.size() > 1) {
						targetVersion = versionList.get(1);
					}
					if (targetVersion != null && context.getPackageName().equals(targetVersion.getPkgName())) {
						AoeUtil.startAoeService(context,targetVersion.getPkgName(), targetVersion.getServiceName());
						sendRestartDone(context, targetVersion);
					}
				} else if (context.getPackageName().equals(versionList.get(0).getPkgName())) {
					AoeApp app = AoeUtil.getInstance(context).findByPkgName(removeApp);
					// Only an app with a non-empty token causes an uninstallApp notice to the
					// head's service.
					if (app != null && app.getToken() != null
							&& !app.getToken().equals("")) {
						sendFlaggedIntent(context, "uninstallApp", versionList.get(0), version);
						AoeLog.info("PackageReceiver", "Send uninstall info to server");
					}
				}
				// Both tables drop the removed package whichever branch ran above.
				AoeUtil.getInstance(context).deleteByPkgName(removeApp);
				AoipRegistry.getInstance(context).deleteByPackageName(removeApp);
			}
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			// 如果程序安装的是SDK所在的包,则下一版本号(已上线的)建立SDK;如果程序安装的不是SDK所在的包,但是是相关版本的包,则只需要下线更新列表即可
			String appName = intent.getDataString().substring(8);
			AoeLog.info("PackageReceiver", "onPackageAdd package name is: " + appName);
			AoeLog.info("PackageReceiver", "package receiver package name is: "+ context.getPackageName());
			AoipEntry userApp =AoeUtil.loadAppInfo(context,appName);
			// When loadAppInfo finds nothing for the added package, the registry is left unchanged
			// and only a start attempt is made, with the connect broadcast as the fallback.
			if (userApp == null) {
				if (!AoeUtil.tryStart(context)) {
					context.sendBroadcast(new Intent("com.leadtone.aoe.package.connect"));
				}
				return;
			} else {
				if (AoipRegistry.getInstance(context).getAll().size() == 0) {
					AoeUtil.refreshAppList(context);
				} else {
					// A new app id is added to both the registry and the app table; an id already
					// present leaves both as they are.
					if(AoipRegistry.getInstance(context).findByAppId(userApp.getAppId())==null){
						AoipRegistry.getInstance(context).addEntry(userApp);
						AoeApp app = new AoeApp(userApp.getAppId(), userApp.getPkgName());
						AoeUtil.getInstance(context).insertApp(app);
					}
				}
			}
			List<AoipEntry> aoeVersionList = AoipRegistry.getInstance(context).getAll();
			// If the added package is now the head and this package was second, this package hands
			// over: it broadcasts ServiceUnbind, stops its own service, starts the head's service
			// and announces the head as the restart target.
			if (aoeVersionList.get(0).getPkgName().equals(appName)) {
				if (aoeVersionList.size() > 1) {
					AoipEntry firstVersion = aoeVersionList.get(0);
					AoipEntry nextVersion = aoeVersionList.get(1);
					AoeLog.debug("PackageReceiver", "firstVersion:" + firstVersion.toString());
					AoeLog.debug("PackageReceiver", "nextVersion:" + nextVersion.toString());
					// 如果当前版本是第二版本,则发广播通知
					if (nextVersion.getPkgName().equals(context.getPackageName())) {
						context.sendBroadcast(new Intent("com.cmcc.aoe.service.ServiceUnbind"));
						
						String packageName = nextVersion.getPkgName();
						String serviceName = nextVersion.getServiceName();
						Intent intent2 = new Intent();
						intent2.setClassName(packageName, serviceName);
						context.stopService(intent2);
						AoeLog.infoWithFile("Util","Stop Service packageName:" + packageName+ " serviceName:" + serviceName);
						
						AoeUtil.startAoeService(context,aoeVersionList.get(0).getPkgName(), aoeVersionList.get(0).getServiceName());
						sendRestartDone(context, firstVersion);
						AoeLog.info("PackageReceiver", "Next version is:"+ nextVersion.getAppId() + " send rebind");
					}
				}
			} else if (context.getPackageName().equals(aoeVersionList.get(0).getPkgName())) {
				// Otherwise, if this package is the head, its service is told about the added
				// package, but only when the registry has an entry for it.
				AoipEntry addAppEntry = AoipRegistry.getInstance(context).findByPackageName(appName);
				if(addAppEntry!=null)
				 	sendFlaggedIntent(context, "packageAdd", aoeVersionList.get(0), addAppEntry);
			}
		}
	}
}
