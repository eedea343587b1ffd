package com.velnovel.android.mdm.gui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.config.LinkUrls;
import com.velnovel.android.mdm.util.DeviceInfo;

public class AboutActivity extends Activity 
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.about);
        
        Resources res = getResources();

        // Set text for TextView
        TextView aboutText = (TextView) findViewById(R.id.about_text);
        // The text is assembled as HTML and rendered through Html.fromHtml, so the bold tag and
        // <br /> breaks become styling and line breaks; markup characters inside the resource
        // strings are interpreted the same way.
        StringBuilder builder = new StringBuilder();
        builder.append("<b>");
        builder.append(res.getString(R.string.about_small));
        builder.append("</b><br />");
        // The about_version and about_guid resources are format strings whose placeholder takes
        // the value read from DeviceInfo.
        builder.append(String.format(res.getString(R.string.about_version), DeviceInfo.getAppVersion(getContentResolver())));
        builder.append("<br />");
        builder.append(String.format(res.getString(R.string.about_guid), DeviceInfo.getDeviceGuid(getContentResolver())));
        builder.append("<br />");
        builder.append(res.getString(R.string.about_copyright));
        builder.append("<br /><br />");
        aboutText.setText(Html.fromHtml(builder.toString()));
        
        // Setup Privacy Policy
        TextView tv = (TextView) findViewById(R.id.privacy_policy);
        tv.setText(Html.fromHtml("<a href=\"" + LinkUrls.PRIVACY_POLICY_URL + "\">"
                + res.getString(R.string.privacy_policy) + "</a>"));
        // Without LinkMovementMethod the anchor is drawn as a link but taps do not open it.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        
        // Setup FAQ
        TextView tv2 = (TextView) findViewById(R.id.faq);
        tv2.setText(Html.fromHtml("<a href=\"" + LinkUrls.FAQ_URL + "\">"
                + res.getString(R.string.faq) + "</a>"));
        tv2.setMovementMethod(LinkMovementMethod.getInstance());
        
        // Setup Survey
        if(DeviceInfo.isSurveyEnabled(getContentResolver()))
        {
            TextView tv3 = (TextView) findViewById(R.id.survey);
            tv3.setText(Html.fromHtml("<a href=\"" + LinkUrls.SURVEY_URL + "\">"
                    + res.getString(R.string.survey_title) + "</a>"));
            tv3.setMovementMethod(LinkMovementMethod.getInstance());            
        }
    }
    
    @Override
    public void onUserLeaveHint()
    {
        // The widget update broadcast is sent before the superclass call, each time the user
        // leaves through home or a similar action.
        Intent i = new Intent("com.velnovel.android.mdm.REQUEST_WIDGET_UPDATE");
        sendBroadcast(i);
        super.onUserLeaveHint();
    }
    
    @Override
    protected void onPause()
    {
        // Applies the push_right animations to the transition away from this screen.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        super.onPause();
    }
}
