// Stand-in for the outside payment provider (billing) that PayActivity charges: it always answers
// unpaid. Test code may install another Gateway; the app itself has no paid path.
package com.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PayClient {

    /**
     * The provider's answer to one charge.
     */
    public interface Callback {
        void onPayResult(boolean paid);
    }

    /**
     * Decides a charge.
     */
    public interface Gateway {
        boolean pay(int yuan, String subject);
    }

    public static Gateway gateway = new Gateway() {
        @Override
        public boolean pay(int yuan, String subject) {
            return false;
        }
    };

    /**
     * Charges yuan for subject and answers later on the main looper, as the provider's own screen
     * would.
     */
    public static void pay(Activity activity, final int yuan, final String subject, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(gateway.pay(yuan, subject));
            }
        });
    }
}
