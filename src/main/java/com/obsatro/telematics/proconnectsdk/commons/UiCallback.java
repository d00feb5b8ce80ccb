/*
 * Hands a Callback's outcome to the main thread. onResult and onFailure may be called from any
 * thread; each posts a Runnable to a Handler on the main Looper, which later calls onUiResult or
 * onUiFailure. Both are final, so subclasses implement only the UI-side methods, and the posted
 * calls run one at a time in posting order.
 */
package com.obsatro.telematics.proconnectsdk.commons;

import android.os.Handler;
import android.os.Looper;

import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

/**
 * Callback whose outcome is handed to the main (UI) thread, so the subclass may touch views.
 */
public abstract class UiCallback<T>
        implements Callback<T>
{
    /**
     * Bound to the main Looper when the object is built, so the thread that creates the callback
     * does not matter.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onResult(final T result)
    {
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onUiResult(result);
            }
        });
    }

    @Override
    public final void onFailure(final ErrorInfo errorInfo)
    {
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onUiFailure(errorInfo);
            }
        });
    }

    /** Runs on the main thread with the result. */
    public abstract void onUiResult(T result);

    /** Runs on the main thread with the error. */
    public abstract void onUiFailure(ErrorInfo errorInfo);
}
