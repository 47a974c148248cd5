package com.alsato.boost.callassistant.core.model;

import android.content.Context;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.alsato.boost.callassistant.core.BlackWhiteListManager;
import com.alsato.boost.callassistant.core.CallAssistantConfig;
import com.alsato.boost.callassistant.ui.activity.CallIdleAlertActivity;
import com.welvelix.common.Logger2;

/**
 * Follows the phone state: a ringing call from a number on the block list is rejected and
 * recorded in the block history, and once the phone is idle again the after-call alert tells of
 * it. A number on the allow list, or on no list, rings as usual.
 */
public class CallBlockManager {
    private static final Logger2 LOG = Logger2.createLogger(CallBlockManager.class);
    private static CallBlockManager instance;

    public Context context;
    private String lastBlockedNumber;

    private CallBlockManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CallBlockManager getInstance(Context context) {
        if (instance == null) {
            instance = new CallBlockManager(context);
        }
        return instance;
    }

    public void onCallStateChanged(String state, String phoneNumber) {
        if (!CallAssistantConfig.isEnabled(context)) {
            return;
        }
        BlackWhiteListManager manager = BlackWhiteListManager.getInstance(context);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && phoneNumber != null) {
            if (manager.getListType(phoneNumber) == BlackWhiteListManager.LIST_BLACK && endCall()) {
                LOG.info("Blocked a call from " + phoneNumber);
                manager.addBlockRecord(phoneNumber, System.currentTimeMillis());
                lastBlockedNumber = phoneNumber;
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && lastBlockedNumber != null) {
            CallIdleAlertActivity.start(context, lastBlockedNumber);
            lastBlockedNumber = null;
        }
    }

    private boolean endCall() {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            return telecomManager != null && telecomManager.endCall();
        } catch (SecurityException e) {
            LOG.error("No permission to end the call", e);
            return false;
        }
    }
}
