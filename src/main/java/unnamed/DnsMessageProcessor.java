/*
 * Handles replies on the DNS registration connection. A RegisterResponse (type code 10) with
 * subtype 1 has its gateway address data parsed and stored by saveGwInfo. The shared
 * AoeStateMachine.connectionState is then set to DNS success or failure. A bye message (type 8) is
 * answered and the connection closed. Any other type gets the message's own response marked with
 * status 418.
 */
package unnamed;

import android.content.Context;

import com.aop.protocol.message.ByeMessage;
import com.aop.protocol.message.Message;
import com.aop.protocol.message.RegisterResponse;
import com.aop.protocol.message.StatusCode;
import com.cmcc.aoe.a.AoeSettings;
import com.cmcc.aoe.logging.AoeLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.util.Properties;

/**
 * MESSAGE处理类
 * 
 */
public final class DnsMessageProcessor implements MessageProcessor {
    /**
     * Log tag used by every log call in this class.
     */
    private String tag = "DnsMessageProcessor";
    /**
     * Connection this processor serves; it supplies the Context, writePacket and closeConnection.
     */
    private DnsRegConnection service;

    public DnsMessageProcessor(DnsRegConnection service) {
        this.service = service;
    }

    /**
     * Returns true only when the gateway string holds all three keys IP, PORT and SSLPORT; it
     * returns false when the string is null or a key is missing. Pairs arrive separated by ';'.
     * Each is turned into a line so Properties.load reads it as key=value, e.g.
     * "IP=a;PORT=b;SSLPORT=c" becomes three properties.
     */
    private boolean saveGwInfo(RegisterResponse rsp, Context context) {
        String ipport = rsp.getAoi();
        AoeLog.debug(tag, "saveAoeGwInfo:" + ipport);
        if (ipport == null) {
            return false;
        }
        // 编码替换解析
        ipport = ipport.replace(";", "\r\n");
        Properties props = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = new StringBufferInputStream(ipport);
            props.load(inputStream);
        } catch (IOException e) {
            // A load failure is only printed; the key check below then runs on whatever was
            // loaded, usually nothing, and the method returns false.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 存储 Aoi
        if(props.getProperty("IP") != null && props.getProperty("PORT") != null && props.getProperty("SSLPORT") != null) {
            
            // The IMSI is stored only for a SIM that isSupportedSim accepts; otherwise the saved
            // credentials carry a null IMSI.
            String imsi = AoeUtil.getImsi(context);
            if (!AoeUtil.isSupportedSim(imsi, context)) {
                imsi = null;
            }
            
            AppCredentials servCrd = new AppCredentials(props.getProperty("IP"), props.getProperty("PORT"), props.getProperty("SSLPORT"),imsi);
            AoeLog.info(tag, "Save IP、PORT、IMSI:" + ipport+" imsi:" + imsi);

            // Persists the gateway address and IMSI through AoeSettings, where the gateway
            // connection can read them.
            AoeSettings.saveServerConfig(servCrd, context);

            return true;
        }
        return false;
    }
    
    @Override
    public Message process(Message msg) {
        // Stays null for type codes 10 and 8, so the caller gets a reply object only for unhandled
        // types.
        RegisterResponse rsp = null;
        int type = msg.getType().getCode();
        switch (type) {
            case 10:
                RegisterResponse response = (RegisterResponse) msg;
                // Only subtype 1 is handled; any other subtype falls through and the method
                // returns null.
                switch (response.getMessageType().getCode()) {
                    case 1:
                        // The pending "dnsreg" task is dropped as soon as a subtype 1 reply
                        // arrives, whatever its result.
                        AppRegistry.getInstance(service.getContext()).removeTask("dnsreg");
                        if (response == null
                                || response.getResultCode() == StatusCode._200) {
                            // The connection is closed only on the success path. On a failed save
                            // or a non-200 result the status becomes AOI_DNS_REG_FAILED and the
                            // connection stays open.
                            if (saveGwInfo(response, service.getContext())) {
                                AoeStateMachine.connectionState
                                        .setServiceStatus(BusinessStatus.AOI_DNS_REG_SUCC);
                                service.closeConnection();
                            } else {
                                AoeStateMachine.connectionState
                                        .setServiceStatus(BusinessStatus.AOI_DNS_REG_FAILED);
                            }
                        } else {
                            // 注册失败的业务逻辑异常的提示
                            AoeStateMachine.connectionState
                                    .setServiceStatus(BusinessStatus.AOI_DNS_REG_FAILED);
                            AoeLog.log(tag, "DNS err: "
                                    + response.getResultCode().getMessage());
                        }
                        break;
                }
                break;
            case 8:
                // TODO 后补注销理由
                ByeMessage byemsg = (ByeMessage) msg;
                try {
                    RegisterResponse response1 = byemsg
                            .getResponse();
                    // The finally block closes the connection even when writing the bye reply
                    // throws AoeException.
                    service.writePacket(response1, -1);
                } catch (AoeException e) {
                    e.printStackTrace();
                } finally {
                    service.closeConnection();
                }
                break;
            default:
                AoeLog.debug(tag, "process:NOTHING EQAULS" + type);
                // Replies to the unknown message with its own response marked 418.
                rsp = msg.getResponse();
                rsp.setResult(StatusCode._418);
                break;
        }
        return rsp;
    }

}
