/*
 * Settings screen with two drop-down pickers, one for language and one for notifications, plus an
 * in-app chat. The language comes from the "lang" key in the "MyPrefs" preferences. It is read in
 * onAttach and rewritten on selection, and every label switches between Polish and English
 * resources by the english flag. Chat history is loaded from MsgDB when the view is built.
 * Outgoing messages are shown at once and then sent through GoogleCloudMessaging. Incoming ones
 * arrive through a broadcast receiver that is registered only between onResume and onPause. Each
 * conversation row is added by a runnable posted to a Handler, so rows appear in posting order on
 * the main thread.
 */
package com.bradazo.application;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bradazo.application.InAppChat.InAppChatPreferences;
import com.bradazo.application.InAppChat.MsgDB;
import com.bradazo.application.InAppChat.MsgListAdapter;
import com.bradazo.application.InAppChat.MsgListElement;
import com.bradazo.application.MemoryObjects.AppID;

import java.io.IOException;
import java.util.ArrayList;

public class SettingsFragment extends Fragment {



        /**
         * Log tag used by the chat code; the click handlers log under their own tag.
         */
        private static final String TAG = "SettingsFragment";


        /**
         * Order matters: index 0 is Polish and 1 is English. This matches both fillLanguage's
         * selection and the item-click handler, which treats position 0 as Polish.
         */
        String[] LANG = {"polski", "english"};
        /**
         * Index 0 turns notifications on and 1 turns them off. NOTIF_EN keeps the same order
         * because the click handler acts on position alone.
         */
        String[] NOTIF = {"włącz", "wyłącz"};

        String[] NOTIF_EN = {"on", "off"};


        /**
         * Set by setLang for any stored language other than "pol", and read by every method that
         * picks a label.
         */
        boolean english = false;

        RelativeLayout rlMain;
        LinearLayout llMain, llLanguage, llNotifications, llFeedback;
        TextView tvLanguage, tvNotifications, tvInAppChat;
        ImageView ivLanguage, ivNotifications;
        ListView lvLanguage, lvNotifications;
        View vDummyView;
        ArrayList<SettingsListElement> languageList = new ArrayList<SettingsListElement>();
        SettingsListAdapter languageListAdapter;
        ArrayList<SettingsListElement> notificationsList = new ArrayList<SettingsListElement>();
        SettingsListAdapter notificationsListAdapter;
        /**
         * Track which drop-down is open, so a click toggles it and opening one closes the other.
         */
        boolean languageVisibility, notificationsVisibility;

        /**
         * Screen height divided by width, used once in onCreateView to choose a background.
         */
        float ratio;

        Context context;

        NotificationsObj notifications;

        Button bSend;
        EditText etMsg;

        MsgDB msgDB;
        MsgListAdapter msgListAdapter;
        ListView lvMsg;
        ArrayList<MsgListElement> msgList = new ArrayList<>();
        /**
         * Both are created in onCreate on the main thread, so runnables posted to either run there
         * in posting order.
         */
        Handler updateConversationHandler, sendMsgHandler;

        /**
         * Holds only the IN_SETTINGS_ACTIVITY flag; the language lives in the separate "MyPrefs"
         * file.
         */
        SharedPreferences defaultSharedPreferences;

        public void onAttach(Activity activity) {
            super.onAttach(activity);


            // Set here because onCreate and every later method use context before any view exists.
            context = this.getActivity();

            notifications = new NotificationsObj(context);

            // Must run before onCreateView so the first labels and lists already use the stored
            // language.
            setLang();


            }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        appIDObj = new AppID(context);

        ratio = (float)getResources().getDisplayMetrics().heightPixels /
                (float)getResources().getDisplayMetrics().widthPixels;

        // This database stays open for the fragment's life and is closed in onDestroy; each send
        // task opens its own.
        msgDB = new MsgDB(context);

        msgDB.getAllColumns();
        msgDB.printAllEntries();

        updateConversationHandler = new Handler();
        sendMsgHandler = new Handler();

    }


        public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle b) {
            View v = inf.inflate(R.layout.settings_fragment, vg, false);

            rlMain = (RelativeLayout)v.findViewById(R.id.rlMain);

            // For example, 1920 by 1080 gives about 1.78 and selects bg_04_177, while 1280 by 800
            // gives 1.6 and selects bg_04_166.
            if (ratio < 1.58) {
                // narrow screens keep the layout's own background
            } else if (ratio >= 1.58 && ratio < 1.71) {
                rlMain.setBackgroundResource(R.drawable.bg_04_166);
            } else {
                rlMain.setBackgroundResource(R.drawable.bg_04_177);
            }

            llMain = (LinearLayout)v.findViewById(R.id.llMain);

            llLanguage = (LinearLayout)v.findViewById(R.id.llLanguage);
            tvLanguage = (TextView)v.findViewById(R.id.tvLanguage);
            ivLanguage = (ImageView)v.findViewById(R.id.ivLanguage);
            lvLanguage = (ListView)v.findViewById(R.id.lvLanguage);

            // The adapter wraps the fragment's own list, so fillLanguage can edit languageList
            // directly and then notify.
            languageListAdapter = new SettingsListAdapter(context, R.layout.string_list_element, languageList);
            lvLanguage.setAdapter(languageListAdapter);

            llNotifications = (LinearLayout)v.findViewById(R.id.llNotifications);
            tvNotifications = (TextView)v.findViewById(R.id.tvNotifications);
            ivNotifications = (ImageView)v.findViewById(R.id.ivNotifications);
            lvNotifications = (ListView)v.findViewById(R.id.lvNotifications);

            notificationsListAdapter = new SettingsListAdapter(context, R.layout.string_list_element, notificationsList);
            lvNotifications.setAdapter(notificationsListAdapter);

            llFeedback = (LinearLayout)v.findViewById(R.id.llFeedback);
            tvInAppChat = (TextView)v.findViewById(R.id.tvInAppChat);
            lvMsg = (ListView)v.findViewById(R.id.lvMsg);

            msgListAdapter = new MsgListAdapter(context, R.layout.msg_list_element, msgList);
            lvMsg.setAdapter(msgListAdapter);

            // Starts empty; rows arrive only through the posted update runnables.
            msgListAdapter.clear();
            
            // Invisible focus target: giving it focus pulls focus out of the message box.
            vDummyView = v.findViewById(R.id.vDummyView);

            etMsg = (EditText)v.findViewById(R.id.etMsg);
            bSend = (Button)v.findViewById(R.id.bSend);

            // Any touch on the background clears focus from the text field and, on a press, hides
            // the keyboard. Returning true consumes the event.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    vDummyView.requestFocus();
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (SettingsFragment.this.getActivity().getCurrentFocus() != null) {

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(SettingsFragment.this.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    return true;
                }
            });


            setOnClickListeners();

        setOnClickListenersForLists();

        // Besides setting labels, this also fills both lists for the current language.
        setTextForViews();

        fillLanguage();
        fillNotifications();

        // Built here but registered only in onResume, so it must exist before the fragment
        // resumes. It handles only broadcasts whose "type" extra is "msg".
        mUpdateUiBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getStringExtra("type").equals("msg")) {
                    Log.e(TAG, "updateUiBroadcastReceiver : Displaying msg received from SERVER");

                    String msg = intent.getStringExtra("msg");

                    // Posted rather than added directly, so server messages queue behind any
                    // history rows still waiting on the same handler.
                    updateConversationHandler.post(new updateUIServerThread(msg));

                }

            }
        };

        // Posts one row per stored message; they are drawn after this method returns, when the
        // main thread runs the handler queue.
        retrieveConversation();

            return v;

        }


        public void onStart() {
            super.onStart();


        }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen clears any draft and shows both drop-downs closed.
        etMsg.setText("");
        lvLanguage.setVisibility(View.GONE);
        languageVisibility = false;
        lvNotifications.setVisibility(View.GONE);
        notificationsVisibility = false;
        // Paired with unregisterReceiver in onPause, so incoming chat messages are shown only
        // while the fragment is resumed.
        context.registerReceiver(mUpdateUiBroadcastReceiver,
                new IntentFilter(InAppChatPreferences.UPDATE_UI));
        // True while resumed and false after onPause, so readers of IN_SETTINGS_ACTIVITY can see
        // whether this screen is in front.
        defaultSharedPreferences.edit().putBoolean(InAppChatPreferences.IN_SETTINGS_ACTIVITY, true).apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(mUpdateUiBroadcastReceiver);
        defaultSharedPreferences.edit().putBoolean(InAppChatPreferences.IN_SETTINGS_ACTIVITY, false).apply();
    }

    @Override
        public void onDestroy() {
            super.onDestroy();

            // Closes the fragment-wide database opened in onCreate.
            msgDB.close();
        }


        public void setOnClickListeners() {

            llLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("#F-Settings", "Language clicked.");

                    // Toggles the language list and keeps the arrow icon in step. Opening it also
                    // closes the notifications list, so at most one list is open.
                    if(languageVisibility) {
                        collapse(lvLanguage);
                        ivLanguage.setImageResource(R.drawable.button_arrow_down);
                        languageVisibility = false;
                    } else {
                        expand(lvLanguage, 2);
                        ivLanguage.setImageResource(R.drawable.button_arrow_up);
                        languageVisibility = true;

                        if(notificationsVisibility) {
                            collapse(lvNotifications);
                            ivNotifications.setImageResource(R.drawable.button_arrow_down);
                            notificationsVisibility = false;
                        }
                    }

                }

            });

            llNotifications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("#F-Settings", "Notifications clicked.");

                    // Same toggle, mirrored: opening notifications closes the language list.
                    if(notificationsVisibility) {

                        collapse(lvNotifications);
                        ivNotifications.setImageResource(R.drawable.button_arrow_down);

                        notificationsVisibility = false;

                    } else {

                        expand(lvNotifications, 2);
                        ivNotifications.setImageResource(R.drawable.button_arrow_up);

                        notificationsVisibility = true;

                        if(languageVisibility) {
                            collapse(lvLanguage);
                            ivLanguage.setImageResource(R.drawable.button_arrow_down);
                            languageVisibility = false;
                        }

                    }


                }

            });

            bSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an exactly empty field is ignored and just regains focus; whitespace counts
                // as text.
                String msg = etMsg.getText().toString();

                if (!msg.equals("")) {
                    etMsg.setText("");

                    try {

                        // Both handlers share the main looper, so the message appears in the
                        // conversation before the send task runs.
                        updateConversationHandler.post(new updateUIMeThread(msg));

                        sendMsgHandler.post(new sendMsgToServerThread(msg, context));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    etMsg.requestFocus();

                }

            }
        });

    }


        /** Fills the language list, marking the current language as selected. */
        public void fillLanguage(){
            // Marks index 1 when english is set and index 0 otherwise; for example, english true
            // puts the checkmark on "english".
            int select;

            if (english) {
                select = 1;
            } else {
                select = 0;
            }

            // The adapter and the field hold the same list, so clearing and refilling languageList
            // and then notifying redraws it.
            languageListAdapter.clear();
            languageList.clear();

            for (int i = 0; i < LANG.length; i++) {
                languageList.add(new SettingsListElement(LANG[i], i == select));
            }

            languageListAdapter.notifyDataSetChanged();

        }


        public void fillNotifications(){

            int select;

            // On maps to index 0, so the checkmark sits on "on" or "włącz" when notifications are
            // enabled.
            if (notifications.ifNotificationsOn()) {
                select = 0;
            } else {
                select = 1;
            }

            notificationsListAdapter.clear();
            notificationsList.clear();

            // Only the labels follow the language; the meaning of each index is the same in both
            // arrays.
            if (english) {
                for (int i = 0; i < NOTIF_EN.length; i++) {
                    notificationsList.add(new SettingsListElement(NOTIF_EN[i], i == select));
                }
            } else {
                for (int i = 0; i < NOTIF.length; i++) {
                    notificationsList.add(new SettingsListElement(NOTIF[i], i == select));
                }
            }

            notificationsListAdapter.notifyDataSetChanged();
        }

        /**
         * Switches the static labels, the message hint and the button text, then refills both
         * lists so their labels and checkmarks match.
         */
        public void setTextForViews() {
            if (english) {
                tvLanguage.setText(R.string.sf_lang_en);
                tvNotifications.setText(R.string.sf_notif_en);
                tvInAppChat.setText(R.string.chat_with_founders_en);

                etMsg.setHint(R.string.hint_signature_en);
                bSend.setText(R.string.b_send_en);

            } else {
                tvLanguage.setText(R.string.sf_lang);
                tvNotifications.setText(R.string.sf_notif);
                tvInAppChat.setText(R.string.chat_with_founders);

                etMsg.setHint(R.string.hint_signature);
                bSend.setText(R.string.b_send);

            }

            fillLanguage();
            fillNotifications();
        }

        public void setOnClickListenersForLists() {
            lvLanguage.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Position 0 is "polski"; any other position picks English.
                    if (position == 0) {
                        setLangToPol();
                    } else {
                        setLangToEng();
                    }

                    // Rebuilds the list so the checkmark moves to the language just stored.
                    fillLanguage();

                    collapse(lvLanguage);
                    ivLanguage.setImageResource(R.drawable.button_arrow_down);
                    languageVisibility = false;

                }
            });

			lvNotifications.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Position 0 is on and 1 is off, matching the NOTIF arrays. The list is then
                    // rebuilt from the NotificationsObj state.
                    if (position == 0) {
                        notifications.turnOnNotifications();
                    } else {
                        notifications.turnOffNotifications();
                    }

                    fillNotifications();

                    collapse(lvNotifications);
                    ivNotifications.setImageResource(R.drawable.button_arrow_down);
                    notificationsVisibility = false;

                }
            });

        }

        public void setLang() {

            SharedPreferences settings = context.getSharedPreferences("MyPrefs", 0);
            // A missing key yields "NoValue", which is not "pol", so the language defaults to
            // English.
            String param = settings.getString("lang", "NoValue");

            if (param.equals("pol")) {
                english = false;
            } else {
                english = true;
            }

        }

        public void setLangToPol() {

            english = false;

            SharedPreferences settings = context.getSharedPreferences("MyPrefs", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("lang", "pol");
            // commit writes synchronously, so the choice is stored before the labels change.
            editor.commit();

            setTextForViews();
        }

        public void setLangToEng() {

            english = true;

            SharedPreferences settings = context.getSharedPreferences("MyPrefs", 0);
            SharedPreferences.Editor editor = settings.edit();
            // setLang reads any value other than "pol" as English.
            editor.putString("lang", "eng");
            editor.commit();

            setTextForViews();
        }


        /**
         * Only makes the view visible, with no animation.
         */
        public static void expand(final View v, int n) {
            v.setVisibility(View.VISIBLE);
        }

        /**
         * Uses GONE so a closed list takes no space in the layout.
         */
        public static void collapse(final View v) {
            v.setVisibility(View.GONE);
        }


        // ============
        // = IN-APP CHAT =
        // ============

        private AppID appIDObj;

        /**
         * Stores one outgoing message in its own MsgDB, then sends it upstream with GCM.
         */
        public class sendMsgToServerThread implements Runnable {

            private String msg;
            private GoogleCloudMessaging gcm;
            private MsgDB msgDB;
            /**
             * Stays -1 until the message is stored; the value is kept across retries.
             */
            private long row_id = -1;


            public sendMsgToServerThread(String msg, Context context) {
                this.msg = msg;
                this.gcm = GoogleCloudMessaging.getInstance(context);
                this.msgDB = new MsgDB(context);
            }

            public void run() {

                // A retry runs this same task again, so the message is stored only once.
                if (row_id == -1) {
                    row_id = msgDB.addMessageFromMe(msg);

                    Log.e(TAG, "Added message to the DB from ME, row_id = " + row_id);
                }

                // The database row id doubles as the GCM message id.
                String id = Long.toString(row_id);

                String gotMsg = msgDB.getMsgRow(id);
                Log.e(TAG, "sendMsgToServerThread :: getMsgRow : msg = " + gotMsg);

                try {
                    // The payload carries the action "chat" and the text under "value". It is
                    // addressed to the sender id at gcm.googleapis.com.
                    Bundle data = new Bundle();
                    data.putString("action", "chat");
                    data.putString("value", msg);
                    String SENDER_ID = InAppChatPreferences.SENDER_ID + "@gcm.googleapis.com";
                    gcm.send(SENDER_ID, id, data);
                    // Closed only after a successful send; a failed attempt leaves it open for the
                    // retry.
                    msgDB.close();

                } catch (IOException e2) {
                    // Tries again in five seconds without holding up the UI thread.
                    sendMsgHandler.postDelayed(this, 5000);
                }
            }
        }


        /**
         * Replays the whole stored conversation into the list, choosing the row type from the FROM
         * column. Returns false if reading the cursor throws and true otherwise, and closes the
         * cursor either way.
         */
        private boolean retrieveConversation() {

            msgListAdapter.clear();

            Cursor cursor = msgDB.getAllEntries();

            try {
                // An empty table skips the loop and leaves the list empty.
                if (cursor.moveToFirst()) {
                    do {

                        String msg = cursor.getString(cursor.getColumnIndex(MsgDB.MSG));
                        String from = cursor.getString(cursor.getColumnIndex(MsgDB.FROM));

                        Log.e(TAG, "Displaying new message : msg = " + msg + ", from = " + from);

                        if (from.equals(MsgDB.FROM_ME)) {
                            updateConversationHandler.post(new updateUIMeThread(msg));
                        } else {
                            updateConversationHandler.post(new updateUIServerThread(msg));
                        }

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                cursor.close();
            }

            return true;
        }

        /**
         * Posted to the list view so the selection runs after the new row is laid out; with n rows
         * it selects index n-1.
         */
        private void scrollMsgListViewToBottom() {
            lvMsg.post(new Runnable() {
                @Override
                public void run() {
                    // Select the last row so it will scroll into view...
                    lvMsg.setSelection(msgListAdapter.getCount() - 1);
                }
            });
        }

        /**
         * Adds one of the user's own messages, tagged FROM_ME, then scrolls to it.
         */
        class updateUIMeThread implements Runnable {

            private String msg;

            public updateUIMeThread(String msg) {
                this.msg = msg;
            }

            public void run() {
                msgListAdapter.add(new MsgListElement(msg, MsgDB.FROM_ME));
                msgListAdapter.notifyDataSetChanged();
                scrollMsgListViewToBottom();
            }
        }

        /**
         * Same as updateUIMeThread, but tags the row FROM_SERVER.
         */
        class updateUIServerThread implements Runnable {


            private String msg;

            public updateUIServerThread(String msg) {
                this.msg = msg;
            }

            public void run() {
                msgListAdapter.add(new MsgListElement(msg, MsgDB.FROM_SERVER));
                msgListAdapter.notifyDataSetChanged();
                scrollMsgListViewToBottom();
            }
        }

    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver mUpdateUiBroadcastReceiver;

}
