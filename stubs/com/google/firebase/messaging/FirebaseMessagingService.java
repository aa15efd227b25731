// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (needs Google Play services
// and Google's servers): a plain Service that never receives tokens or messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** Called with a new registration token; does nothing here. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
