package com.firebase.ui.auth;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the sign-in UI library's sign-in screen. No provider is reached: the screen shows
 * the logo, a name field, one button per provider and the privacy link; a button signs a local
 * account in through FirebaseAuth (the same name and provider give the same account id) and
 * returns RESULT_OK with the provider id. Back returns RESULT_CANCELED with no data.
 */
public class KickoffActivity extends Activity {
    public static final String EXTRA_PROVIDERS = "sign_in_providers";
    public static final String EXTRA_THEME = "sign_in_theme";
    public static final String EXTRA_LOGO = "sign_in_logo";
    public static final String EXTRA_PRIVACY_URL = "sign_in_privacy_url";
    public static final String EXTRA_RESPONSE = "sign_in_response";

    public EditText nameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        int logo = getIntent().getIntExtra(EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(logo);
            layout.addView(logoView);
        }
        nameField = new EditText(this);
        nameField.setHint("Name");
        nameField.setSingleLine(true);
        layout.addView(nameField);

        ArrayList<String> providers = getIntent().getStringArrayListExtra(EXTRA_PROVIDERS);
        for (final String provider : providers != null ? providers : new ArrayList<String>()) {
            Button button = new Button(this);
            button.setText("Sign in with " + provider);
            button.setOnClickListener(v -> signIn(provider));
            layout.addView(button);
        }
        String privacyUrl = getIntent().getStringExtra(EXTRA_PRIVACY_URL);
        if (privacyUrl != null) {
            TextView privacy = new TextView(this);
            privacy.setText(privacyUrl);
            Linkify.addLinks(privacy, Linkify.WEB_URLS);
            layout.addView(privacy);
        }
        setContentView(layout);
    }

    void signIn(String provider) {
        String name = nameField.getText().toString().trim();
        String uid = UUID.nameUUIDFromBytes((provider + "/" + name).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        FirebaseAuth.getInstance().signIn(uid, name.isEmpty() ? null : name, null, (Uri) null, provider);
        setResult(RESULT_OK, new android.content.Intent().putExtra(EXTRA_RESPONSE, provider));
        finish();
    }
}
