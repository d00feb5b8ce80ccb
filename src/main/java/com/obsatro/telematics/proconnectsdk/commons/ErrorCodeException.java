/*
 * Unchecked exception holding an ErrorInfo made of code number, code name and optional
 * description. Every constructor funnels into the ErrorInfo one, which also builds the message
 * text, and the getters read back from that ErrorInfo.
 */
package com.obsatro.telematics.proconnectsdk.commons;

import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

/**
 * RuntimeException that contains ErrorInfo with error code handled by PCSDK.
 */
public class ErrorCodeException
        extends RuntimeException
{
    private static final long serialVersionUID = 1L;
    private final ErrorInfo errorInfo;

    public ErrorCodeException(ErrorCode errorCode)
    {
        // The name is the constant's name, e.g. "TIMEOUT" for code 6.
        this(errorCode.errorCode, errorCode.name(), null);
    }

    public ErrorCodeException(ErrorCode errorCode, String errorDescription)
    {
        this(errorCode.errorCode, errorCode.name(), errorDescription);
    }

    public ErrorCodeException(int errorCodeNumber, String errorCodeName)
    {
        this(errorCodeNumber, errorCodeName, null);
    }

    public ErrorCodeException(int errorCodeNumber, String errorCodeName, String errorDescription)
    {
        this(new ErrorInfo(errorCodeNumber, errorCodeName, errorDescription));
    }

    public ErrorCodeException(ErrorInfo errorInfo)
    {
        // Message looks like "[6] TIMEOUT", with ", msg = " and the description appended only when
        // a description is present.
        super("[" + errorInfo.errorCode + "] " + errorInfo.errorCodeName + (errorInfo.errorDescription == null ? ""
                : ", msg = " + errorInfo.errorDescription));
        this.errorInfo = errorInfo;
    }

    public ErrorCode getErrorCode()
    {
        // A number with no matching constant gives UNKNOWN; getErrorCodeNumber still returns the
        // raw number.
        return ErrorCode.from(getErrorCodeNumber());
    }

    public String getErrorCodeName()
    {
        return errorInfo.errorCodeName;
    }

    public int getErrorCodeNumber()
    {
        return errorInfo.errorCode;
    }

    public String getErrorDescription()
    {
        return errorInfo.errorDescription;
    }
}
