package unnamed;

import com.aop.protocol.message.StatusCode;

/**
 * It's the general exception that contains AOE error code defined in
 * StatusCode.
 * 
 */
public class AoeException extends Exception {

	/**
	 * Defaults to _999 when built from a message only; the StatusCode constructor replaces it.
	 */
	StatusCode errorCode = StatusCode._999;

	/**
     * Create an exception with error messages.
     * 
     * @param message
     *            error messages
     */
    public AoeException(String message) {
        super(message);
    }

    /**
     * Create an exception with a status code which contains error messages
     * automatically.
     * 
     * @param errorCode
     *            the status code defined by AOP platform
     */
    public AoeException(StatusCode errorCode) {
        // Takes the message from the code, so the exception text always matches errorCode.
        this(errorCode.getMessage());
        this.errorCode = errorCode;
    }
    
    /**
     * Get the error code that causes this exception
     * 
     * @return error code indicate error cause
     */
    public final StatusCode getErrorCode(){
        return errorCode;
    }

}
