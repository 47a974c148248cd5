/*
 * A developer debug screen that lists diagnostic values: build type, Android id, launch count,
 * fresh-install version code, initial and build channel, advertising id, push token, installer and
 * promotion source. loadInfoList rebuilds the whole list from AppPrefs and the other sources and
 * swaps in a new adapter. It runs from onCreate and again after every edit, so the screen always
 * reflects the stored values. One shared click listener routes taps by action id: some ids open
 * edit dialogs, some change the stored channel, and some copy ids to the clipboard. The
 * advertising id is fetched off the main thread and written back to its row on the UI thread. The
 * two nested dialog fragments write AppPrefs and then call loadInfoList on the hosting activity.
 */
package com.alsato.boost.main.ui.activity.developer;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.ChannelHelper;
import com.alsato.boost.common.ChannelHelper.Channel;
import com.alsato.boost.common.config.AdConfigStrings;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.Logger2;
import com.welvelix.common.util.NetworkUtils;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.dialog.BaseDialogFragment.DialogListItem;
import com.welvelix.common.ui.dialog.BaseDialogFragment.Builder;
import com.welvelix.common.ui.thinklist.ClickableItem;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ValueItem;
import com.welvelix.common.ui.view.TitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MiscInfoDebugActivity extends FinishOnStopActivity {

    private static final Logger2 LOG = Logger2.createLogger(Logger2.decode("2A061C07160910082B0A062A0037041B061236130F"));

    /**
     * Action ids are the ones given to the ClickableItems in loadInfoList. Ids without a branch
     * here (8 and 41) do nothing when tapped.
     */
    private ThinkListItem.ThinkItemClickListener itemClickListener = new ThinkListItem.ThinkItemClickListener() {
        @Override
        public final void onThinkItemClick(int position, int actionId) {
            if (actionId == 1) {
                LaunchCountDialogFragment.newInstance()
                        .show(getSupportFragmentManager(), "LaunchCountDialogFragment");
            } else if (actionId == 2) {
                Channel channel;
                // Flips between two channels. Any current channel other than NineApps becomes
                // NineApps, and NineApps becomes Global. Both the id and the name are stored
                // before the list is reloaded.
                if (ChannelHelper.getChannel(MiscInfoDebugActivity.this.getApplicationContext()) != Channel.NineApps) {
                    channel = Channel.NineApps;
                } else {
                    channel = Channel.Global;
                }
                AppPrefs.setChannelId(MiscInfoDebugActivity.this, channel.channelId);
                AppPrefs.setInitialChannelName(MiscInfoDebugActivity.this, channel.channelName);
                loadInfoList();
            } else if (actionId == 3) {
                // Lets ChannelHelper set the channel up again, then reloads the list so the row
                // shows the result.
                ChannelHelper.initChannel(MiscInfoDebugActivity.this);
                loadInfoList();

            } else if (actionId == 10) {
                // The currently stored value is passed in as the dialog's starting text.
                UpdateVersionCodeDialogFragment.newInstance(AppPrefs.getFreshInstallVersionCode(MiscInfoDebugActivity.this))
                        .showSafely(MiscInfoDebugActivity.this, "UpdateVersionCodeDialogFragment");
            } else if (actionId == 7) {
                // advertisingId is only set once the background fetch finishes. Before that, or
                // when the fetch failed, a tap does nothing.
                if (!TextUtils.isEmpty(advertisingId)) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, advertisingId));
                    Toast.makeText(MiscInfoDebugActivity.this, "Already copied to ClipBoard.", Toast.LENGTH_SHORT).show();
                }
            } else if (actionId == 9) {
                // The token comes from the field filled in loadInfoList. A null or empty token
                // gets a toast instead of a copy.
                String token = pushInstanceToken;
                if (!TextUtils.isEmpty(token)) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, token));
                    Toast.makeText(MiscInfoDebugActivity.this, "Already copied to ClipBoard.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MiscInfoDebugActivity.this, "PushInstanceToken is not found", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Replaced on every loadInfoList call. The fetch callback reads the field when it runs, so it
     * updates whichever row is current at that moment.
     */
    private ClickableItem advertisingIdItem;
    private String advertisingId;
    private String pushInstanceToken;

    /**
     * getAdvertisingIdInfo is a blocking call, so it runs through AsyncTask's executor rather than
     * on the main thread. The result is stored first and then posted to the UI thread, because the
     * row's view can only be touched there. A null info object sets the id and the comment to
     * null. On any of the caught exceptions, the field keeps its previous value and the row is not
     * updated.
     */
    private void fetchAdvertisingId() {
        AsyncTask.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MiscInfoDebugActivity.this);
                    advertisingId = adInfo != null ? adInfo.getId() : null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            advertisingIdItem.setComment(advertisingId);
                        }
                    });
                } catch (IOException
                        | GooglePlayServicesRepairableException
                        | GooglePlayServicesNotAvailableException e) {
                    // The advertising id stays unset when it cannot be fetched
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bq);

        ((TitleBar) findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View, "BatteryDrainApp Misc Info").setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        }).apply();

        // Fills the list for the first time; later calls come from clicks and dialogs.
        loadInfoList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadInfoList() {
        // A fresh list is made on each call, and the adapter is replaced at the end, so no old
        // rows remain.
        List<ThinkListItem> configurationItemList = new LinkedList<>();
        AdConfigStrings.getInstance();
        configurationItemList.add(new ValueItem(this, "Build Type", "Release"));

        String androidId = NetworkUtils.getAndroidId(this);
        configurationItemList.add(new ValueItem(this, "Android Id", androidId));

        ClickableItem launchCountThinkItem = new ClickableItem(this, 1, "Launch Count");
        // The launch count is an integer, turned into text by concatenating it with an empty
        // string.
        launchCountThinkItem.setValue(AppPrefs.getLaunchTimes(this) + "");
        launchCountThinkItem.setThinkItemClickListener(itemClickListener);
        configurationItemList.add(launchCountThinkItem);

        ClickableItem initLaunchThinkItem = new ClickableItem(this, 10, "Fresh Install Version Code");
        initLaunchThinkItem.setValue(String.valueOf(AppPrefs.getFreshInstallVersionCode(this)));
        initLaunchThinkItem.setThinkItemClickListener(itemClickListener);
        configurationItemList.add(initLaunchThinkItem);

        ClickableItem channel = new ClickableItem(this, 2, "Initial Channel");
        // Shows the same channel that action 2 toggles, so the row changes after each toggle.
        channel.setValue(ChannelHelper.getChannel(this).channelName);
        channel.setThinkItemClickListener(itemClickListener);
        configurationItemList.add(channel);

        ClickableItem buildChannel = new ClickableItem(this, 3, "Build Channel");
        buildChannel.setValue(ChannelHelper.getBuildChannel().channelName);
        buildChannel.setThinkItemClickListener(itemClickListener);
        configurationItemList.add(buildChannel);

        advertisingIdItem = new ClickableItem(this, 7, "Google Advertising Id");
        advertisingIdItem.setThinkItemClickListener(itemClickListener);
        configurationItemList.add(advertisingIdItem);
        // Started only after the row is assigned and added, so the callback has a row to write to.
        // Each reload starts another fetch.
        fetchAdvertisingId();

        ClickableItem pushInstanceTokenItem = new ClickableItem(this, 9, "Push Instance Token");

        // The token is read on the spot on the main thread. If none is available yet,
        // pushInstanceToken keeps its earlier value.
        final FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        if (firebaseInstanceId != null) {
            String token = firebaseInstanceId.getToken();
            LOG.info("Refreshed token: " + token);
            pushInstanceToken = token;
        } else {
            LOG.warn("firebaseInstanceId is null");
        }

        // A missing token is shown as the literal text "null" rather than an empty comment.
        String show = pushInstanceToken == null ? "null" : pushInstanceToken;
        pushInstanceTokenItem.setComment(show);
        pushInstanceTokenItem.setThinkItemClickListener(itemClickListener);
        configurationItemList.add(pushInstanceTokenItem);

        ClickableItem installerItem = new ClickableItem(this, 8, "BatteryDrainApp Installer");
        final String installerName = getInstallerName();
        // getInstallerPackageName returns null when the installer is not known, for example after
        // a sideload. That case is shown as "unknown".
        installerItem.setValue(installerName == null ? "unknown" : installerName);
        installerItem.setThinkItemClickListener(itemClickListener);
        configurationItemList.add(installerItem);

        ClickableItem promotionSource = new ClickableItem(this, 41, "Promotion Source");
        // No click listener is set here, so this row only displays the value.
        promotionSource.setValue(AppPrefs.getPromotionSource(this));
        configurationItemList.add(promotionSource);

        ThinkList thinkList = findViewById(R.id.su);
        thinkList.setAdapter(new ThinkListAdapter(configurationItemList));
    }

    /**
     * Asks PackageManager which package installed this app and logs the answer. The result may be
     * null.
     */
    private String getInstallerName() {
        PackageManager pm = getPackageManager();
        final String packageName = getPackageName();
        final String installer = pm.getInstallerPackageName(packageName);
        LOG.info("app installer: " + installer);
        return installer;
    }

    /**
     * Offers two actions on the stored launch count, then refreshes the host list. Both handlers
     * cast getActivity() to MiscInfoDebugActivity, so this dialog must only be shown from that
     * activity.
     */
    public static final class LaunchCountDialogFragment extends BaseDialogFragment {

        public static LaunchCountDialogFragment newInstance() {
            return new LaunchCountDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            List<DialogListItem> items = new ArrayList<>();
            DialogListItem number = new DialogListItem(0, "Reset to 0");
            items.add(number);
            DialogListItem delete = new DialogListItem(1, "Increase");
            items.add(delete);

            Builder builder = new Builder(getActivity());
            builder.title = "Launch Count";
            return builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // which is the list position, matching the item order above: 0 resets the
                    // count and 1 increments it.
                    switch (which) {
                        case 0:
                            AppPrefs.setLaunchTimes(getActivity(), 0);
                            ((MiscInfoDebugActivity) getActivity()).loadInfoList();
                            break;

                        case 1:
                            // Reads, adds one and writes back, e.g. 5 becomes 6.
                            AppPrefs.setLaunchTimes(getActivity(), AppPrefs.getLaunchTimes(getActivity()) + 1);
                            ((MiscInfoDebugActivity) getActivity()).loadInfoList();
                            break;
                    }
                }
            }).create();
        }
    }

    /**
     * Edits the stored fresh-install version code. The starting value travels in the arguments
     * Bundle, so it survives the fragment being recreated.
     */
    public static final class UpdateVersionCodeDialogFragment extends BaseDialogFragment<MiscInfoDebugActivity> {

        public static UpdateVersionCodeDialogFragment newInstance(long versionCode) {
            final UpdateVersionCodeDialogFragment frag = new UpdateVersionCodeDialogFragment();
            final Bundle args = new Bundle();
            args.putLong("version_code", versionCode);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Falls back to 0 if the "version_code" key is missing.
            long versionCode = getArguments().getLong("version_code");

            final MaterialEditText editText = new MaterialEditText(getActivity());
            editText.setMetTextColor(ContextCompat.getColor(getActivity(), R.color.gl));
            editText.setFloatingLabel(2);
            editText.setHint("Version Code");
            editText.setText(String.valueOf(versionCode));
            editText.setFloatingLabelText(null);
            editText.setSingleLine(true);
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lps.setMargins(getResources().getDimensionPixelSize(R.dimen.h8),
                    getResources().getDimensionPixelSize(R.dimen.h9),
                    getResources().getDimensionPixelSize(R.dimen.h8),
                    getResources().getDimensionPixelSize(R.dimen.h9));
            editText.setLayoutParams(lps);
            // Restricts the keyboard to digits, so signs and decimals can't be typed.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);

            Builder builder = new Builder(getActivity());
            builder.title = "Update Version Code";
            builder.customView = editText;
            // The button is created with no listener here. Its own click listener is attached in
            // onShow, which stops AlertDialog from dismissing the dialog by default and lets
            // invalid input keep it open.
            final AlertDialog dialog = builder.setPositiveButton(R.string.rs, (DialogInterface.OnClickListener) null).create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public final void onShow(DialogInterface dialogInterface) {
                    // getButton only returns the button once the dialog is shown, which is why the
                    // listener is attached here.
                    final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public final void onClick(View view) {
                            // Check if EditText is empty, if not retrieve input and close dialog
                            String versionCodeStr = editText.getText().toString();
                            // Empty input shakes the field and leaves the dialog open.
                            if (TextUtils.isEmpty(versionCodeStr)) {
                                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.a6);
                                editText.startAnimation(shake);
                                return;
                            }

                            LOG.info("version code: " + versionCodeStr);

                            try {
                                // The stored value is an int even though the argument is a long.
                                // Input beyond the int range, such as "3000000000", throws and
                                // shakes the field instead.
                                int versionCode = Integer.parseInt(versionCodeStr);

                                // Saves the value, reloads the host list so the row updates, and
                                // only then closes the dialog.
                                AppPrefs.setFreshInstallVersionCode(getActivity(), versionCode);
                                ((MiscInfoDebugActivity) getActivity()).loadInfoList();
                                dialog.dismiss();
                            } catch (NumberFormatException e) {
                                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.a6);
                                editText.startAnimation(shake);
                            }

                        }
                    });
                }
            });

            return dialog;
        }
    }
}
