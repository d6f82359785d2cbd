/*
 * Runtime exception that carries a StateCode; its message and toString are taken from that code.
 */
package com.evrotia.bookv4.http;

public class ServerException extends RuntimeException {
    /**
     * Package-private, so classes in this package can read it directly as well as through getCode.
     */
    StateCode code;

    public ServerException(StateCode code) {
        this(code.getMessage(), code);
    }

    public ServerException(String detailMessage, StateCode code) {
        super(detailMessage);
        this.code = code;
    }

    public StateCode getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Prints the code's status instead of the enum name, followed by the message.
        return this.getClass().getName() + ":{ code = " + code.getStatus() + " , " + getMessage() + " }";

    }
}
