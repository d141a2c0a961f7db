/*
 * Shows a missed-call number read from preferences, with its contact name when one matches, and
 * offers call-back, text and back buttons. onCreate looks up the views before bindMissedCall fills
 * them and wires the buttons, and each button handler uses the number captured when the activity
 * was created.
 */
package com.telsabex.callshow.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsabex.callshow.R;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.dao.PreferenceUtils;
import com.telsabex.callshow.util.ContactsUtil;

public class AssistantActivity extends BaseActivity {
    ImageView backButton, callButton, messageButton;
    TextView contactsText, phoneText;
    FrameLayout container;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assistant);
        // Must run before bindMissedCall, which writes to these view fields and sets listeners on
        // them.
        initViews();
        bindMissedCall();
    }

    private void bindMissedCall() {
        // Read once here, so a number saved under missed_phone later shows only when the activity
        // is created again.
        final String phoneNumber = PreferenceUtils.getString(this, "missed_phone");
        String contactName = ContactsUtil.getContactName(this, phoneNumber);
        phoneText.setText(phoneNumber);
        // A null or empty name, meaning no matching contact, shows a dash placeholder rather than
        // a blank field.
        if (TextUtils.isEmpty(contactName)) {
            contactsText.setText("--");
        } else {
            contactsText.setText(contactName);
        }

        callButton.setOnClickListener(new View.OnClickListener() {
            // ACTION_CALL dials without the dialer's confirmation step and needs the CALL_PHONE
            // permission at tap time; the lint check for it is suppressed here.
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number;
                // sms_body pre-fills a fixed message text.
                Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", "您好！我现在有事~一会儿在和您联系");
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        callButton = findViewById(R.id.iv_call);
        messageButton = findViewById(R.id.iv_message);
        contactsText = findViewById(R.id.tv_contacts);
        phoneText = findViewById(R.id.tv_phone);
        container = findViewById(R.id.flt_container);
    }
}
