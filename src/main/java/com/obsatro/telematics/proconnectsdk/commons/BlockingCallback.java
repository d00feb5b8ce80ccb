/*
 * Turns the asynchronous Callback into a blocking call: onResult or onFailure stores its value and
 * releases a one-shot latch, and waitForResult blocks on that latch, then returns the result or
 * throws an ErrorCodeException. After each wait the fields and latch are reset, so one instance
 * can serve successive calls.
 */
package com.obsatro.telematics.proconnectsdk.commons;

import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class BlockingCallback<T>
        implements Callback<T>
{

    private static final long DEFAULT_TIMEOUT_MS = 15000;
    /**
     * volatile so values stored on the callback thread are visible to the thread that waits.
     */
    private volatile ErrorInfo errorInfo;
    private volatile T result;
    private CountDownLatch cdl = new CountDownLatch(1);

    @Override
    public void onResult(T result)
    {
        this.result = result;
        cdl.countDown();
    }

    public T waitForResult(long timeOutInMS)
            throws ErrorCodeException
    {
        try
        {
            // await returns false when the time runs out before onResult or onFailure counts down.
            final boolean timedOut = !cdl.await(timeOutInMS, TimeUnit.MILLISECONDS);
            // Copied into locals because reset below clears the fields.
            final ErrorInfo currentErrorInfo = errorInfo;
            final T currentResult = result;

            // Reset runs before any throw, so a timeout or a failure also leaves a fresh latch for
            // the next wait.
            reset();
            // A timeout wins over everything else, even if a failure is stored just after the wait
            // ends.
            if (timedOut)
            {
                throw new ErrorCodeException(ErrorCode.TIMEOUT);
            }
            else if (currentErrorInfo != null)
            {
                throw new ErrorCodeException(currentErrorInfo.errorCode, currentErrorInfo.errorCodeName,
                        currentErrorInfo.errorDescription);
            }
            else
            {
                return currentResult;
            }
        }
        catch (InterruptedException e)
        {
            // Interruption while waiting is reported as UNEXPECTED.
            throw new ErrorCodeException(ErrorCode.UNEXPECTED);
        }
    }

    public T waitForResult()
    {
        // Waits up to 15000 ms, that is 15 seconds.
        return waitForResult(DEFAULT_TIMEOUT_MS);
    }

    private void reset()
    {
        result = null;
        errorInfo = null;
        cdl = new CountDownLatch(1);
    }

    @Override
    public void onFailure(ErrorInfo errorInfo)
    {
        this.errorInfo = errorInfo;
        cdl.countDown();
    }

    /**
     * After a completed wait this is null, since reset clears the stored result.
     */
    public T getResult()
    {
        return result;
    }

    public static <T> BlockingCallback<T> create()
    {
        return new BlockingCallback<T>();
    }
}
