/*
 * Receives Firebase instance ID token refreshes and stores the new token through the app's
 * preference manager, where other code can read the current registration token. onTokenRefresh
 * fetches the token and hands it to saveRegistrationToken. Any exception on the way is caught and
 * only logged, so the stored token then stays unchanged.
 */
package com.belvodor.chitika.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.belvodor.chitika.appconstants.AppController;

public class ChitikaInstanceID extends FirebaseInstanceIdService {
    private static String TAG = "ChitikaInstanceID";

    @Override
    public void onTokenRefresh() {
        try {
            //Get current updated refresh token
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();

            //Save or update refresh token
            saveRegistrationToken(refreshedToken);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void saveRegistrationToken(String token) {
        //Save token in the preference manager
        AppController.getInstance().getPrefManager().setToken(token);
    }
}
