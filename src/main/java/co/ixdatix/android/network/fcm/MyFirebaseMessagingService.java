/*
 * Handles incoming Firebase pushes and token refreshes. onMessageReceived pulls one JSON payload
 * out of the message data and routes it by the substrings it contains. Contact events refresh the
 * contact list through ContactManager and the ContactListActivity2 instance. Payloads containing
 * "sendbird" become a plain notification. Other events refresh activity counts, resync contacts
 * and may post a share request with three action buttons. sendNotification shows an in-app toast
 * when the app's task is on top, posts a notification and raises the static counter used for the
 * launcher badge, while onNewToken forwards each new token to the server.
 */
package co.ixdatix.android.network.fcm;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import co.ixdatix.android.ActivityActivity;
import co.ixdatix.android.BeforeWelcomeActivity;
import co.ixdatix.android.CollectionProfileActivity;
import co.ixdatix.android.ContactListActivity2;
import co.ixdatix.android.R;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.network.SetDeviceTokenCommand.DeviceType;
import co.ixdatix.android.network.SetDeviceTokenCommand.ISetDeviceTokenCommandListener;
import co.ixdatix.android.network.SetDeviceTokenCommand.SetDeviceTokenCommandRequest;
import co.ixdatix.android.network.SetDeviceTokenCommand.SetDeviceTokenCommandResponse;
import co.ixdatix.android.network.SetDeviceTokenCommand.SetDeviceTokenCommandTask;
import co.ixdatix.android.utils.BadgeUtils;
import co.ixdatix.android.utils.ContactManager;
import co.ixdatix.android.utils.Preferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    public static final int NOTIFICATION_ID = 1;

    private static final String VOICE_CHANNEL = "default";
    private static final String NOTIFICATION_ID_KEY = "NOTIFICATION_ID";
    private static final String CALL_SID_KEY = "CALL_SID";
    private NotificationManager notificationManager;
    /**
     * Counts notifications posted since the process started. Each sendNotification call that gets
     * past the notify step adds one and pushes the new total to the launcher badge; nothing in
     * this class resets it.
     */
    public static int cntNotification=0;


    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Fetched again on every sendNotification call before posting.
     */
    private NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Failures raised while routing are caught and printed here. Code inside the
        // ContactManager listener callbacks runs later, outside this block.
        try {
            // read by key: the app's event is the JSON under "message", SendBird's under "sendbird"; other pushes have neither
            String data = remoteMessage.getData().containsKey("sendbird") ? remoteMessage.getData().get("sendbird")
                    : remoteMessage.getData().containsKey("message") ? remoteMessage.getData().get("message") : "";

            // Matching is by substring on the raw JSON, so order matters: the Type 1 and Type 2
            // checks run before the "sendbird" check, and a longer number such as "Type":12 also
            // matches here. For Type 1 the sender in Info.From is looked up, passed to sendData
            // with the returned date, and then the contact list is redrawn.
            if (data.contains("\"Type\":1")) {
                final JSONObject jsonObject = new JSONObject(data);


                final ContactManager m = new ContactManager();
                m.getContact(getApplicationContext(), jsonObject.getJSONObject("Info").getString("From"), new ContactManager.GetContactListener() {
                    @Override
                    public void onComplete(String Date, ContactModel CurrentContact) {

                        try {
                            // Info.From is read again inside the callback. A missing field here is
                            // printed, and the list refresh below still runs.
                            new ContactManager().sendData(getApplicationContext(), Date, jsonObject.getJSONObject("Info").getString("From"), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Unlike the Type 2 branch, this refresh has no try around it, so an
                        // exception from getInstance() leaves the callback.
                        ContactListActivity2.getInstance().runOnUiThread(new Runnable() {
                                    public void run() {
                                        ContactListActivity2.getInstance().showContactsContent();
                                    }
                                });
                    }

                    @Override
                    public void onError(String error) {
                    }
                });

            } else if (data.contains("\"Type\":2")) {
                // Type 2 looks up the same sender but only redraws the contact list once the
                // lookup completes. The date and contact passed to onComplete are not used.
                final JSONObject jsonObject = new JSONObject(data);

                new ContactManager().getContact(getApplicationContext(), jsonObject.getJSONObject("Info").getString("From"), new ContactManager.GetContactListener() {
                    @Override
                    public void onComplete(String Date, ContactModel CurrentContact) {
                        try {
                            ContactListActivity2.getInstance().runOnUiThread(new Runnable() {
                                public void run() {
                                    ContactListActivity2.getInstance().showContactsContent();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }
                });

            } else if (remoteMessage.getData().toString().contains("twi_account_sid")) {
                // Check if message contains a data payload.
                Log.d(TAG, "Received onMessageReceived()");
                // This branch only logs. Its test scans the whole data map rendered as text rather
                // than the extracted payload, and the full map goes to the debug log.
                Log.d(TAG, "Bundle data: " + remoteMessage.getData());
                Log.d(TAG, "From: " + remoteMessage.getFrom());
            }
            else if (data.contains("sendbird")) {
                try {
                    // push_alert becomes the notification title and sender.id the page id. Passing
                    // onlyPush as true gives a plain notification without share actions.
                    JSONObject jo = new JSONObject(data);
                    sendNotification(jo.getString("push_alert"), jo.getJSONObject("sender").getString("id"),true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                // Pushes with neither key also land in this branch. Data is then empty, the
                // refresh and contact resync still run, and new JSONObject("") throws a
                // JSONException that is printed.
                try{
                    ContactListActivity2.getInstance().runOnUiThread(new Runnable() {
                        public void run() {
                            ContactListActivity2.getInstance().getActivityCount();
                        }
                    });
                }catch(Exception ex){
                    ex.printStackTrace();
                }

                // The resync runs before the notification decision, so it happens for every
                // payload reaching this branch, hidden or not.
                ContactManager.callAllContacts(this,false,false,true,false);
                try {
                    // A payload containing Hide=True skips the notification. Otherwise only Type 0
                    // produces a share request, since optInt gives -1 when Type is absent. For
                    // example, Name "Ann" gives the title "Ann wants to share profile with you".
                    if ( data.contains("Hide=True")==false) {
                        final JSONObject jo = new JSONObject(data);
                        if(jo.optInt("Type",-1) == 0) {
                            sendNotification(jo.getJSONObject("Info").getString("Name") +
                                            " wants to share profile with you",
                                    jo.getJSONObject("Info").getString("From"),false);

                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one notification with pushAlert as its title. pageID is used only for the three share
     * actions when onlyPush is false, and an empty alert returns before anything is shown or
     * counted.
     */
    private void sendNotification(final String pushAlert, final String pageID, final boolean onlyPush) {
        try {

            Log.i(TAG, pushAlert);
            if (pushAlert.length()==0) return;

            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);

            // Only the first running task is checked. If its top activity's component name
            // contains the app package, a styled toast is posted to the main looper in addition to
            // the system notification.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
            ActivityManager.RunningTaskInfo ar = taskInfo.get(0);

            // App is in the foreground: also show an in-app toast
            if(ar.topActivity.toString().contains("co.ixdatix.android")) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Toast toast=Toast.makeText(getApplicationContext(), pushAlert, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                            TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                            v.setGravity(Gravity.CENTER);

                            v.setTextColor(Color.WHITE);
                            // Text size follows the user's font preference plus 2sp, so a stored
                            // size of 14 gives 16sp.
                            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 2.0f + Preferences.getInstance(getApplicationContext()).getFontSize());
                            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            View v1 = ((View) v.getParent());
                            // The toast background is set on the message view's parent. Any
                            // failure while restyling is swallowed before show(), so in that case
                            // no toast appears.
                            v1.setBackgroundColor(Color.parseColor("#ffF68C1F"));

                            toast.show();
                        } catch (Exception ex) {

                        }
                    }
                });

            }



                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


                // On Android O and later this channel id is replaced by "main_channel_id" below,
                // where a channel is required.
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this, "notify_001");

            notificationBuilder.setAutoCancel(true);
            if (onlyPush) {
                notificationBuilder.
                        setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(pushAlert);
            }else {

                // Each action gets its own PendingIntent from makeToastIntent for one share type,
                // all for the same page id.
                notificationBuilder.
                        setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(pushAlert)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("Share:"))
                        .addAction(R.mipmap.icon_arrow_orange, "Social", makeToastIntent(this, "Social", pageID))
                        .addAction(R.mipmap.icon_arrow_orange, "Business", makeToastIntent(this, "Business", pageID))
                        .addAction(R.mipmap.icon_arrow_orange, "Basic", makeToastIntent(this, "Basic", pageID))
                ;
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Creating a channel with an id that already exists does not duplicate it, so this
                // can run on every call.
                NotificationChannel channel = new NotificationChannel("main_channel_id",
                        "Channel " + getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(channel);
                notificationBuilder.setChannelId("main_channel_id");
            }

                // With a fixed id of 0, each new notification replaces the previous one while
                // cntNotification keeps growing. For example, three pushes leave one notification
                // and a badge of 3.
                mNotificationManager.notify(0,notificationBuilder.build());



            cntNotification++;
            BadgeUtils.setBadge(getApplicationContext(),cntNotification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses where an action tap leads. With no stored profile it opens BeforeWelcomeActivity.
     * When pageID matches no profile contact id (compared case-insensitively) it opens
     * ActivityActivity. Otherwise it opens CollectionProfileActivity with the share type and page
     * id as extras.
     */
    private static PendingIntent makeToastIntent(Context ctx, String message, String pageID) {
        boolean isContact = false;

        if(Preferences.getInstance(ctx.getApplicationContext()).getMyProfile()!=null
                && Preferences.getInstance(ctx.getApplicationContext()).getMyProfile().contacts!=null) {
            for (ContactModel contact : Preferences.getInstance(ctx.getApplicationContext()).getMyProfile().contacts) {
                if (contact.id.equalsIgnoreCase(pageID)) {
                    isContact = true;
                    break;
                }
            }
        }

        if(Preferences.getInstance(ctx.getApplicationContext()).getMyProfile()==null) {
            return PendingIntent.getActivity(ctx, 0, new Intent(ctx, BeforeWelcomeActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // A null contacts list also lands here, because the loop above never ran and isContact
        // stayed false.
        if(!isContact) {
            // Both fallback intents use request code 0 and carry no extras, so every action of
            // such a notification resolves to the same PendingIntent.
            return PendingIntent.getActivity(ctx, 0, new Intent(ctx, ActivityActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent i = new Intent(ctx, CollectionProfileActivity.class);
        i.putExtra("ShareType", message);
        i.putExtra("arg_page_id", pageID);
        // CLEAR_TOP brings an existing CollectionProfileActivity forward by clearing the
        // activities stacked above it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // a request code per share type, so that each action keeps its own extras
        return PendingIntent.getActivity(ctx, message.hashCode(), i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");
        sendRegistrationToServer(getApplicationContext(), token);
    }

    /**
     * Sends the token with device type Android through SetDeviceTokenCommandTask. Both listener
     * callbacks are empty, so the outcome is ignored here.
     */
    public static void sendRegistrationToServer(Context ctx, String token) {
        final SetDeviceTokenCommandRequest request = new SetDeviceTokenCommandRequest();
        request.Type = DeviceType.Android;
        request.Token = token;

        SetDeviceTokenCommandTask task = new SetDeviceTokenCommandTask(ctx, request);
        task.On(new ISetDeviceTokenCommandListener() {

            @Override
            public void Success(SetDeviceTokenCommandResponse result) {
            }

            @Override
            public void Error(JsonModelStateData[] errors) {
            }
        });

    }

}
