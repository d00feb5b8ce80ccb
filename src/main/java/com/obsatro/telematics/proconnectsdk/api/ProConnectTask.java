package com.obsatro.telematics.proconnectsdk.api;

import android.os.AsyncTask;
import android.util.Log;

import com.obsatro.telematics.proconnectsdk.commons.ErrorCode;
import com.obsatro.telematics.proconnectsdk.commons.ErrorCodeException;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

/**
 * Use this class to create a wrapper around PRO.connect SDK calls, eg. to call those from the main thread
 * on Android. Implement {@link #doInProConnectSdk(ProConnectSdk)} to write your code against the
 * PRO.connect SDK, and override {@link #onResult(Object)} to specify what to do with the results
 * (or {@link #onFailure(ErrorInfo)} for failure handling beyond logging).
 * <br>
 * With the entry task created, execute it by calling {@link ProConnectSdk#executeTask(ProConnectTask)} or by 
 * executing it yourself as an AsyncTask.
 * 
 * @param <RESULT>  the type of the result object when execution succeeds.
 */
public abstract class ProConnectTask<RESULT> extends AsyncTask<ProConnectSdk, Void, RESULT> {
    private static final String LOG_TAG = ProConnectTask.class.getName();
    
    /**
     * Written in doInBackground on the worker thread and read in onPostExecute on the main thread.
     * Non-null means the task failed, whatever result was returned.
     */
    private volatile ErrorInfo errorInfo;
    
    @Override
    protected final RESULT doInBackground(final ProConnectSdk... params) {
        // Exactly one non-null SDK is required; ProConnectSdk.executeTask supplies it.
        if (params.length != 1 || params[0] == null) {
            throw new IllegalArgumentException("One parameter of type " + ProConnectSdk.class.getSimpleName() + " expected");
        }
        ProConnectSdk proConnectSdk = params[0]; 
        Log.i(LOG_TAG, "Executing task: '" + getClass().getName() + "' in background thread.");
        RESULT proConnectTaskResult = null;
        try {
            proConnectTaskResult = doInProConnectSdk(proConnectSdk);
            Log.i(LOG_TAG, "Finished executing task: '" + getClass().getName() + "' in background thread, returning with result '" + proConnectTaskResult + "'"); 
        } catch (final Exception e) {
            Log.e(LOG_TAG, "Exception occured during execution of task: '" + getClass().getName() + "'", e);
            if (e instanceof ErrorCodeException) {
                ErrorCodeException ece = (ErrorCodeException) e;
                errorInfo = ErrorInfo.from(ece.getErrorCode(), ece.getErrorDescription());
            } else {
                errorInfo = ErrorInfo.from(ErrorCode.UNEXPECTED);
            }
            Log.e(LOG_TAG, errorInfo + " occured during execution of task: '" + getClass().getName() + "'");
        }
        return proConnectTaskResult;
    }
    
    @Override
    protected final void onPostExecute(final RESULT result) {
        // Only one of onResult and onFailure is called. A null result with no recorded error still
        // counts as success.
        if (errorInfo == null) {
            Log.i(LOG_TAG, "Successfully returning to UI thread with result " + result + " after executing task: '" + getClass().getName() + "'");
            onResult(result);
        } else {
            Log.w(LOG_TAG, "Returning to UI thread after error " + errorInfo + " while executing task: '" + getClass().getName() + "'");
            onFailure(errorInfo);
        }
    }
    
    /**
     * Implement the PRO.connect specific calls here.
     * 
     * @param proConnectSdk  the {@link ProConnectSdk} instance that can be used to interact with PRO.connect.
     * 
     * @return the result of this PRO.connect task.
     */
    protected abstract RESULT doInProConnectSdk(final ProConnectSdk proConnectSdk);
    
    /**
     * Result handling callback function, extend to add additional behavior.
     * 
     * @param result   the returned result of executing the task.
     */
    protected void onResult(final RESULT result) { }
    
    /**
     * Failure handling callback function, extend to add additional behavior.
     * 
     * @param errorInfo   the information on the error that occured. 
     */
    @SuppressWarnings("unused")
    protected void onFailure(ErrorInfo errorInfo) { }
}
