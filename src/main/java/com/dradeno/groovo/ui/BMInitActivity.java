/*
 * First-run screen. It turns the terms-of-use and privacy-policy phrases inside the agreement text
 * into bold, white, tappable links that open the settings web view. The start button records that
 * this screen was seen and then closes it.
 */
package com.dradeno.groovo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.ui.common.BMActivity;

/*
 * 처음 들어오는 화면
 */
public class BMInitActivity extends BMActivity implements View.OnClickListener {

    private static final String TAG = "BMInitActivity";

    /**
     * Kept so the link click handlers can build intents from the activity.
     */
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);

        mContext = this;

        Button startBtn = (Button)findViewById(R.id.startBtn);
        TextView agreeTextView = (TextView)findViewById(R.id.agreeTextView);

        startBtn.setOnClickListener(this);

        // Both phrases come from string resources, so they match the layout text in the same
        // language.
        String[] listString = new String[] { getResources().getString(R.string.TERMS_OF_USE), getResources().getString(R.string.PRIVACY_POLICY) };

        String agreeTextViewStr = agreeTextView.getText().toString();
        SpannableString spannableString = new SpannableString(agreeTextViewStr);

        for (int i = 0; i < listString.length; i++) {
            String textStr = listString[i];
            // textStr is captured on each loop pass, so each span knows which phrase it covers.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    if(textStr.equals(listString[0])){
                        Intent intent = new Intent(mContext, BMSettingsWebViewActivity.class);
                        // Each phrase sends its own KEY_EXTRA_SETTINGS_WEBVIEW value, so the web
                        // view activity can tell the two links apart.
                        intent.putExtra("KEY_EXTRA_SETTINGS_WEBVIEW", 14);
                        startActivity(intent);
                    }else if(textStr.equals(listString[1])){
                        Intent intent = new Intent(mContext, BMSettingsWebViewActivity.class);
                        intent.putExtra("KEY_EXTRA_SETTINGS_WEBVIEW", 15);
                        startActivity(intent);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Removes the default link underline and keeps the rest of the parent's
                    // drawing.
                    ds.setUnderlineText(false);
                }
            };

            // Only the first occurrence of each phrase is styled; if the phrase is absent (index
            // -1), the text stays plain.
            int originalText_startIdx = agreeTextViewStr.indexOf(listString[i]);
            if (originalText_startIdx >= 0) {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing over text inserted at
                // their edges.
                spannableString.setSpan(clickableSpan, originalText_startIdx, originalText_startIdx + listString[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), originalText_startIdx, originalText_startIdx + listString[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(BMMainApplication.getContext().getResources().getColor(R.color.white, BMMainApplication.getContext().getTheme())), originalText_startIdx, originalText_startIdx + listString[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Hides the highlight a tapped link would otherwise show.
        agreeTextView.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans.
        agreeTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // The SPANNABLE buffer type keeps the spans attached to the displayed text.
        agreeTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId==R.id.startBtn){
            // Records that the first-run screen was seen before closing it.
            BMAppManager.getInstance().setAppInitSeen(true);
            finish();
        }
    }
}
