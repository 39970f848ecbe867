/*
 * Dispatches messages arriving on the gateway (long IP) connection. Notifications (type 4) are
 * unpacked and delivered to the target app by processNotification. Register responses (type 10)
 * are split by subtype: 1 registration result, 2 heartbeat ack, 5 post result, 9 status result and
 * 13 log result. Bye (type 8) is answered and the connection torn down, and other types get a 418
 * reply. The branches share AoeStateMachine.pendingTasks, keyed by the sequence number as a
 * decimal string, as well as connectionState, upQueue and the named tasks in AppRegistry.
 */
package unnamed;

import android.os.RemoteException;

import com.aop.protocol.message.ByeMessage;
import com.aop.protocol.message.ContentEncoding;
import com.aop.protocol.message.Message;
import com.aop.protocol.message.NotificationMessage;
import com.aop.protocol.message.RegisterResponse;
import com.aop.protocol.message.StatusCode;
import com.aop.protocol.core.util.GzipUtil;
import com.c.a.a.b.trace.SeqCounter;
import com.cmcc.aoe.business.BusinessReceiver;
import com.cmcc.aoe.a.AoeSettings;
import com.cmcc.aoe.logging.AoeLog;

import java.io.File;

/**
 * MESSAGE处理类
 * 
 */
public final class LongIpPushMessageProcessor implements MessageProcessor {
    
	/**
	 * Gateway connection whose Context, writePacket, closeConnection and onConnectionClosed are
	 * used here.
	 */
	private AoiGwConnection service;
    
    public LongIpPushMessageProcessor(AoiGwConnection service){
		this.service = service;
	}

    /**
     * 应用层通知处理
     */
    private Message processNotification(NotificationMessage response) {
		// Gzip content is unzipped and written back into the message, so getContent below returns
		// the plain bytes.
		byte[] newContent = null;
		if(response.getEncoding()==ContentEncoding.gzip){
			newContent = GzipUtil.unzip(response.getContent());
			response.setContent(newContent);
		}
		String packageName = null;
		String dstAppId = response.getDstAppId();
		
		// If findAppIdBySecond maps dstAppId to an app id, then dstAppId was a package name and is
		// kept as packageName. Otherwise dstAppId is itself the app id and packageName stays null.
		String appId = AoeUtil.findAppIdBySecond(dstAppId,service.getContext());
		if (appId != null) {
			packageName = dstAppId;
		} else {
			appId = dstAppId;
		}

		String msgId = response.getMsgId();//消息id
		byte[] pushmsg = response.getContent();
		int pushtype = response.getPushType();
		String pushtext = response.getPushProperty();

		RegisterResponse rsp;
		
		// A null or empty target yields the message's response marked 191 and nothing is
		// delivered.
		if (appId == null || "".equals(appId)) {
			// 目标应用为空
			rsp = response.getResponse();
			rsp.setResult(StatusCode._191);
		} else {
			// 回调NOTI
				try {
				    AoeLog.log("LongIpPushMessageProcessor", "pushProperty start>>>"+pushtext+"<<<pushProperty end-"+msgId);
					// Delivers the push under action "notiResp". On RemoteException it is stored
					// through saveAndWakeup instead, with pushtype passed as a string.
					AoeUtil.sendPushMessage(service.getContext(), appId, pushtype,
							pushtext, "notiResp", pushmsg,
							msgId,packageName);
				} catch (RemoteException e) {
					AoeLog.log("LongIpPushMessageProcessor", "callbackNOTI RemoteException");
					AoeUtil.saveAndWakeup(service.getContext(), appId,
							"notiResp", pushmsg, pushtext,
							String.valueOf(pushtype), msgId,packageName);
				}
				// For this one app id with a non-empty payload, the payload is applied on a
				// separate ConfigApplyThread after delivery.
				if("108100000001".equals(appId) && pushmsg != null && pushmsg.length != 0){
				    // 配置更新处理
				    ConfigApplyThread apply = new ConfigApplyThread(service.getContext(), pushmsg);
				    apply.start();
				}
			// The successful reply is the message's own response with no result set here.
			rsp = response.getResponse();
		}
		return rsp;
	}
	
	@Override
	public Message process(Message msg) {
		// Only type 4 and unknown types produce a reply; every other branch returns null.
		Message rsp = null;
		switch (msg.getType().getCode()) {
		case 4:
			// 应用通知消息
			NotificationMessage response = (NotificationMessage) msg;
			rsp = processNotification(response);
			break;
		case 10:
			// AOIP层交互的业务逻辑
			RegisterResponse response1 = (RegisterResponse) msg;
			int messageType = response1.getMessageType().getCode();
			switch (messageType) {
			case 1:
				// On 406 the registration is dropped and the service status is pushed back to the
				// DNS stage. If the pending task for this sequence is an uninstallApp, error -1 is
				// reported first. The break skips the 200 handling below.
				if(response1.getResultCode()==StatusCode._406){
					String key = ""+response1.getSequence();
					ReportMessage reportMessage = AoeStateMachine.pendingTasks.get(key);
					if(reportMessage!=null){
						AoeMessage task = reportMessage.aoeMessage;
						if("uninstallApp".equals(task.getType())){
							try {
								//任务异常
								AoeUtil.sendErrorCode(task.getAppId(),-1);
								AoeStateMachine.pendingTasks.removeByAction("uninstallApp");
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}					
					AppRegistry.getInstance(service.getContext()).removeTask("reg");
					AoeStateMachine.pendingTasks.removeByAction("reg");
					service.closeConnection();
					AoeSettings.clearSession(service.getContext());
					// 重新DNS
					AoeStateMachine.connectionState.setServiceStatus(BusinessStatus.AOI_DNS_REG_TIMEOUT);
					break;
				}
				if (response1.getResultCode()==StatusCode._200) {
					// 注册成功
					String token = response1.getToken();
					//保存心跳时间
					int interval = response1.getHeartbeat();
					// A zero or negative heartbeat from the server is saved as 0.
					if (interval > 0) {
						AoeSettings.saveHeartbeatInterval(interval,service.getContext());
					} else {
						AoeSettings.saveHeartbeatInterval(0, service.getContext());
					}
					// The status moves to AOI_GW_DATA_CONNECTION_OPEN only from AOI_GW_REGING; in
					// any other state it is left unchanged.
					if (AoeStateMachine.connectionState.getStatus().getBusinessStatus() == BusinessStatus.AOI_GW_REGING) {
						// 启动完成 通道连接
						AoeStateMachine.connectionState.setServiceStatus(BusinessStatus.AOI_GW_DATA_CONNECTION_OPEN);
					}
					if (token != null && !token.equals("")) {
						// Each row is [package name or app id, token]. Column 0 is resolved to an
						// app id the same way processNotification resolves dstAppId.
						String appTokens[][] = AoeUtil.parsePairs(token);
						for (int i = 0; i < appTokens.length; i++) {
							// 注册成功 改变TOKEN APPID状态
							String tk = appTokens[i][1];
							String pkgName = appTokens[i][0];
							String appId = AoeUtil.findAppIdBySecond(pkgName,service.getContext());
							if (appId == null) {
								appId = pkgName;
								pkgName = null;
							}
							// 更新应用记录，包名放在extraData中
							AoeApp app = AoeUtil.getInstance(service.getContext()).findByAppId(appId);

							if (app != null) {
								app.setToken(tk);
								app.setExtraData(pkgName);
								AoeUtil.getInstance(service.getContext()).updateApp(app);
							} else {
								AoipEntry aoipEntry = AoipRegistry.getInstance(service.getContext()).findByAppId(appId);

								if (aoipEntry != null) {
									app = new AoeApp(appId,
											aoipEntry.getPkgName(), tk);
									app.setExtraData(pkgName);
									AoeUtil.getInstance(service.getContext()).insertApp(app);
								}
							}

							// 通知TOEKN aoe
							try {
								// On RemoteException the token bytes are stored through
								// saveAndWakeup under action "reg".
								AoeUtil.sendToken(service.getContext(), appId,
										"reg", tk,pkgName);
							} catch (RemoteException e) {
								AoeUtil.saveAndWakeup(service.getContext(), appId,
										"reg", tk.getBytes(), null, null,
										null,pkgName);
								e.printStackTrace();
							}
						}
						
						// AOE 日志发送入库处理 
						if(!LogFileUtil.trimLogsIfOversized()){
							String strLogs = LogFileUtil.readAllLogs();
							boolean hasLog = !"".equals(strLogs) && LogFileUtil.totalLogSize() > 0;
							if(hasLog){
								AoeMessage aoeMsg = new AoeMessage();
								aoeMsg.setCode("99");
								aoeMsg.setAppId("999999999998");
								aoeMsg.setContent(strLogs.getBytes());
								aoeMsg.setType("log");
								aoeMsg.setTimestamp(AoeUtil.getTimestamp());
								aoeMsg.setSequence(String.valueOf(SeqCounter.next()));
								aoeMsg.setPackageName(service.getContext().getPackageName());

								ReportMessage report = new ReportMessage();
								report.key = aoeMsg.getSequence();
								report.code = aoeMsg.getCode();
								report.aoeMessage = aoeMsg;
								report.message = MessageBuilder.buildMessage(aoeMsg, service.getContext());
								AoeStateMachine.upQueue.add(report);
								
							}
						}
					} else {
						//server指定了token为空
						String key = ""+response1.getSequence();
						// When the token is empty, an uninstallApp task pending under this
						// sequence is reported with code 0. Every uninstallApp task is then
						// cleared, whether or not one matched.
						ReportMessage reportMessage = AoeStateMachine.pendingTasks.get(key);
						if(reportMessage!=null){
							AoeMessage task = reportMessage.aoeMessage;
							if("uninstallApp".equals(task.getType())){
								try {
									//任务正常
									AoeUtil.sendErrorCode(task.getAppId(),0);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
						//任务清除
						AoeStateMachine.pendingTasks.removeByAction("uninstallApp");
					}
					// Both token branches end by clearing the "reg" task. A non-200, non-406
					// result is only logged and leaves it pending.
					AppRegistry.getInstance(service.getContext()).removeTask("reg");
					AoeStateMachine.pendingTasks.removeByAction("reg");
				} else {
					// 注册不成功
					AoeLog.log("LongIpPushMessageProcessor", "REGRSP error code:"
							+ response1.getResultCode().getCode() + " - "
							+ response1.getResultCode().getMessage());
				}
				break;
			case 2:
				// 发心跳处理
				// 清心跳通道
				AppRegistry.getInstance(service.getContext()).removeTask("heart");

				break;
			case 5:
				AoeMessage aoemsg = null;
				String key = ""+response1.getSequence();
				// Matches the post result to its pending task by sequence; an unknown sequence is
				// logged and ignored.
				ReportMessage reportMessage = AoeStateMachine.pendingTasks.get(key);
				if(reportMessage!=null){
					aoemsg = reportMessage.aoeMessage;
				}
				if (aoemsg == null) {
					AoeLog.log("LongIpPushMessageProcessor", "DefaultMessageProcessor processPOST task is null");
					break;
				}
				
				try {
					String result_msg = response1.getResultCode().toString();
					if (response1.getResultCode()==StatusCode._200) {
						// The log-upload task is handled apart from app posts. On success its
						// pending entry and the file at businessFilePath are removed. On failure
						// the content is handed to startWorker again. Both paths break before the
						// TTL cleanup below.
						if(aoemsg.getAppId().equals("999999999998")){
							// AOE 日志发送成功
							AoeStateMachine.pendingTasks.remove(aoemsg.getSequence());
							File file = new File(BusinessReceiver.businessFilePath);
							if (file.exists()) {
								file.delete();
							}
							break;
						}else{
							// Other apps are told of the result with the original content and the
							// status code text.
							AoeUtil.handlePostResult(service.getContext(), aoemsg.getAppId(),
									"POSTSUCC", aoemsg.getContent(), result_msg);
						}
					} else {
						AoeLog.log("LongIpPushMessageProcessor", "POSTRSP error code:"
								+ response1.getResultCode().getCode() + " - "
								+ response1.getResultCode().getMessage());
						if(aoemsg.getAppId().equals("999999999998")){
							// AOE 日志发送不成功,重新发送
							AoeStateMachine.pendingTasks.remove(aoemsg.getSequence());
							AoeUtil.startWorker(new String(aoemsg.getContent()));
							break;
						}else{
							AoeUtil.handlePostResult(service.getContext(), aoemsg.getAppId(),
									"POSTFAILD", aoemsg.getContent(),
									result_msg);
						}
					}
					
				} catch (RemoteException e) {
					// If the app cannot be reached, the task is stored through saveAndWakeup.
					AoeUtil.saveAndWakeup(service.getContext(), aoemsg.getAppId(),
							aoemsg.getType(), aoemsg.getContent(), null, null, null,null);
				}
				// Clears the TTL task keyed by the message's own sequence, then the pending entry
				// keyed by the response sequence.
				AppRegistry.getInstance(service.getContext()).removeTask(aoemsg.getSequence());//清TTL
				AoeStateMachine.pendingTasks.remove(key);
				break;
			case 9:
				AoeMessage msgP = null;
				String k = ""+response1.getSequence();
				// Same lookup as subtype 5, but the app receives the task type as the payload, and
				// log uploads get no special case.
				ReportMessage reportMessage1 = AoeStateMachine.pendingTasks.get(k);
				if(reportMessage1!=null){
					msgP = reportMessage1.aoeMessage;
				}
				if (msgP == null) {
					AoeLog.log("LongIpPushMessageProcessor", "DefaultMessageProcessor processPSTA task is null");
					break;
				} else {
					try {
						String result_msg = response1.getResultCode().toString();
						if (response1.getResultCode()==StatusCode._200) {
							AoeUtil.handlePostResult(service.getContext(), msgP.getAppId(), "PSTASUCC", msgP.getType().getBytes(), result_msg);
						} else {
							AoeLog.log("LongIpPushMessageProcessor", "PSTARSP error Code:"
									+ response1.getResultCode().getCode() + " - "
									+ response1.getResultCode().getMessage());
							AoeUtil.handlePostResult(service.getContext(), msgP.getAppId(), "PSTAFAILD",
									msgP.getType().getBytes(), result_msg);
						}
					} catch (RemoteException e) {
						AoeUtil.saveAndWakeup(service.getContext(), msgP.getAppId(), msgP.getType(),
								msgP.getContent(), null, null, null,null);
					}
				}
				// msgP is non-null here, because the null case breaks out above.
				AppRegistry.getInstance(service.getContext()).removeTask(msgP.getSequence());//清TTL
				AoeStateMachine.pendingTasks.remove(k);
				break;
			case 13:
				// A 200 reply deletes all logs. Otherwise the logs are deleted only if
				// isLogSizeExceeded reports they have grown too large.
				if (response1.getResultCode()==StatusCode._200) {
					// 删除日志文件
					LogFileUtil.deleteAllLogs();
				} else{
					// 日志过大时删除
					if (LogFileUtil.isLogSizeExceeded()) {
						LogFileUtil.deleteAllLogs();
					}
				}
				break;
			default:
				AoeLog.log("LongIpPushMessageProcessor", "LongIpMessageProcessor RSP NOTHING EQUALS AOIMETHOD = "+messageType);
				break;
			}
			break;
		case 8:
			// TODO 后补注销理由
			ByeMessage byemsg = (ByeMessage) msg;
			try {
				RegisterResponse response2 = byemsg
						.getResponse();
				// The bye reply is written with 3000 as the second argument. The finally block
				// still closes the connection, runs onConnectionClosed and clears the "heart" task
				// if the write throws.
				service.writePacket(response2, 3000);
			} catch (AoeException e) {
				e.printStackTrace();
			} finally {
				service.closeConnection();
				service.onConnectionClosed();
				// 清除心跳状态
				AppRegistry.getInstance(service.getContext()).removeTask("heart");
			}
			break;

		default:
			// Unknown type codes get their own response marked 418.
			RegisterResponse reply = msg.getResponse();
			rsp = reply;
			reply.setResult(StatusCode._418);
			break;
		}
		return rsp;
	}

}
