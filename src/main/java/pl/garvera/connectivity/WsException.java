/*
 * A checked exception that carries an ErrorCode beside the usual message and cause. Each
 * constructor stores the code it is given, and getErrorCode returns it. ConnectionManager throws
 * it with ErrorCode.OTHER for HTTP 403 and 500 replies.
 */
package pl.garvera.connectivity;

import pl.garvera.enums.ErrorCode;

public class WsException extends Exception {

  private static final long serialVersionUID = -7387371319433114563L;

  private ErrorCode errorCode;


  public WsException(ErrorCode errorCode, String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
    this.errorCode = errorCode;
  }

  public WsException(ErrorCode errorCode, String detailMessage) {
    super(detailMessage);
    this.errorCode = errorCode;
  }
  
  public WsException(ErrorCode errorCode, Throwable throwable) {
    super(throwable);
    this.errorCode = errorCode;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }

}
