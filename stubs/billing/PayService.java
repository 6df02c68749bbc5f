// Stand-in for the payment service (not served by any registry): no payment can be made here, so every order
// answers unpaid.
package billing;

import android.app.Activity;

public class PayService {

    /** Returns whether the order was paid. */
    public static boolean pay(Activity activity, int requestCode) {
        return false;
    }
}
