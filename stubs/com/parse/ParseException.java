/*
 * Stand-in for Parse's ParseException (com.parse), whose server can't be had. A failed Parse
 * operation with its error code.
 */
package com.parse;

public class ParseException extends Exception {

    /**
     * The code can't be read back here, while Parse's exception offers it through getCode.
     */
    private final int code;

    public ParseException(int code, String message) {
        super(message);
        this.code = code;
    }
}
