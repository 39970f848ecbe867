/*
 * AoeException whose message starts with its error code, so code C and message M read as "C M".
 */
package unnamed;

import com.aop.protocol.message.StatusCode;

public final class PrefixedMessageException extends AoeException
{
	public PrefixedMessageException(StatusCode errorCode)
	{
		super(errorCode);
	}

	@Override
	public final String getMessage()
	{
		return new StringBuilder(
				String.valueOf(this.errorCode.getCode())).append(" ").append(
				super.getMessage()).toString();
	}
}
