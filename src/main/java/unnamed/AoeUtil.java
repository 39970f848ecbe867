/*
 * Static helpers and a per-process singleton for a push client. They read manifest metadata of
 * packages that expose the register service action, rebuild the shared registry of those packages
 * and start the first entry's service. They deliver tokens, pushes and post results to client
 * messengers held in AoeService.appMessengers, and when no messenger is registered they store the
 * message and broadcast a wakeup instead. Other helpers cover network and SIM checks, DES and
 * digest codecs, base32 decoding and metadata string parsing. The instance methods read and write
 * the apps table through the shared dbHelper, and each is synchronized on the singleton.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.a.AoeSettings;
import com.cmcc.aoe.logging.AoeLog;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class AoeUtil {

	/**
	 * Open helper for the apps table, set once by the private constructor from the Context first
	 * passed to getInstance.
	 */
	public AoiDatabaseHelper dbHelper;
	
	private AoeUtil(Context context) {
		this.dbHelper = AoiDatabaseHelper.getInstance(context);
	}
	
	/**
	 * Caches one log record through LogFileUtil against a 2048-byte total. Returns 0 when the
	 * current total log size plus the new item stays at or under 2048 bytes, and 2 otherwise or
	 * when any exception is caught. For example, with 2000 bytes already logged, a 60-byte item
	 * gives 2060 > 2048 and result 2.
	 */
	public static int cacheRecord(String appId, String token, String record){
		int result = 2;//缓存失败
		try{
			// The index file is created before the size total is read.
			if(!LogFileUtil.fileExists(LogFileUtil.indexFilePath)){
				LogFileUtil.ensureIndexFile();
			}
			long totalLogSize1 = LogFileUtil.totalLogSize();
			String newLogItem1 = appId + "," + token + "," + record;
			String newLogItem2 = "," + record;
			String currentFilePath = LogFileUtil.buildLogPath(appId);
			if(LogFileUtil.fileExists(currentFilePath)){
				// An existing per-app file measures the whole item, with appId and token, while a
				// newly created file measures only the comma and the record.
				if(totalLogSize1 + newLogItem1.getBytes().length>2048L){
					LogFileUtil.appendLog(appId, token, record);
				}else{
					LogFileUtil.appendLog(appId, token, record);
					result = 0;
				}
			}else{
				// The per-app file is created first; writeLog is reached only when the size check
				// passes.
				LogFileUtil.ensureFile(currentFilePath);
				if(totalLogSize1 + newLogItem2.getBytes().length>2048L){
					
				}else{
					LogFileUtil.writeLog(appId, token, record);
					result =0;
				}
			}
		}catch(Exception e1){
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the APK file's last-modified time in milliseconds, read from sourceDir.
	 * File.lastModified gives 0 when the file is absent, so callers then store "0".
	 */
	private static long getSourceModified(ApplicationInfo applicationInfo) {
		String str1 = applicationInfo.sourceDir;
		File file = new File(str1);
		long l = file.lastModified();
		return l;
	}

    public static AoeUtil instance = null;

    /**
     * Lazily creates the singleton under the class lock. The Context is used only on the first
     * call, and later arguments are ignored.
     */
    public static synchronized AoeUtil getInstance(Context paramContext)
    {
      if (instance == null)
      {
        instance = new AoeUtil(paramContext);
      }
      return instance;
    }

	/**
	 * Builds a registry entry for one installed package from its appid_with_aoe metadata and the
	 * service answering the register action. Returns null when that metadata is absent or on any
	 * exception, for example when no such service resolves and rInfo is null.
	 */
	public static AoipEntry loadAppInfo(Context context, String servicePkgName) {
		PackageManager pmManager = context.getPackageManager();
		AoipEntry result = null;
		try {
			ApplicationInfo info = pmManager.getApplicationInfo(servicePkgName, PackageManager.GET_META_DATA);
			//获取appid
			String appId = info.metaData.getString("appid_with_aoe");
			if ( appId != null){
				Intent serviceIntent = new Intent("com.cmcc.aoe.AOEService.Register");
				serviceIntent.setPackage(servicePkgName);
				ResolveInfo rInfo = pmManager.resolveService(serviceIntent, PackageManager.GET_META_DATA);//获取service的信息
				// Keeps the text between the first "(" and the last character, so "id(12345)"
				// gives "12345". Without a "(", indexOf gives -1, so only the last character is
				// dropped.
				appId = appId.substring(appId.indexOf("(")+1, appId.length()-1);
				Object serviceVerInMetadata = null;
				try {
					serviceVerInMetadata = rInfo.serviceInfo.metaData.get("service_version");
				} catch (Exception e ) {}
				// Version precedence: the Version field read from the package's own code, then the
				// service_version metadata, then "1.0.0".
				String serviceVer = readServiceVersion(context, rInfo.serviceInfo);
				if (serviceVer == null) {
					if (serviceVerInMetadata == null) {
						serviceVer = "1.0.0";
					} else
						serviceVer = serviceVerInMetadata + "";
				}
				String serviceName = rInfo.serviceInfo.name;
				String sourceModified = getSourceModified(info)+"";
				result = new AoipEntry();
				result.setAppId(appId);
				result.setVersion(serviceVer);
				result.setPkgName(servicePkgName);
				result.setServiceName(serviceName);
				result.setSourceModified(sourceModified);
			}
		} catch (Exception e) {}
		return result;
	}

	/**
	 * Loads the other package's APK through a new PathClassLoader, with its sourceDir as the dex
	 * path. It then instantiates the named class with its no-argument constructor and reads its
	 * declared Version field, even if private, as a string. Any failure, such as a missing class
	 * or field, is printed and yields null.
	 */
	private static String readServiceVersion(Context c, ServiceInfo si)
	{
		String ver = null;
		try {

			String apkPath = si.applicationInfo.sourceDir;
			String apkDataDir = c.getApplicationInfo().dataDir;
			String apkNativeLibDir = si.applicationInfo.nativeLibraryDir;

			// The parent is the loader of ServiceInfo, a framework class, so the named class is
			// resolved from the target APK rather than from this app's own classes.
			ClassLoader classLoader = new PathClassLoader(apkPath, apkDataDir, si.getClass().getClassLoader());

			String className = "com.cmcc.aoe.AoeVer";

			Class<?> aoeVer = classLoader.loadClass(className);
			AoeLog.debug("Util", "loadClass ok");
			Object vermoc = aoeVer.newInstance();
			Field verFile = aoeVer.getDeclaredField("Version");
			verFile.setAccessible(true);
			ver = verFile.get(vermoc) + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}

    /**
     * Hex-encodes a digest of data, using MD5 when algorithm is null or empty. Each byte becomes
     * two lowercase hex digits; byte 0x0A gives "a", which is padded to "0a". For an unknown
     * algorithm it returns null, because hex is still null when getInstance throws.
     */
    private static String hexDigest(byte[] data, String algorithm)
    {
      String hex = null;
      String result;
      try
      {
        if ((algorithm == null) || (algorithm.equals("")))
        {
          algorithm = "MD5";
        }
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        digest.update(data);
        byte[] hash = digest.digest();
        result = "";
        for (int i = 0; i < hash.length; i++)
        {
          hex = Integer.toHexString(0xFF & hash[i]);
          if (hex.length() == 1)
          {
            result = result+ "0";
          }
          result = result + hex;
        }
        return result;
      }
      catch (NoSuchAlgorithmException ex)
      {
        ex.printStackTrace();
        result = hex;
      }
      return result;
    }
    /**
     * Puts "|" between arguments and none at the end: join("a","b","c") gives "a|b|c", and no
     * arguments give "".
     */
    public static String join(String... ss) {
        String result = ""; int i = 0;
        for (String s : ss) {
            result += s;
            i++;
            if (i < ss.length) {
                result += "|";
            }
        }
        return result;
    }

	/**
	 * Delivers a push to the client registered under appId. With no messenger, the push is stored
	 * and the client woken through saveAndWakeup. Otherwise the payload is decoded as UTF-8 (empty
	 * when msg is null) and sent in a Bundle as message code 5 with errorCode 200. A
	 * RemoteException from send propagates to the caller.
	 */
	public static void sendPushMessage(Context context, String appId, int pushType, String pushProperty, String msgtype, byte[] msg, String msgId, String taskId) throws RemoteException {
		Messenger messenger = AoeService.appMessengers.get(appId);
		if(messenger==null){
			saveAndWakeup(context, appId, msgtype, msg, pushProperty, String.valueOf(pushType),msgId,taskId);
			return;
		}
		String dataStr = "";
		if(msg!=null){
			try {
				dataStr = new String (msg,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		Bundle bundle = new Bundle();
		bundle.putString("appid", appId);//传送appid
		bundle.putInt("errorCode", 200);//传送push是否成功信息
		bundle.putString("notifyData", dataStr);//传送业务内容
		bundle.putInt("PushType", pushType);
		bundle.putString("PushProperty", pushProperty);
		bundle.putString("msgId", msgId);
		bundle.putString("taskId", taskId);
		Message msgback = Message.obtain(null, 5, 0, 0);
		msgback.setData(bundle);
		messenger.send(msgback);
	}

	/**
	 * Starts the service by explicit package and class name, so only that component can receive
	 * the intent.
	 */
	public static void startAoeService(Context context, String pkgName, String serviceName) {
		Intent intent = new Intent();
        intent.setClassName(pkgName, serviceName);
		AoeLog.info("Util", "startService packageName="+pkgName + " serviceName=" + serviceName);
        context.startService(intent);
	}

	/**
	 * Same routing as sendPushMessage, but for a registration token, sent as message code 2. On
	 * the fallback path the token is stored as regid.getBytes(), so regid must then be non-null.
	 */
	public static void sendToken(Context context, String appId, String msgType, String regid, String taskId) throws RemoteException {
		Messenger messenger = AoeService.appMessengers.get(appId);
		if(messenger==null){
			saveAndWakeup(context, appId, msgType, regid.getBytes(), null, null,null,taskId);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("appid", appId);//传送appid
		bundle.putInt("errorCode", 200);
		bundle.putString("token", regid);//传送token
		bundle.putString("taskId", taskId);
		Message msgback = Message.obtain(null, 2, 0, 0);//获取regid
		msgback.setData(bundle);
		messenger.send(msgback);

	}

	/**
	 * Reports a post outcome to a client. The result code's first character is skipped and the
	 * rest parsed, so "E200" yields 200. A null code or one of length 0 or 1 leaves 0, and a
	 * non-numeric rest throws NumberFormatException. infoFlag must be non-null; its upper-cased
	 * form is what saveAndWakeup stores when no messenger exists.
	 */
	public static void handlePostResult(Context context, String appId, String infoFlag, byte[] msg, String resultCode) throws RemoteException {
		int errorCode=0;
		if(resultCode != null && resultCode.length() > 1){
			errorCode = Integer.valueOf (resultCode.substring(1,resultCode.length()));
		}
		Messenger messenger = AoeService.appMessengers.get(appId);
		String flag = infoFlag.toUpperCase();
		if(messenger==null){
			saveAndWakeup(context, appId, flag, msg, null,null,null,null);
			return;
		}
		// Success and failure flags send the same message code 8, carrying the parsed errorCode
		// and the raw bytes. The remaining known flags are only logged, and unmatched flags do
		// nothing.
		if("POSTSUCC".equals(flag)){//POST成功回复
			AoeLog.debug("ProcessorUtil", "POST appid " + appId);
			Bundle bundle = new Bundle();
			bundle.putString("appid", appId);//传送appid
			bundle.putInt("errorCode", errorCode);//传送错误码
			bundle.putByteArray("postData", msg);
			Message msgback = Message.obtain(null, 8, 0, 0);//返回POST结果
			msgback.setData(bundle);
			messenger.send(msgback);
			AoeLog.debug("ProcessorUtil", "POST SUCCEED 200");
		}else if("POSTFAILD".equals(flag)){//POST失败回复
			Bundle bundle = new Bundle();
			bundle.putString("appid", appId);//传送appid
			bundle.putInt("errorCode", errorCode);//传送错误码
			bundle.putByteArray("postData", msg);

			Message msgback = Message.obtain(null, 8, 0, 0);//返回POST结果
			msgback.setData(bundle);
			messenger.send(msgback);
			AoeLog.debug("ProcessorUtil", "POST FAILED 400");

		}else if("PSTASUCC".equals(flag)){//消息上传成功回复
			AoeLog.debug("ProcessorUtil", "PSTA SUCCEED 210");
		}else if("PSTAFAILD".equals(flag)){//消息上传失败回复
			AoeLog.debug("ProcessorUtil", "PSTA FAILED 410");
		}else if("MSG_UP_FULL".equals(flag)){//消息池满
			AoeLog.debug("ProcessorUtil", "MSG UP FULL 500");
		}else if("NO_NETWORK".equals(flag)){//无网络
			AoeLog.debug("ProcessorUtil", "NO NETWORK 100");
		}else if("NETWORK_INVAILIDATE".equals(flag)){//网络不可用
			AoeLog.debug("ProcessorUtil", "NETWORK CONN UNAVAILABLE 110");
		}
	
	}

	/**
	 * Always persists the message first through AoeDataStore. It then broadcasts the rebind wakeup
	 * to the entry's package only when the registry knows appId and its first entry is non-null.
	 * With no entry, the message stays stored and no broadcast is sent.
	 */
	public static void saveAndWakeup(Context context, String appId, String msgtype, byte[] msg, String pushProperty, String pushType, String msgId, String taskId) {
		PushMessage pushMessage = new PushMessage();
		pushMessage.setAppId(appId);
		pushMessage.setData(msg);
		pushMessage.setMessageType(msgtype);
		pushMessage.setPushProperty(pushProperty);
		pushMessage.setMsgId(msgId);
		pushMessage.setTaskId(taskId);
		pushMessage.setPushType(pushType);
		pushMessage.setPushProperty(pushProperty);
		AoeDataStore.getInstance(context).saveMessage(pushMessage);
		
		AoipEntry entry = AoipRegistry.getInstance(context).findByAppId(appId);
		if(entry==null){
			return;
		}
		if(AoipRegistry.getInstance(context).peekFirst()!=null){
			AoeLog.error("ProcessorUtil", "wakeup send rebind>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			Intent intent = new Intent("com.aoe.action.WAKEUP_APP_REBIND");
			intent.setPackage(entry.getPkgName());
			context.sendBroadcast(intent);
		}else{
			AoeLog.error("ProcessorUtil", "wakeup send rebind>>>>>>>>>>>>>>>>>>>>>>>>>>>>> first is null");
		}
	}

	/**
	 * Each call creates and starts a new BusinessLogWriter for the given directory.
	 */
	public static void startWorker(String busLogDir){
		BusinessLogWriter processor = new BusinessLogWriter(busLogDir);
		processor.start();
	}

	/**
	 * Sends message code 25 with the error code. Without a registered messenger the error is
	 * dropped, whereas pushes and tokens are stored in that case.
	 */
	public static void sendErrorCode(String appId,int errorCode) throws RemoteException {
		Messenger messenger = AoeService.appMessengers.get(appId);
		if(messenger==null){
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("appid", appId);//传送appid
		bundle.putInt("errorCode", errorCode);//传送错误码
		Message msgback = Message.obtain(null, 25, 0, 0);//错误信息
		msgback.setData(bundle);
		messenger.send(msgback);
	}

	/**
	 * Accepts only IMSIs of at least 15 characters that begin with 46000, 46002 or 46007. Among
	 * those it rejects one manufacturer, devices whose name starts with hwp6, and any device whose
	 * saved send-failed flag equals 1. Every other prefix, including those tested in the later
	 * empty branches, yields false.
	 */
	public static boolean isSupportedSim(String imsi, Context context) {		
		if (imsi == null || "".equals(imsi) || imsi.length() == 0) {
			return false;
		}
		if (imsi.length()<15) {
			return false;
		}
		boolean supported=false;

		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
			if("Xiaomi".equals(Build.MANUFACTURER)){
			} else if (Build.DEVICE.startsWith("hwp6")) {
				AoeLog.debug("SimUtil", "Device:hwp6");
			} else {
				if (AoeSettings.getSendFailedFlag(context) == 1) {
					return false;
				}
				supported = true;
			}
		} else if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46003")) {
		} else if (imsi.startsWith("40005")) {
		}
		return supported;
	}
	
	/**
	 * Uses DES in ECB mode with PKCS5 padding. Only the first 8 key bytes are used, and a shorter
	 * key makes DESKeySpec throw. Output is the input rounded up to the next multiple of 8, with a
	 * full extra block when already aligned: 5 bytes give 8, and 8 give 16. Errors are printed and
	 * return null.
	 */
	public static byte[] desEncrypt(byte[] src, byte[] keyByte) {
		   // DES算法要求有一个可信任的随机数源

		byte[] res=null;
		   
		try {
			SecureRandom sr = new SecureRandom();
			// 从原始密匙数据创建DESKeySpec对象
			DESKeySpec dks = new DESKeySpec(keyByte);
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
		   // Cipher对象实际完成加密操作
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// 用密匙初始化Cipher对象
			cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
			// 现在，获取数据并加密
			// 正式执行加密操作
			res = cipher.doFinal(src);
		} catch (Exception e) {
			System.err.println("DESAlgorithmEncryptError");
			e.printStackTrace();
		}
	return res;
 }

	/**
	 * Inverse of desEncrypt with the same key rules. Unlike it, failures such as bad padding are
	 * rethrown unchanged through sneakyThrow instead of returning null.
	 */
	public static byte[] desDecrypt(byte[] src, byte[] keyByte)
	{

		try
		{
	       // DES算法要求有一个可信任的随机数源
			   SecureRandom sr = new SecureRandom();
	       // 从原始密匙数据创建DESKeySpec对象
	       DESKeySpec dks = new DESKeySpec(keyByte);
			   // 创建一个密匙工厂，然后用它把DESKeySpec转换成
	       SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	       SecretKey securekey = keyFactory.generateSecret(dks);
	       // Cipher对象实际完成解密操作
			   Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
	       // 用密匙初始化Cipher对象
			   cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
	       // 正式执行解密操作
	       return cipher.doFinal(src);
		}
		catch(Exception e)
		{
			throw sneakyThrow(e);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked under erasure, so the original checked exception is thrown as
		// is. The RuntimeException return type lets callers write throw sneakyThrow(e), so the
		// compiler treats the branch as ending there.
		throw (T) thrown;
	}

	/**
	 * Current epoch milliseconds plus 10,000, so the stamp is ten seconds ahead, as a decimal
	 * string.
	 */
	public static String getTimestamp(){
		return String.valueOf(System.currentTimeMillis()+10*1000);
	}
	
	/**
	 * Scans every service answering the register action and returns the package of the first one
	 * whose stripped appid_with_aoe equals appId, or null if none does. Entries without metadata
	 * are skipped. A package lacking the key compares as "", so it matches only an empty appId.
	 * appId must be non-null.
	 */
	public static String findPackageName(Context context, String appId) {
		PackageManager packageManager = context.getPackageManager();
		Intent serviceIntent = new Intent("com.cmcc.aoe.AOEService.Register");
		List<ResolveInfo> infos = packageManager.queryIntentServices(serviceIntent, PackageManager.GET_META_DATA);
		for (int i = 0; i < infos.size(); i++) {
			if(infos.get(i)==null||infos.get(i).serviceInfo==null||infos.get(i).serviceInfo.applicationInfo==null||infos.get(i).serviceInfo.applicationInfo.metaData==null){
				continue;
			}
			Bundle bundle = infos.get(i).serviceInfo.applicationInfo.metaData;
			String first_appId = bundle.getString("appid_with_aoe")==null?"":bundle.getString("appid_with_aoe").substring(bundle.getString("appid_with_aoe").indexOf("(")+1, bundle.getString("appid_with_aoe").length()-1);
			String currPkg = infos.get(i).serviceInfo.applicationInfo.packageName;
			if(appId.equals(first_appId)){
				return currPkg;
			}
		}
		return null;
	}

	/**
	 * Maps a second id to the first id of the same package. The first service whose stripped
	 * appid_with_aoe_second equals second_id returns its stripped appid_with_aoe, or null when
	 * that key is missing. No match gives null.
	 */
	public static String findAppIdBySecond(String second_id, Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent serviceIntent = new Intent("com.cmcc.aoe.AOEService.Register");
		List<ResolveInfo> infos = packageManager.queryIntentServices(serviceIntent, PackageManager.GET_META_DATA);
		for (int i = 0; i < infos.size(); i++) {
			Bundle bundle = infos.get(i).serviceInfo.applicationInfo.metaData;
			if(bundle == null){
				continue;
			}
			String second_id_meta = bundle.getString("appid_with_aoe_second");
			if(second_id_meta == null){
				continue;
			}
			second_id_meta = second_id_meta.substring(second_id_meta.indexOf("(")+1, second_id_meta.length()-1);
			if(second_id.equals(second_id_meta)){
				second_id_meta = bundle.getString("appid_with_aoe");
				if(second_id_meta != null){
					second_id_meta = second_id_meta.substring(second_id_meta.indexOf("(")+1, second_id_meta.length()-1);
				}
				return second_id_meta;
			}
		}
		return null;
	}
	/**
	 * Returns true as soon as any network reports CONNECTED. The do/while(false) block lets each
	 * null check break straight to the return with false.
	 */
	public static boolean isNetworkConnected(Context context) {  
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");  
		boolean connected = false;
		do{
			if(connectivityManager ==null){
				 AoeLog.debug("NetworkUtil","NETWORK STATUS FALSE");
				 break;
			}
			NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
			 if (networkInfos == null){
				 break;
				}
			for(int i = 0; ; i++){
				if (i >= networkInfos.length){
					break;
				}
				if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
					AoeLog.debug("NetworkUtil","NETWORK STATUS TRUE");
					connected = true;
					break ;
					}
				}
		}while(false);
		return connected;
	}

	/**
	 * Returns the subscriber id, or "" when the telephony service or the id is missing.
	 * getSubscriberId is called twice; the second result is kept, and the inner check covers it
	 * being null.
	 */
	public static String getImsi(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
		String imsi;
		if (telephonyManager != null && telephonyManager.getSubscriberId() != null) {
			imsi = telephonyManager.getSubscriberId();
			if (imsi == null) {
				imsi = "";
			}
		} else {
			imsi = "";
		}
		return imsi;
	}

	/**
	 * Falls back to "wifi" both when there is no active network and when that network has no extra
	 * info, so a "wifi" result does not prove a Wi-Fi link.
	 */
	public static String getNetworkExtraInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo(); 
		if(networkInfo==null){
			return "wifi";
		}else{
			String extra = networkInfo.getExtraInfo();
			if(extra==null){
				extra = "wifi";
			}
			return extra;
		}
	}

	/**
	 * True only when the active network's extra info equals "cmwap", ignoring case. Exceptions are
	 * printed and give false.
	 */
	public static boolean isCmwap(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = null;
		try {
			networkinfo = cm.getActiveNetworkInfo();
			if (networkinfo != null && networkinfo.getExtraInfo() != null
				&& networkinfo.getExtraInfo().equalsIgnoreCase("cmwap")) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * SHA-256 of the string's bytes in the platform default charset, as 64 lowercase hex digits.
	 */
	public static String sha256(String str) {
		return hexDigest(str.getBytes(), "SHA-256");
	}

	/**
	 * Reads this app's own appid_with_aoe metadata and strips its "(...)" wrapper. A missing key
	 * or missing metadata ends in a caught exception and a null result.
	 */
	public static String getAppId(Context context) {
		String appId = null;
		try {
			appId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
				.getString("appid_with_aoe");
			appId = appId.substring(appId.indexOf("(")+1, appId.length()-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appId;
	}

    /**
     * Needs at least one character, all of them 0-9, so "" gives false; a null argument throws.
     */
    public static boolean isDigits(String str) {
		return str.matches("\\d+");
    }

    /**
     * Accepts exactly 18 characters: 14 digits, a dot, then 3 digits, e.g. "12345678901234.567".
     */
    public static boolean isValidFormat(String appId) {
	if(appId != null) {
	    if((appId.length()==18) && 
		(appId.charAt(14) == '.') && 
		(isDigits(appId.substring(0, 14))) && 
		(isDigits(appId.substring(15))))
		return true;
	}
	return false;
    }

    // base32 alphabet a-z / A-Z and 2-7, no padding
    private static byte[] base32Decode(String encoded) throws UnsupportedEncodingException
    {
        // Maps 'a'-'z' and 'A'-'Z' to 0-25 and '2'-'7' to 26-31, buffers 5 bits per character and
        // emits a byte whenever 8 are held. The output length is chars*5/8, rounded down. Leftover
        // bits must be zero: "ae" emits 4>>>2 = 1, leaves bits 00 and returns {1}, while "ab"
        // leaves bits 01 and throws. Any other character also throws.
        int encodedLength = encoded.length();
        byte[] out = new byte[encodedLength * 5 / 8];
        int buffer = 0;
        int next = 0;
        int bitsLeft = 0;
        for (char valueOf : encoded.toCharArray()) {
            int ch = valueOf;
            if (ch < 97 || ch > 122) {
                if (ch >= 50 && ch <= 55) {
                    ch = (ch - 50) + 26;
                } else if (ch < 65 || ch > 90) {
                    throw new UnsupportedEncodingException();
                } else {
                    ch -= 65;
                }
            } else {
                ch -= 97;
            }
            // Only the low bitsLeft bits are read afterwards, so high bits shifted out of the int
            // do not matter.
            buffer = (buffer << 5) | ch;
            bitsLeft += 5;
            if (bitsLeft >= 8) {
                out[next] = (byte) (buffer >>> (bitsLeft - 8));
                next++;
                bitsLeft -= 8;
            }
        }
        if ((buffer & ((1 << bitsLeft) - 1)) == 0) {
            return out;
        }
        throw new UnsupportedEncodingException();
    }

    /**
     * Null passes through as null; otherwise the decoded bytes are read as UTF-8.
     */
    public static String decodeString(String encoded) throws UnsupportedEncodingException {
        if (encoded == null) {
            return null;
        }
        return new String(base32Decode(encoded), "UTF-8");
    }

    // input looks like "(name,callback);(name,callback)"
    public static String[][] parsePairs(String packName_callbacks){
	// Splits on ";" then on ",", trims each part, and drops the first character of the name and
	// the last of the callback. So "(a,cb1);(b,cb2)" gives {{"a","cb1"},{"b","cb2"}}. A piece
	// without a comma throws ArrayIndexOutOfBoundsException.
	if(packName_callbacks == null)
		return null;
	String[] two_arr = packName_callbacks.split(";");
	String[][] result = new String[two_arr.length][2];
	for(int i = 0;i < two_arr.length;i ++){
	    String name = two_arr[i].split(",")[0].trim();
	    name = name.substring(1);
	    String callback = two_arr[i].split(",")[1].trim();
	    int len2 = callback.length();
	    callback = callback.substring(0, len2-1);
	    result[i][0] = name;
	    result[i][1] = callback;
	}
	return result;
    }

    /**
     * Returns this app's aoicallback metadata, or null when the key or the whole metadata bundle
     * is missing.
     */
    public static String getCallback(Context context){
	ApplicationInfo appinfo = null;
	String callback = null;
	PackageManager pm = context.getPackageManager();
	try {
		appinfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		callback = appinfo.metaData.getString("aoicallback");
	} catch (Exception e2) {
		e2.printStackTrace();
	}
	return callback;
    }

    /**
     * Concatenates each registered package's stripped second id followed by a comma, e.g.
     * "111,222,", or returns "" if none qualify. A package is skipped when its second id is absent
     * or equals its first id, compared as raw values before the "(...)" wrapper is removed.
     */
    public static String getSecondAppIds(Context context) {
		String second_appids = "";
		PackageManager packageManager = context.getPackageManager();
		Intent serviceIntent = new Intent("com.cmcc.aoe.AOEService.Register");
		List<ResolveInfo> infos = packageManager.queryIntentServices(serviceIntent, PackageManager.GET_META_DATA);
		for (int i = 0; i < infos.size(); i++) {
			Bundle bundle = infos.get(i).serviceInfo.applicationInfo.metaData;
			if(bundle == null){
				continue;
			}
			String second_id_meta = bundle.getString("appid_with_aoe_second");
			String first_id_meta = bundle.getString("appid_with_aoe");
			if(second_id_meta==null){
				continue;
			}
			if(!second_id_meta.equals(first_id_meta)){
				second_id_meta = second_id_meta.substring(second_id_meta.indexOf("(")+1, second_id_meta.length()-1);
				second_appids += second_id_meta + ",";
			}
		}
		return second_appids;
	}

	/**
	 * Same lookup as getCallback, for the aoi_second_callback key.
	 */
	public static String getSecondCallback(Context context) {
		ApplicationInfo appinfo = null;
		String secondCallback = null;
		PackageManager pm = context.getPackageManager();
		try {
			appinfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			secondCallback = appinfo.metaData.getString("aoi_second_callback");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return secondCallback;
	}

	/**
	 * Reads this app's aoe_network_state metadata, or returns null on any failure.
	 */
	public static String getNetworkState(Context context) {
		String networkState = null;
		try {
			networkState = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
				.getString("aoe_network_state");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return networkState;
	}

    
	/**
	 * Clears the versions table, then adds one registry entry per installed service answering the
	 * register action, using the same version precedence as loadAppInfo. A package without appid
	 * metadata is still added with an empty app id. A package that cannot be found by
	 * getApplicationInfo keeps modified 0.
	 */
	public static void refreshAppList(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent serviceIntent = new Intent("com.cmcc.aoe.AOEService.Register");
		List<ResolveInfo> infos = packageManager.queryIntentServices(serviceIntent, PackageManager.GET_META_DATA);
		AoipRegistry.getInstance(context);
		SQLiteDatabase db = AoipRegistry.dbHelper.getReadableDatabase();
		db.delete("versions", null, null);
		for (int i = 0; i < infos.size(); i++) {
			if(infos.get(i)==null||infos.get(i).serviceInfo==null||infos.get(i).serviceInfo.applicationInfo==null||infos.get(i).serviceInfo.applicationInfo.metaData==null){
				continue;
			}
			Bundle bundle = infos.get(i).serviceInfo.applicationInfo.metaData;
			String first_appId = bundle.getString("appid_with_aoe")==null?"":bundle.getString("appid_with_aoe").substring(bundle.getString("appid_with_aoe").indexOf("(")+1, bundle.getString("appid_with_aoe").length()-1);
			String currPkg = infos.get(i).serviceInfo.applicationInfo.packageName;
			ApplicationInfo applicationInfo = null;
			long modified = 0;
			try {
				applicationInfo = packageManager.getApplicationInfo(currPkg, PackageManager.GET_META_DATA);
				modified = getSourceModified(applicationInfo);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String serviceName = infos.get(i).serviceInfo.name;

			Object serviceVerInMetadata = null;
			try {
				serviceVerInMetadata = infos.get(i).serviceInfo.metaData.get("service_version");
			} catch (Exception e ) {}
			String curVer = readServiceVersion(context, infos.get(i).serviceInfo);
			if (curVer == null) {
				if (serviceVerInMetadata == null) {
					curVer = "1.0.0";
				} else
					curVer = serviceVerInMetadata + "";
			}
			AoipRegistry.getInstance(context).addEntry(new AoipEntry(curVer, currPkg, first_appId, String.valueOf(modified), serviceName));
		}
	}

	/**
	 * Compares each running app process against one fixed process name and returns true on an
	 * exact match.
	 */
	public static boolean isServiceRunning(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		boolean isRunning = false;
		List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (info.processName.equals("com.cmcc.aoe.AOEService")) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Does nothing when that process is already running. Otherwise it marks boot complete,
	 * rebuilds the registry and starts the service of the first entry getAll returns.
	 */
	public static void refreshAndStart(Context context) {
		if (isServiceRunning(context)) {
			return;
		}

		//refresh AOP list
		AoeSettings.setBootComplete(1,context);
		refreshAppList(context);

		List<AoipEntry> entries = AoipRegistry.getInstance(context).getAll();
		if (entries.size() > 0) {
			AoipEntry aoeEntry = entries.get(0);
			startAoeService(context, aoeEntry.getPkgName(), aoeEntry.getServiceName());
		}
	}

	/**
	 * Same steps as refreshAndStart without setting the boot flag. Returns true only when a
	 * service start was requested.
	 */
	public static boolean tryStart(Context context) {

		if (isServiceRunning(context)) {
			return false;
		}

		//refresh AOP list
		refreshAppList(context);

		List<AoipEntry> entries = AoipRegistry.getInstance(context).getAll();
		if (entries.size() > 0) {
			AoipEntry aoeEntry = entries.get(0);
			startAoeService(context, aoeEntry.getPkgName(), aoeEntry.getServiceName());
			return true;
		}
		return false;
	}

	
	/**
	 * Inserts one row of appid, pkg_name and token without checking for an existing row.
	 * SQLiteDatabase.insert returns the new row id, or -1 on error.
	 */
	public long insertApp(AoeApp app) {  
		synchronized (this) {  

			ContentValues values = new ContentValues();  
			values.put("appid", app.getAppId());
			values.put("pkg_name", app.getPkgName());
			values.put("token", app.getToken());
			return dbHelper.getWritableDatabase().insert("apps",  
					null, values);  

		}  
	}

	public synchronized void deleteAllApps() {
		dbHelper.getWritableDatabase().delete("apps", "", new String[]{});
	}
	
    /**
     * Returns the first row whose appid matches, or null. Cursor indexes 1 to 3 follow the
     * projection order, skipping _id at 0.
     */
    public AoeApp findByAppId(String appId) {
		synchronized (this) {
			final String[] projection = {
				"_id",
				"appid",
				"pkg_name",    // 包名
				"token"
			};
			//查询条件
			final String selection = "appid" + "=?";
  			String[] selectionArgs = {appId};
			//存放查询结果的cursor
			Cursor cursor = dbHelper.getReadableDatabase().query(
				"apps",  // The table to query
				projection,               // The columns to return
				selection,                // The columns for the WHERE clause
				selectionArgs,            // The values for the WHERE clause
				null,                     // don't group the rows
				null,                     // don't filter by row groups
				null                 // The sort order
			);
			AoeApp app = null; 
			if (cursor.moveToFirst()) {
				app = new AoeApp();
				app.setAppId(cursor.getString(1));
				app.setPkgName(cursor.getString(2));
				app.setToken(cursor.getString(3));
			}
			cursor.close(); 
			return app;
		}  
	}

	/**
	 * Overwrites all three columns in every row whose appid equals the app's id; no row is created
	 * when none matches.
	 */
	public synchronized void updateApp(AoeApp app) {
		String selection = "appid" + "=?";
		String[] selectionArgs = {app.getAppId()};
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
	
		ContentValues values = new ContentValues();
		values.put("appid", app.getAppId());
		values.put("pkg_name", app.getPkgName());
		values.put("token", app.getToken());

		db.update(
			"apps",
			values,
			selection,
			selectionArgs);
	}

    /**
     * Same query as findByAppId, keyed on pkg_name.
     */
    public AoeApp findByPkgName(String pkgName) {
		synchronized (this) {
			final String[] projection = {
				"_id",
				"appid",
				"pkg_name",    // 包名
				"token"
			};
			//查询条件
			final String selection = "pkg_name" + "=?";
  			String[] selectionArgs = {pkgName};
			//存放查询结果的cursor
			Cursor cursor = dbHelper.getReadableDatabase().query(
				"apps",  // The table to query
				projection,               // The columns to return
				selection,                // The columns for the WHERE clause
				selectionArgs,            // The values for the WHERE clause
				null,                     // don't group the rows
				null,                     // don't filter by row groups
				null                 // The sort order
			);
			AoeApp app = null; 
			if (cursor.moveToFirst()) {
				app = new AoeApp();
				app.setAppId(cursor.getString(1));
				app.setPkgName(cursor.getString(2));
				app.setToken(cursor.getString(3));
			}
			cursor.close(); 
			return app;
		}  
	}

	
	/**
	 * Deletes every row for the package, closes the handle obtained from dbHelper and returns the
	 * number of rows removed.
	 */
	public synchronized int deleteByPkgName(String pkgName) {
		int update = 0;
  		String[] selectionArgs = {pkgName};
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		update = db.delete(
			"apps",  
			"pkg_name" + "=?",
			selectionArgs
		);
		db.close();
		return update;
	}
	
	/**
	 * Returns the icon resource id of the package registered for appId. Returns 0 when the
	 * registry has no entry and -1 when the package lookup fails. GET_UNINSTALLED_PACKAGES also
	 * lets it resolve packages that were uninstalled but kept their data.
	 */
	public static int getAppIcon(Context context,String appId){
		int resId = 0;
		AoipEntry entry =AoipRegistry.getInstance(context).findByAppId(appId);
		if(entry!=null){
			String currPkg = entry.getPkgName();
			PackageManager mPackageManager= context.getPackageManager();
			try {
			    ApplicationInfo mAppInfo = mPackageManager.getApplicationInfo(currPkg, PackageManager.GET_UNINSTALLED_PACKAGES);
			    resId = mAppInfo.icon;
			} catch (Exception e) {
				e.printStackTrace();
				resId=-1;
			}
		}
		return resId;
	}
	
}
