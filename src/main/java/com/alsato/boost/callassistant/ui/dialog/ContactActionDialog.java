/*
 * Shows a contact's name, number and avatar in a titleless dialog with three actions: calling or
 * texting the number through system intents, or a details action left to subclasses. The contact
 * is read from the fragment arguments in onCreateDialog, so callContact and sendSms depend on that
 * method having run first. Calling, texting and closing each dismiss the dialog; the details
 * action does not.
 */
package com.alsato.boost.callassistant.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.R;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.alsato.boost.common.glide.GlideRequests;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

public abstract class ContactActionDialog extends BaseDialogFragment {
    /**
     * The arguments bundle must hold a ContactInfo parcelable under this key; onCreateDialog reads
     * it.
     */
    private static final String ARGS_CONTACT_INFO = "args_contact_info";

    /**
     * Null until onCreateDialog fills it from the arguments.
     */
    protected ContactInfo contactInfo;

    protected final void callContact() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // ACTION_CALL places the call directly and needs the CALL_PHONE permission; without it
        // startActivity throws SecurityException.
        intent.setData(Uri.parse("tel:" + contactInfo.phoneNumber));
        startActivity(intent);
        dismissSafely(getActivity());
    }

    protected final void sendSms() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number, e.g.
        // "smsto:12345".
        intent.setData(Uri.parse("smsto:" + contactInfo.phoneNumber));
        startActivity(intent);
        dismissSafely(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Java asserts are off unless enabled at runtime, so with no arguments the next line fails
        // with NullPointerException instead.
        assert bundle != null;
        contactInfo = bundle.getParcelable(ARGS_CONTACT_INFO);
        assert (contactInfo != null);

        View dialogView = View.inflate(getContext(), R.layout.dd, null);
        ImageView avatarImgView = dialogView.findViewById(R.id.hg);
        TextView nameTxtView = dialogView.findViewById(R.id.w1);
        TextView phoneTxtView = dialogView.findViewById(R.id.w8);
        ImageView closeImgView = dialogView.findViewById(R.id.hb);

        LinearLayout viewDetailsLayout = dialogView.findViewById(R.id.ko);
        LinearLayout dialNumberLayout = dialogView.findViewById(R.id.kh);
        LinearLayout smsLayout = dialogView.findViewById(R.id.kz);

        dialNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callContact();
            }
        });
        viewDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDetailsClicked();
            }
        });
        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms();
            }
        });

        nameTxtView.setText(contactInfo.name);
        phoneTxtView.setText(contactInfo.phoneNumber);
        // 显示联系人头像
        String thumbnail = contactInfo.avatarUri;
        // The avatar loads only when a URI string is present and the fragment still has a context;
        // otherwise the ImageView is left as inflated.
        if (!TextUtils.isEmpty(thumbnail) && getContext() != null) {
            ((GlideRequests) Glide.with(getContext())).load(thumbnail).into(avatarImgView);
        }

        closeImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely(getActivity());
            }
        });

        // The title is hidden so the custom view forms the whole dialog.
        Builder dialogBuilder = new Builder(getActivity());
        dialogBuilder.titleVisibility = View.GONE;
        dialogBuilder.customView = dialogView;
        return dialogBuilder.create();
    }

    /**
     * Called on the details row; the dialog stays open, so the subclass decides whether to
     * dismiss.
     */
    protected abstract void onDetailsClicked();
}
