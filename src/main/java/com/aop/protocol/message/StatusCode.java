/*
 * Result codes pairing a number with its text. RegisterResponse and RoutedMessage write both into
 * the first header line, and message parsing throws with constants such as _401, _402 and _405.
 * Several constants share a number with different text: _406, _406_1 and _406_2 are all 406, so
 * the constant name, not the number, identifies an entry.
 */
package com.aop.protocol.message;

/** 消息操作结果编码. */
public enum StatusCode {

	_100( 100, "Continue"),
	_101( 101, "Switching Protocols"),
	_190( 190, "AOPHeaderFormatError"),
	_191( 191, "AOPMustValueIsNull"),
	_192( 192, "AOPPropertyValueIllegal"),
	_193( 193, "AOPTypeError"),
	_194( 194, "SpIPAdressIllegal"),
	_195( 195, "EncryptKeyError"),

	//Success Code
	_201( 201, "Created"),
	/**
	 * _202 is in the success range, but RegisterResponse.toBytes writes its reply fields only for
	 * _200.
	 */
	_202( 202, "Accepted"),
	_203( 203, "Non-Authoritative Information"),
	_204( 204, "No Content"),
	_205( 205, "Reset Content"),
	_206( 206, "Partial Content"),

	//Redirection Code
	_300( 300, "Multiple Choices"),
	_301( 301, "Moved Permanently"),
	_302( 302, "Found"),
	_303( 303, "See Other"),
	_304( 304, "Not Modified"),
	_305( 305, "Use Proxy"),
	_307( 307, "Temporary Redirect"),
	_399( 399, "UnsupportedMethod"),

	_400( 400, "Bad Request"),
	_408( 408, "Request Time-out UserNotBindApp/UserSetAppStop/UserSetAppNotAccept"),
	_409( 409, "Conflict UserNotExist/TokenError/IMSIError"),
	_410( 410, "AppSp Time-out"),
	_411( 411, "Length Required"),
	_412( 412, "IllegalTimestamp"),
	/**
	 * _418_1 is declared before _418, so fromCode(418) resolves to this constant.
	 */
	_418_1( 418, "IOException"),
	

	/**
	 * _200 sits after the 4xx block above; declaration position matters only to fromCode's
	 * first-match search.
	 */
	_200( 200, "OK"),
	/**
	 * Same text as _190 but a different number.
	 */
	_401( 401, "AOPHeaderFormatError"),
	_402( 402, "AOPMessageLengthError"),
	_403( 403, "AOPVersionError"),
	_404( 404, "AOPMSEQ Repeat"),
	_405( 405, "AOPKeywordError"),
	_406( 406, "AuthenticationFailed"),
	/**
	 * Never returned by fromCode(406), which stops at _406 above.
	 */
	_406_1( 406, "Invalidation Id OR Invalidation Imsi"),
	_407( 407, "TimeNotSynchronized"),
	_408_1( 408, "UserReg AppFormat Error"),
	_409_1( 409, "UserReg AppListSeparator Error"),
	_410_1( 410, "UserReg UAInfoValue Error"),
	_406_2( 406, "Message Param Format Error"),
	_407_2( 407, "Message Content-Length excess limit"),
	_407_3( 407, "invalidation Time Format "),
	_407_4( 407, "User AppClient NotFind"),
	_408_2( 408, "Authorized failed"),
	_408_4( 408, "InValid batch Noti Number or Token"),
	_408_5( 408, "An unknown exception"),
	_409_2( 409, "Invalidation Ip Adress"),
	_409_4( 409, "Router failed"),
	_409_5( 409, "App Respone Time-out"),
	_410_2( 410, "Respone Time-out"),
	_412_1( 412, "MobileInSmsSendCircle"),
	_413( 413, "IllegalAOIID"),
	_414( 414, "NotFoundPhoneNumber"),
	_415( 415, "IllegalParameterFormat"),
	_416( 416, "TheMessageIsTooLong"),
	_417( 417, "IllegalIMSI"),
	_418( 418, "RoutingFailure,NotFoundTheCorrespondingTerminal"),
	_419( 419, "TerminalResponseTimeout"),
	_420( 420, "TheAppDoesNotBelongToTheSP"),
	_421( 421, "RoutingFailure,NotFoundTheCorrespondingAPP"),
	_422( 422, "SpResponseTimeout"),
	_423( 423, "TerminalIsOffline"),
	_424( 424, "TerminalDoesNotSupportTheAPP"),
	_425( 425, "ImsiDoesNotExist"),
	_426( 426, "TerminalIsUnreachable"),
	_427( 427, "RoutingFailure,SPIsOffline"),
	_428( 428, "RoutingFailure,NotFoundTheCorrespondingSP"),
	_429( 429, "TerminalIsNotRegistered"),
	_430( 430, "IllegalPhoneNumber"),
	_431( 431, "IllegalToken"),
	_432( 432, "SPIsNotRegistered"),
	_433( 433, "AOGIsNotRegistered"),
	_434( 434, "TooManyUsers"),
	/**
	 * _435 and _436 carry identical text and differ only by number.
	 */
	_435( 435, "WaitingForDefine"),
	_436( 436, "WaitingForDefine"),

	_500( 500, "Internal Server Error"),
	_501( 501, "Not Implemented"),
	_502( 502, "Bad Gateway"),
	_503( 503, "Service Unavailable"),
	_504( 504, "Gateway Time-out"),
	_505( 505, "HTTP Version not supported"),
	_601( 601, "ProviderConnIsGreatThanMax"),
	_602( 602, "SyncMessageTimeout"),
	_603( 603, "SyncMessageRSPErrorCode"),
	_604( 604, "ProviderNotOnline"),
	_605( 605, "ContentIllegal"),
	_606( 606, "ToDailyMaxMessage"),
	_607( 607, "SPIsStop"),
	_608( 608, "SpNotExist"),
	_609( 609, "NoEffectiveMessage"),
	_610( 610, "BatchNumberTooMuch"),
	_611( 611, "GroupNotExist"),
	_612( 612, "TimingValueError"),
	_613( 613, "LidPasswordNotExist"),
	_614( 614, "BatchSendParamIllegal"),
	_999( 999,"unknown error");

	private StatusCode(int code, String msg) {
		this.code = code;
		this.message = msg;
	}

	/**
	 * Not unique across constants; see fromCode.
	 */
	private int code;
	private String message;

	/**
	 * 返回第一个与编码相同的结果。
	 * @throws IllegalArgumentException 没有该编码时
	 */
	public static StatusCode fromCode(int code) {
		// Linear search over values() in declaration order, where the first match wins among
		// duplicates. For example, fromCode(408) returns _408 from the earlier block, not _408_1.
		// An unknown number such as 600 throws IllegalArgumentException with the number as its
		// message.
		for (StatusCode s : values()){
			if (s.code == code)
				return s;
		}
		throw new IllegalArgumentException(Integer.toString(code));
	}

	/**
	 * @return 结果描述
	 */
	public final String getMessage() {
		// Text written after the number in a response's first line, e.g. 'OK' for _200.
		return this.message;
	}

	/**
	 * @return 结果编码
	 */
	public final int getCode() {
		return this.code;
	}

}
