/*
 * Parses a semicolon-separated list of KEY=value pairs describing a client device into version,
 * OS, device, screen and colour fields. It also writes the same fields back out with the same
 * keys. Equality compares every field.
 */
package com.c.a.a.b.trace;

/**
 * 封装客户端当前状态和属性的字符串。
 */
public final class DeviceInfo {
	String os; //OS信息
	String device; // 设备信息
	int colorDepth; //像素深度
	int screenHeight, screenWidth; //屏幕高度和宽度
	/**
	 * Only aoipPatch starts at -1, which marks a version with no patch part; toString checks for
	 * it. aoipHigh and aoipLow start at 0.
	 */
	int aoipHigh, aoipLow, aoipPatch = -1; //版本号信息
	
	/**
	 * 解析以分号分隔的设备信息字符串。<br>
	 * 将返回解析后的信息。
	 * @param deviceStatus {@link java.lang.String}
	 * @return {@link DeviceInfo}
	 */
	public static DeviceInfo parse(String deviceStatus) {
		String[] fields =  deviceStatus.split(";");
		DeviceInfo di = new DeviceInfo();
		for (int i=0; i<fields.length; ++i) {
			
			// Unknown keys are ignored, and a repeated key overwrites the earlier value. A
			// recognised key with no '=' leaves kv with one element, so reading kv[1] throws
			// ArrayIndexOutOfBoundsException.
			String[] kv = fields[i].split("=");
			if ("AOIP".equals(kv[0])) {
				// Version parts are parsed as hex: "AOIP=1.a.3" gives high 1, low 10, patch 3.
				String[] vs = kv[1].split("\\.");
				if (vs != null && vs.length >= 3) {
					
					di.aoipHigh = Integer.parseInt(vs[0], 16);
					di.aoipLow = Integer.parseInt(vs[1], 16);
					di.aoipPatch = Integer.parseInt(vs[2], 16);
				} else if (vs != null && vs.length == 2) {
					
					di.aoipHigh = Integer.parseInt(vs[0], 16);
					di.aoipLow = Integer.parseInt(vs[1], 16);
				} else { // 旧的终端，没有打点，直接是4位的16进制数
					di.aoipHigh = Integer.parseInt(vs[0].substring(0, 2), 16);
					di.aoipLow = Integer.parseInt(vs[0].substring(2, 4), 16);
				}
			} else if ("OS".equals(kv[0])) {
				di.os = kv[1];
			} else if ("DEV".equals(kv[0])) {
				di.device = kv[1];
			} else if ("SCREEN".equals(kv[0])) {
				// "SCREEN=480*800" gives width 480 and height 800.
				String[] vs = kv[1].split("\\*");
				di.screenWidth = Integer.parseInt(vs[0]);
				di.screenHeight = Integer.parseInt(vs[1]);
			} else if ("COLOR".equals(kv[0])) {
				di.colorDepth = Integer.parseInt(kv[1]);
			}
		}
		return di;
	}
	
	@Override
	public final boolean equals(Object o) {
		// Two null strings count as equal; a null string never equals a non-null one.
		boolean same = this == o;
		same = same || (o instanceof DeviceInfo)
			&& aoipHigh == ((DeviceInfo) o).aoipHigh
			&& aoipLow == ((DeviceInfo) o).aoipLow
			&& aoipPatch == ((DeviceInfo) o).aoipPatch
			&& colorDepth == ((DeviceInfo) o).colorDepth
			&& screenHeight == ((DeviceInfo) o).screenHeight
			&& screenWidth == ((DeviceInfo) o).screenWidth
			&& (device == null ? ((DeviceInfo) o).device == null : device.equals(((DeviceInfo) o).device))
			&& (os == null ? ((DeviceInfo) o).os == null : os.equals(((DeviceInfo) o).os));
		return same;
	}
	
	/**
	 * 输出当前的信息，格式为AOIP、OS、DEV、SCREEN，颜色深度大于0时附加COLOR。
	 */
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder(64);
		// The version is written in hex with the keys parse reads, so the output can be parsed
		// back. A null os or device is written as the text null.
		sb.append("AOIP=").append(Integer.toHexString(aoipHigh))
			.append(".").append(Integer.toHexString(aoipLow));
		if (aoipPatch != -1) {
			sb.append(".").append(Integer.toHexString(aoipPatch)).append(";");
		} else {
			sb.append(";");
		}
		sb.append("OS=").append(os).append(";")
			.append("DEV=").append(device).append(";")
			.append("SCREEN=").append(screenWidth).append("*").append(screenHeight);
		if (colorDepth > 0) {
			sb.append(";COLOR=").append(colorDepth);
		}
		return sb.toString();
	}
}
