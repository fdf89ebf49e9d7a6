/*
 * Receives Firebase Cloud Messaging token refreshes and only logs that one arrived, without
 * storing or sending the token anywhere.
 */
package sydevia.irecorder.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class RecorderFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        Log.d("TAG", "Refreshed token received");
    }
}
