/*
 * Stand-in for the push-token SDK's FirebaseInstanceIdService (the real SDK can't be had from the
 * registry; push messaging is a host's service). Only what the app calls: the push host starts the
 * service when this installation's token is (re)issued, and the start calls onTokenRefresh().
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
