/*
 * Android ServiceConnection that passes the bound binder to a caller-supplied OnServiceBound
 * converter and keeps whatever it returns as the typed handle served by getRemoteService.
 */
package com.obsatro.telematics.proconnectsdk.commons;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class GenericServiceConnection<T>
        implements ServiceConnection
{
    private static final String LOG_TAG = GenericServiceConnection.class.getName();

    /**
     * Null until onServiceConnected runs; a disconnect only logs and leaves the stored handle in
     * place.
     */
    private T service;
    protected final OnServiceBound<T> onServiceBound;

    public GenericServiceConnection(OnServiceBound<T> onServiceBound)
    {
        this.onServiceBound = onServiceBound;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        Log.i(LOG_TAG, "Bound to '" + className + "', informing client...");
        // Whatever onBound returns, including null, replaces the stored handle.
        this.service = onServiceBound.onBound(className, service);
    }

    public T getRemoteService()
    {
        return service;
    }

    @Override
    public void onServiceDisconnected(ComponentName className)
    {
        Log.e(LOG_TAG, "Disconnected from service.");
    }

    public interface OnServiceBound<T>
    {
        /**
         * Converts the raw binder into the typed object that is stored and later returned.
         */
        T onBound(ComponentName className, IBinder service);
    }
}
