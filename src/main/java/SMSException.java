/**************************************************************
    	
				SMSException
			
	Thrown by SMS Exceptions

***************************************************************/

//		SMSException class

public class SMSException extends Exception{
	/**
	 * Holds the code and message passed to the constructor; the message is not passed to the
	 * Exception superclass, so getMessage() does not return it.
	 */
	String		ErrorMsg;
	int			ErrorCode;
	public SMSException(int ErrCode, String ErrMsg)
	{
		ErrorMsg = ErrMsg;
		ErrorCode = ErrCode;
	}
}
