package pl.garvera.connectivity.models;

/**
 * Common response envelope: success tells the outcome and error, when it failed, names the code
 * and message. Each subclass declares its own data.
 */
public abstract class AbstractResponse {

    private boolean success;
    private Error error;

    public boolean isSuccess() {
        return success;
    }

    public Error getError() {
        return error;
    }

    /**
     * error_code is the name of an ErrorCode constant.
     */
    public static class Error {
        private String error_code;
        private String message;

        public String getError_code() {
            return error_code;
        }

        public String getMessage() {
            return message;
        }
    }
}
