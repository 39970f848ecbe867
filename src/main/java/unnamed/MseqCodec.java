/*
 * Converts between a hexadecimal sequence string of up to 8 characters and its int value, and back
 * to a zero-padded 8-digit string.
 */
package unnamed;

public final class MseqCodec
{
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Each byte adds one nibble to the value, so 8 characters fill all 32 bits and longer strings
	 * are rejected. For example, "1A" gives (1 << 4) | 10 = 26.
	 */
	public static int encodeMseq(String mseqStr)
	{
		int seqInt = 0;
		if (mseqStr.length() > 8)
			throw new IllegalArgumentException("MSEQ length is greater than 8");
		// each character is one hex nibble: digits keep their low bits, letters A-F become 10-15
		for (byte element : mseqStr.getBytes())
			if (element < 64)
				seqInt = (seqInt << 4) | (byte) (element & 0xF);
			else
				seqInt = (seqInt << 4) | (byte) ((byte) (element & 7) + 9);
		return seqInt;
	}

	/**
	 * Writes the lowest nibble into the last position, so the result always has 8 upper-case
	 * digits with leading zeros. For example, 26 gives "0000001A".
	 */
	public static String decodeMseq(int mseqInt)
	{
		char[] mseqStr = new char[8];
		for (int i = 8; i > 0; --i)
		{
			mseqStr[(i - 1)] = HEX_DIGITS[(mseqInt & 0xF)];
			mseqInt >>= 4;
		}
		return new String(mseqStr);
	}
}
