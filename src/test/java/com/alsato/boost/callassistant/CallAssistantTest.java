/*
 * Simulates incoming calls by broadcasting phone-state changes to the call assistant service, with
 * a TelecomManager shadow that counts endCall. With the feature enabled and its permissions
 * granted, running MainApplication.onCreate must start the service. A call from the allow-listed
 * number must not be ended. The blocked number, sent with a space, must be matched, ended once and
 * saved in history with digits only and the contact's name, and it must be followed by an alert
 * activity that carries the number as received.
 */
package com.alsato.boost.callassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alsato.boost.application.MainApplication;
import com.alsato.boost.callassistant.core.BlackWhiteListManager;
import com.alsato.boost.callassistant.core.CallAssistantConfig;
import com.alsato.boost.callassistant.model.BlockedCallRecord;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.alsato.boost.callassistant.service.CallAssistantService;
import com.alsato.boost.callassistant.ui.activity.CallIdleAlertActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallAssistantTestEnv.RejectingTelecomManager.class)
public class CallAssistantTest {
    private Context context;
    private BlackWhiteListManager manager;

    @Before
    public void setUp() {
        context = CallAssistantTestEnv.setUp();
        manager = BlackWhiteListManager.getInstance(context);
    }

    @Test
    public void blockedCallIsRejectedAndRecordedAllowedCallRings() {
        CallAssistantConfig.enable(context);
        manager.addContactsToBlacklist(Arrays.asList(new ContactInfo("Spam", "555-0100", null)));
        manager.addContactsToWhitelist(Arrays.asList(new ContactInfo("Mom", "555-0199", null)));
        // A new process: the app start alone starts the service.
        Application app = (Application) context;
        shadowOf(app).grantPermissions(BlackWhiteListManager.getRequiredPermissions());
        ((MainApplication) app).onCreate();
        Intent start = new Intent(app, CallAssistantService.class);
        // Only the request to start the service is checked here. The service object is then built
        // and started by hand with an intent equal to the requested one.
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(start::filterEquals));
        Robolectric.buildService(CallAssistantService.class, start).create().startCommand(0, 1);

        // The allowed number arrives without its dash and the blocked one with a space, so the
        // matching has to ignore formatting. endedCalls counts the rejections.
        ring("5550199");
        assertEquals(0, CallAssistantTestEnv.RejectingTelecomManager.endedCalls);
        ring("555 0100");
        assertEquals(1, CallAssistantTestEnv.RejectingTelecomManager.endedCalls);

        List<BlockedCallRecord> history = manager.getBlockHistory();
        assertEquals(1, history.size());
        assertEquals("5550100", history.get(0).phoneNumber);
        assertEquals("Spam", history.get(0).name);

        // The alert is read from the application's queue of started activities, not from an
        // activity's queue.
        Intent alert = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallIdleAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("555 0100", alert.getStringExtra("phone_number"));
    }

    /**
     * Sends a RINGING broadcast and then an IDLE broadcast for the same number. The main looper
     * idles after each, so the receiver handles one state before the next arrives.
     */
    private void ring(String number) {
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE}) {
            context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
