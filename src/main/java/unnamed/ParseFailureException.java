/*
 * AoeException subtype carrying a StatusCode, thrown by TimestampUtil when a timestamp cannot be
 * parsed.
 */
package unnamed;

import com.aop.protocol.message.StatusCode;

public final class ParseFailureException extends AoeException
{
	public ParseFailureException(StatusCode errorCode)
	{
		super(errorCode);
	}
}
