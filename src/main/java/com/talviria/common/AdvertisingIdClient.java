/*
 * Reads the device's advertising id by binding to the Google Play services identifier service and
 * making one Binder call. getAdvertisingIdInfo blocks the calling worker thread until the
 * connection callback passes the binder through a one-slot queue. It then writes the interface
 * token, transacts and reads the id string from the reply. The finally block always frees both
 * parcels and unbinds.
 */
package com.talviria.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 通过 Google Play 服务的广告 id 服务获取广告 id（不可在主线程调用）
 */
public class AdvertisingIdClient {
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;

    public static final class AdInfo {
        private final String m_Id;

        AdInfo(String id) {
            m_Id = id;
        }

        public String getId() {
            return m_Id;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // 服务的连接回调在主线程上到达，主线程等待它永远等不到
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        // With capacity one, only the first binder is kept; a later onServiceConnected finds the
        // queue full and offer drops that binder without blocking the main thread.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        // false means no service took the intent; the IOException comes before any parcel is
        // obtained, so nothing needs freeing.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Waits at most 10 seconds. null means the service never connected in time; the
            // finally block still unbinds.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services did not connect");
            }
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            // Rethrows any exception the service wrote into the reply; only after that is the id
            // string read.
            reply.readException();
            return new AdInfo(reply.readString());
        } finally {
            data.recycle();
            reply.recycle();
            // Runs on success, timeout and failure alike, so every bind that succeeded is matched
            // by an unbind.
            context.unbindService(connection);
        }
    }
}
