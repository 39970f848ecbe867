package com.aop.protocol.message;

import java.util.Date;
import java.util.Map;

import unnamed.ParseFailureException;
import unnamed.PrefixedMessageException;
import unnamed.TimestampUtil;
import unnamed.AoeUtil;
import com.c.a.a.b.trace.DeviceInfo;

public final class RegisterMessage extends AbstractMessage {


	private MessageType type = MessageType.REG;
	private DeviceInfo userAgent;
	private long timestamp = -1;

	/** LID */
	private String lid;
	/** ACC字段 */
	private String account;
	/** APN名称*/
	private String apn;
	/**0 - 非手机号码终端
	 *1 - 手机号码终端 */
	private AccountType identityType;
	/**IMSI*/
	private String imsi;
	/**终端标识（ID字段）*/
	private String registrationId;
	/**ACCEPTED字段*/
	private String accepted;


	public RegisterMessage() {
	}

	/**
	 * 终端向AOP发送的注册信息
	 * @param lid  LID
	 * @param seq   序列号
	 * @param imsi    IMSI，为空时标识类型为非号码
	 */
	public RegisterMessage(String lid, int seq, String imsi) {
		this.lid = lid;
		this.setSequence(seq);
		// An empty or null IMSI marks the terminal as NoneNumber and leaves imsi null.
		if (imsi != null && imsi.length() > 0) {
			this.identityType = AccountType.Mobile;
			this.imsi = imsi;
		}
		else
			this.identityType = AccountType.NoneNumber;
	}

	/**
	 * 以终端标识构造注册信息
	 * 
	 * @param registrationId 终端标识
	 * @param sequence  序列号
	 * @param imsi imsi
	 * @param ua  芯片信息ua
	 */
	public RegisterMessage(String registrationId, int sequence, String imsi,
			DeviceInfo ua) {
		this.registrationId = registrationId;
		this.setSequence(sequence);

		this.userAgent = ua;
		if (imsi != null && imsi.length() > 0) {
			this.identityType = AccountType.Mobile;
			this.imsi = imsi;
		}
		else
			this.identityType = AccountType.NoneNumber;
	}

	@Override
	public final MessageType getType() {
		return type;
	}

	/**
	 * 设置芯片信息
	 * @param userAgent 芯片信息
	 */
	public final void setUserAgent(DeviceInfo userAgent) {
		this.userAgent = userAgent;
	} 

	/**
	 * 设置终端标识类型
	 * @param type 类型
	 */
	public final void setIdentityType(AccountType type) {
		this.identityType = type;
	}

	/**
	 * 解析消息中各个字段
	 * 
	 * @see #toBytes()
	 *
	 */
	@Override
	public final void parseFields(Map fields) throws PrefixedMessageException,
			ParseFailureException {
		super.parseFields(fields);
		String text = (String) fields.get("ID");
		if (text != null)
			this.registrationId = text;
		text = (String) fields.get("LID");
		if (text != null) {
			// LID must be 1 to 100 characters; an empty LID fails here with 402, although validate
			// only checks the upper bound.
			if (text.length() == 0 || text.length() > 100) {
				throw new PrefixedMessageException(StatusCode._402);
			}
			this.lid = text;
		}
		String typeStr = (String) fields.get("TYPE");
		if (typeStr != null) {
			// Accepts both "1" and "TYPE=1", because toBytes writes the value with the "TYPE="
			// prefix.
			if(typeStr.indexOf("TYPE=")>=0){
				typeStr=typeStr.substring(typeStr.indexOf("=")+1);
			}
			// A non-numeric TYPE throws NumberFormatException, not the 401 raised for other
			// numbers.
			if (Integer.parseInt(typeStr) == 1)
				this.identityType = AccountType.Mobile;
			else if (Integer.parseInt(typeStr) == 0)
				this.identityType = AccountType.NoneNumber;
			else
				throw new PrefixedMessageException(StatusCode._401);
		}
		text = (String) fields.get("IMSI");
		if (text != null)
			this.setImsi(text);
		text = (String) fields.get("ACC");
		if (text != null)
			this.account = text;
		text = (String) fields.get("APN");
		if (text != null)
			this.apn = text;	    
		text = (String) fields.get("TIMESTAMP");
		if (text != null){
			// A bad TIMESTAMP format and a parse failure both map to 407.
			if(!AoeUtil.isValidFormat(text))
			  throw new PrefixedMessageException(StatusCode._407);
			
			try{
			  this.timestamp = TimestampUtil.parseTimestamp(text);
			}catch(Exception e){
			  throw new PrefixedMessageException(StatusCode._407);
			}
		}
		text = (String) fields.get("UA");
		if (text != null)
			this.userAgent = DeviceInfo.parse(text);
		text = (String) fields.get("ACCEPTED");
		if (text != null)
			this.accepted = text;
	}

	/**
	 * 将消息编码为字节串。
	 * <pre><code>
	 * ---------------------------------------------------------------
	 * <b>Headers.Keys:</b>
	 * 
	 * ID - 终端标识
	 * LID - 终端标识
	 * MSEQ - 消息序列号
	 * TYPE - 终端标识类型
	 * IMSI - IMSI
	 *
	 * ACC
	 * APN
	 *
	 * TIMESTAMP
	 * UA
	 * ACCEPTED
	 *
	 * ---------------------------------------------------------------
	 *  </code></pre>
	 * @return 返回字节表示的二进制正文。
	 * @throws ParseFailureException if cannot encode this message.
	 */
	@Override
	public final byte[] toBytes() throws ParseFailureException {
		validate();
		StringBuilder b = createHeader();
		if (registrationId != null)
			appendHeader(b, "ID", registrationId);
		if (lid != null)
			appendHeader(b, "LID", lid);
		appendHeader(b, "MSEQ", getSeqString());
		if (identityType != null){
			if (identityType == AccountType.Mobile){
				// The value repeats the key, as in "TYPE: TYPE=1", which is the form parseFields
				// strips.
				appendHeader(b, "TYPE", "TYPE=1");//TYPE:0或1, 终端的标识类型。0表示非IMSI号码;1表示IMSI号码
				// When imsi is null this writes the literal "IMSI=null".
				appendHeader(b, "IMSI", "IMSI="+imsi);
			}
			else
				appendHeader(b, "TYPE", "TYPE=0");//TYPE:0或1, 终端的标识类型。0表示非IMSI号码;1表示IMSI号码
		}
		if (account != null)
			appendHeader(b, "ACC", account);
		if (apn != null)
			appendHeader(b, "APN", apn);
		if (accepted != null)
			appendHeader(b, "ACCEPTED", accepted);
		// -1 means unset, so a parsed timestamp of exactly -1 is never written.
		if (timestamp != -1)
			appendHeader(b, "TIMESTAMP", TimestampUtil
					.formatTimestamp(new Date(timestamp)));
		if (userAgent != null)
			appendHeader(b, "UA", userAgent.toString());

		b.append("\r\n");

		return b.toString().getBytes();
	}

	/**
	 * 验证消息对象必须字段。
	 * @throws ParseFailureException 验证消息对象错误，包括lid和registrationId为null，
	 * lid长度超过100.
	 */
	@Override
	public final void validate() throws ParseFailureException {
		// At least one of ID and LID must be present.
		if (registrationId == null && lid == null) {
			throw new ParseFailureException(StatusCode._401);
		}
		if (lid != null && lid.length() > 100) {
			throw new ParseFailureException(StatusCode._402);
		}
	}
	
	/**
	 * @param registrationId the registrationId to set
	 */
	public final void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	/**
	 * @param apn the apn to set
	 */
	public final void setApn(String apn) {
		this.apn = apn;
	}

	/**
	 * @param accepted the accepted to set
	 */
	public final void setAccepted(String accepted) {
		this.accepted = accepted;
	}

	/**
	 * @param imsi the imsi to set, 去掉"IMSI="前缀
	 */
	public final void setImsi(String imsi) {
		this.imsi = imsi;
		// Throws NullPointerException on null input; "IMSI=123" is stored as "123".
		if (this.imsi.startsWith("IMSI="))
			this.imsi = this.imsi.substring(5);
	}

	/**
	 * 返回User Agent信息，可以看作是芯片信息。
	 * @return User Agent信息，可以看作是芯片信息
	 * @see #setUserAgent(com.c.a.a.b.trace.DeviceInfo)
	 */
	public final DeviceInfo getUserAgent() {
		return userAgent;
	}

	/**
	 * @return the timestamp, or -1 if not set
	 */
	public final long getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the account
	 * @see #account
	 */
	public final String getAccount() {
		return account;
	}

	/**
	 * @return the apn
	 * @see #apn
	 */
	public final String getApn() {
		return apn;
	}

	/**
	 * @return the accepted
	 * @see #accepted
	 */
	public final String getAccepted() {
		return accepted;
	}

	/**
	 * 返回终端标识类型, 返回null表示未设置.
	 * @return the identityType
	 * @see com.aop.protocol.message.AccountType
	 */
	public final AccountType getIdentityType() {
		return identityType;
	}

	/**
	 * @return the imsi
	 * @see #imsi
	 */
	public final String getImsi() {
		return imsi;
	}

}
