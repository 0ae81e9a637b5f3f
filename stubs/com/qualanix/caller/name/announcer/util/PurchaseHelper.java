// Stand-in for the app store's billing (not reachable here): it answers unpaid, and never sets
// the purchase.
package com.qualanix.caller.name.announcer.util;

import android.app.Activity;
import android.content.Context;

import debug.util.log.DebugLog;

public class PurchaseHelper {
    private static final PurchaseHelper INSTANCE = new PurchaseHelper();

    public static PurchaseHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void purchase(Activity activity, String productId) {
        DebugLog.log("PurchaseHelper", "not purchased: " + productId);
    }
}
