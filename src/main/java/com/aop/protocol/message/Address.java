package com.aop.protocol.message;

import unnamed.ParseFailureException;
import unnamed.AoeUtil;

/**
 * 消息里携带的目的地址或始发地址。
 * <p>
 * 在协议交互中，地址以键值对形式出现（key=value），key为地址类型，
 * value在协议中是原样复制。
 * <p>
 * 地址有两个组成部分：类型和地址值。
 * <b>使用方法：</b>
 * <pre><code>
 * Address addr = Address.parse("LID=account-resource");
 * if (addr.getType() == AddressType.LID)
 *     return "For Line ID: " + addr.toString();
 * </code></pre>
 *
 */
public final class Address {

	private AddressType type;

	private String value;

	public Address(AddressType type, String value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * 返回null，如果没有"="或地址值为空。
	 * @param text 地址描述正文
	 * @return 地址对象
	 * @throws ParseFailureException 类型未知时为401，Number或APPID类型的值不是数字时为406。
	 */
	public static Address parse(String text) throws ParseFailureException {
		String strType;
		AddressType type;
		String value;

		// AddressType=Addressvalue
		if (text.indexOf("=") > 0) {
			int index = text.indexOf("=");
			strType = text.substring(0, index).trim();
			try {
				// The type name is matched exactly, case included, against the AddressType
				// constants.
				type = AddressType.valueOf(strType);
			}
			catch (IllegalArgumentException e) {
				throw new ParseFailureException(StatusCode._401);
			}
			value = text.substring(index + 1).trim();

			// An empty value after trimming gives null, so callers keep that field null.
			if (value == null || value.equals("")) return null;//非法地址设置为空
			
			// Number and APPID values must be all digits, or parsing fails with 406.
			if ((type == AddressType.Number 
					|| type == AddressType.APPID)
						&& !AoeUtil.isDigits(value))
				throw new ParseFailureException(StatusCode._406);

			return new Address(type, value);
		}
		return null;
	}

	/**
	 * 地址的类型。
	 * @return 地址类型
	 */
	public final AddressType getType() {
		return this.type;
	}

	/**
	 * 返回地址的字符表示形式，以{@link AddressType}作为键值，示例：
	 * <ul>
	 * <li>LID=xxx
	 * </ul>
	 */
	@Override
	public final String toString() {
		// Gives "type=value", the same form that parse reads.
		return type.toString() + "=" + value;
	}

}
