/*
 * Runs the share page: it reads the stored language when attached, picks a background from the
 * screen's aspect ratio, fills two labels and the share message in that language, and wires three
 * buttons that send the message. The buttons aimed at com.whatsapp and com.facebook.orca get a
 * click listener only when that package is installed; otherwise they show their transparent image
 * and clicks do nothing. The message field is shared state: setTextForViews writes it and every
 * listener reads it at click time, so a language change applied in setUserVisibleHint changes what
 * is sent without rewiring the buttons. context must be set in onAttach before any preference or
 * package lookup, and setLang must run before setTextForViews.
 */
package com.bradazo.application;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShareFragment extends Fragment
{
    /**
     * Text sent by all three buttons; assigned in setTextForViews and read inside each click
     * listener when the tap happens.
     */
    String message;
    Context context;

    ImageButton ibWhatsapp;
    ImageButton ibMessenger;
    ImageButton ibSms;

    TextView tvShareTop;
    TextView tvShareBottom;

    RelativeLayout rlMain;

    /**
     * Screen height divided by width, set in onCreate and used only to choose the background.
     */
    float ratio;
    /**
     * True unless the stored "lang" value is "pol"; selects both the label strings and the image
     * attached by the com.facebook.orca button.
     */
    boolean english = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Captured here because setLang and the package checks need a Context, and onAttach runs
        // before onCreate and onCreateView.
        this.context = getActivity();
        setLang();

        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast to float comes before the division; without it 1920/1080 would give the integer
        // 1. Example: 1920x1080 gives 1.78, so bg_03_177; 1280x800 gives 1.6, so bg_03_166;
        // 1280x960 gives 1.33, so the layout's own background stays.
        this.ratio = (float)getResources().getDisplayMetrics().heightPixels/getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.share_fragment, container, false);

        this.rlMain = (RelativeLayout) v.findViewById(R.id.rlMain);

        // Background chosen by screen aspect ratio; narrow screens keep the layout default
        if(ratio < 1.58)
        {

        }
        else if(ratio >= 1.58 && ratio < 1.71)
        {
            this.rlMain.setBackgroundResource(R.drawable.bg_03_166);
        }
        else
        {
            this.rlMain.setBackgroundResource(R.drawable.bg_03_177);
        }

        this.tvShareTop = (TextView) v.findViewById(R.id.tvShareTop);
        this.tvShareBottom = (TextView) v.findViewById(R.id.tvShareBottom);
        this.ibWhatsapp = (ImageButton) v.findViewById(R.id.ibWhatsapp);
        this.ibMessenger = (ImageButton) v.findViewById(R.id.ibMessenger);
        this.ibSms = (ImageButton) v.findViewById(R.id.ibSms);

        // Must follow the findViewById calls because it writes into both TextViews, and it sets
        // message before any listener can read it.
        setTextForViews();

        // A button whose package check fails never gets a listener, so it stays inert instead of
        // failing at click time.
        if(checkIfWhatsappExist() == true)
        {
            setOnClickListenerForWhatsapp();
        }
        else
        {
            this.ibWhatsapp.setImageResource(R.drawable.bt_share_whatsapp_transparent_96dp);
        }

        if(checkIfMessengerExist() == true)
        {
            setOnClickListenerForMessenger();
        }
        else
        {
            this.ibMessenger.setImageResource(R.drawable.bt_share_messenger_transparent_96dp);
        }

        // The SMS button gets its listener with no install check; if nothing handles the intent,
        // the listener catches ActivityNotFoundException.
        setOnClickListenerForSms();

        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // getCurrentFocus returns null when no view holds focus, and then there is no window token
        // to hide the keyboard from.
        if(getActivity().getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // The pager can call this before the view exists; isResumed keeps setTextForViews from
        // writing to TextViews that are not yet assigned. Re-reading the language here picks up a
        // change made on another page while the pager kept this fragment alive.
        if(isResumed())
        {
            setLang();
            setTextForViews();
        }
    }

    /**
     * Relies on english already being set by setLang; it also rebuilds message, so calling it
     * after a language switch changes what the buttons send.
     */
    public void setTextForViews()
    {
        if(this.english == true)
        {
            this.tvShareTop.setText(R.string.st_like_our_app_en);
            this.tvShareBottom.setText(R.string.st_share_it_en);
            this.message = getText(R.string.sh_text_to_share_en).toString();
        }
        else
        {
            this.tvShareTop.setText(R.string.st_like_our_app);
            this.tvShareBottom.setText(R.string.st_share_it);
            this.message = getText(R.string.sh_text_to_share).toString();
        }
    }

////////////////////////////////////////////////////////////////

    public boolean checkIfWhatsappExist()
    {
        // getPackageInfo throws NameNotFoundException when the package is not installed, so the
        // exception itself is the "absent" answer.
        try
        {
            this.context.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public void setOnClickListenerForWhatsapp()
    {
        this.ibWhatsapp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Plain-text ACTION_SEND carrying the current message as EXTRA_TEXT.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                // setPackage sends the intent straight to that one app, with no chooser. If it
                // can't take the intent, ActivityNotFoundException is caught and the tap does
                // nothing.
                sendIntent.setPackage("com.whatsapp");
                try
                {
                    startActivity(sendIntent);
                }
                catch (ActivityNotFoundException e)
                {

                }
            }
        });
    }

    public boolean checkIfMessengerExist()
    {
        try
        {
            this.context.getPackageManager().getPackageInfo("com.facebook.orca", PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public void setOnClickListenerForMessenger()
    {
        this.ibMessenger.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Uri uri = Uri.parse("android.resource://com.bradazo.application/drawable/bg_00_150");
                Log.e("#F-Share", "uri: "+uri.toString());

                Uri imageUri = null;
                // insertImage stores the decoded bitmap in the shared image store and returns its
                // location as a string; if either call throws NullPointerException, imageUri stays
                // null and the intent still goes out with the text.
                try
                {
                    if(english == true)
                    {
                        imageUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), BitmapFactory.decodeResource(getResources(), R.mipmap.share_image_eng), null, null));
                    }
                    else
                    {
                        imageUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), BitmapFactory.decodeResource(getResources(), R.mipmap.share_image), null, null));
                    }
                }
                catch (NullPointerException e)
                {

                }

                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                sendIntent.setPackage("com.facebook.orca");
                try
                {
                    // Launched with request code 1 and restricted to com.facebook.orca by
                    // setPackage; a missing handler is swallowed like the other buttons.
                    startActivityForResult(sendIntent, 1);
                }
                catch (ActivityNotFoundException e)
                {

                }
            }
        });
    }

    public boolean checkIfSmsExist()
    {
        try
        {
            this.context.getPackageManager().getPackageInfo("vnd.android-dir/mms-sms", PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public void setOnClickListenerForSms()
    {
        this.ibSms.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // ACTION_VIEW with the type "vnd.android-dir/mms-sms" targets a messaging view,
                // and the "sms_body" extra pre-fills the message text.
                Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.putExtra("sms_body", message);
                try
                {
                    startActivity(smsIntent);
                }
                catch (ActivityNotFoundException e)
                {

                }
            }
        });
    }

    public void setLang()
    {
        // Same "MyPrefs" file that SharedPreferencesObj writes; the "lang" key is read here and
        // not written in this class.
        SharedPreferences sharedPref = this.context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String lang = sharedPref.getString("lang", "NoValue");

        // Any value other than "pol", including the "NoValue" default when the key is missing,
        // selects English.
        if(lang.equals("pol") == true)
        {
            this.english = false;
        }
        else
        {
            this.english = true;
        }
    }
}
