/*
 * Handles replies on the passkey connection. A RegisterResponse with subtype 12 has its passkey
 * written to system settings by saveGwPassKey. The shared connection state is then set to passkey
 * success or failure, and the connection is closed. A bye message (type 8) is answered and the
 * connection closed. Other types get a 418 reply.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

import com.aop.protocol.message.ByeMessage;
import com.aop.protocol.message.Message;
import com.aop.protocol.message.RegisterResponse;
import com.aop.protocol.message.StatusCode;
import com.cmcc.aoe.logging.AoeLog;

/**
 * MESSAGE处理类
 */
public final class PasskeyMessageProcessor implements MessageProcessor {
    /**
     * Log tag for every log call in this class.
     */
    private String tag = "GwPasskeyMessageProcessor";
    /**
     * Passkey connection supplying the Context, writePacket and closeConnection.
     */
    private PasskeyConnection service;

    public PasskeyMessageProcessor(PasskeyConnection service) {
        this.service = service;
    }

    @Override
    public Message process(Message msg) {
        // Remains null for handled types, so only unknown types return a reply.
        RegisterResponse rsp = null;
        int type = msg.getType().getCode();
        AoeLog.debug(tag, "process msg.type.i:" + type);
        switch (type) {
            case 10:
                RegisterResponse response = (RegisterResponse) msg;
                int messageType = response.getMessageType().getCode();
                AoeLog.info(tag, "processRSP msg.frommethod.i:"
                        + messageType);
                // Only subtype 12 is handled; other subtypes are ignored and null is returned.
                switch (messageType) {
                    case 12:
    
                        // The pending "passkeyreg" task is removed before the result is examined.
                        AppRegistry.getInstance(service.getContext()).removeTask("passkeyreg");
                        if (response == null
                                || response.getResultCode() == StatusCode._200) {
                            // A 200 result counts as success only if a passkey was present and
                            // stored; a missing passkey sets AOI_PASSKEY_GET_FAILED.
                            if (saveGwPassKey(response, service.getContext())) {
                                AoeStateMachine.connectionState
                                        .setServiceStatus(BusinessStatus.AOI_PASSKEY_GET_SUCC);
                            } else {
                                AoeStateMachine.connectionState
                                        .setServiceStatus(BusinessStatus.AOI_PASSKEY_GET_FAILED);
                            }
                        } else {
                            // 注册失败的业务逻辑异常的提示
                            AoeLog.log(tag, "Passkey err: "
                                    + response.getResultCode().getMessage());
                            AoeStateMachine.connectionState
                                    .setServiceStatus(BusinessStatus.AOI_PASSKEY_GET_FAILED);
                        }
    
                        // The connection is closed in every subtype 12 outcome, success or
                        // failure.
                        service.closeConnection();
                        break;
                }
                break;
            case 8:
                // TODO 后补注销理由
                ByeMessage byemsg = (ByeMessage) msg;
                try {
                    RegisterResponse response1 = byemsg
                            .getResponse();
                    service.writePacket(response1, 3000);
                } catch (AoeException e) {
                    // A failed bye write is only logged; the finally block still closes the
                    // connection.
                    AoeLog.warn(tag, " bye " + e.getMessage().toString());
                } finally {
                    service.closeConnection();
                }
                break;
            default:
                AoeLog.info(tag, "process NOTHING EQAULS" + type);
                // Replies to the unknown message with its own response marked 418.
                rsp = msg.getResponse();
                rsp.setResult(StatusCode._418);
                break;
        }
        return rsp;
    }

    /**
     * Returns false only when the response carries no passkey. Otherwise the passkey is written to
     * Settings.System under "aoi_server_password" and true is returned. Settings.System writes
     * need the WRITE_SETTINGS permission, and without it the call throws SecurityException.
     */
    private boolean saveGwPassKey(RegisterResponse rsp, Context context) {
        String passkey = rsp.getPass();
        AoeLog.info(tag, "saveGwPassKey:" + (passkey != null));
        if (passkey == null) {
            return false;
        }

        // 存储密钥
        boolean aoeSaved = false;
        if (passkey != null) {
            if (passkey != null) {
                Settings.System.putString(context.getContentResolver(),
                        "aoi_server_password", passkey);
            }
            aoeSaved = true;
        }

        if (aoeSaved) {
            return true;
        }
        return false;
    }

}
