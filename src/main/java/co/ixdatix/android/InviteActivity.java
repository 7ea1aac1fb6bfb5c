/*
 * Lets the user pick contacts and send each of them an SMS invite in one batch request. onCreate
 * lists only stored profile contacts whose main_name is null, who are not yet invited and who have
 * a phone. Before each group it inserts a synthetic letter header row, with a matching tappable
 * index letter that scrolls the list to that header. selContacts is shared by row taps,
 * select-all, the adapter (which shows a check mark for each selected row) and send. The Send
 * control opens a confirmation dialog built in preSend; its Send button calls send, which builds
 * the request body and runs the task. On success the chosen ids are marked as invited in
 * ContactListActivity2 and the screen finishes; on error a message is shown and the screen still
 * finishes.
 */
package co.ixdatix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import co.ixdatix.android.UI.MyTextView12;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.network.SendManySmsQuery.ISendManySmsQueryListener;
import co.ixdatix.android.network.SendManySmsQuery.SendManySmsQueryRequest;
import co.ixdatix.android.network.SendManySmsQuery.SendManySmsQueryResponse;
import co.ixdatix.android.network.SendManySmsQuery.SendManySmsQueryTask;
import co.ixdatix.android.utils.Preferences;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class InviteActivity extends BaseActivity {


    private ImageView imageViewBack;
    private ListView listViewContacts;
    private ContactsAdapter contactsAdapter;
    /**
     * Rows backing the adapter: letter headers and real contacts in display order. An index here
     * is the same as a ListView position, which the index letters and row clicks rely on.
     */
    private ArrayList<ContactModel> contacts;
    private TextView textViewSend;
    private TextView textViewNames;
    private Dialog alert;
    private TextView textViewSelectAll;

    /**
     * Current selection. Membership is checked with contains and remove, so it depends on how
     * ContactModel defines equality.
     */
    private ArrayList<ContactModel> selContacts;
    private ContactModel myProfile;


    /**
     * Vertical strip that gets one letter view for each header row added to contacts.
     */
    private LinearLayout AZContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selContacts = new ArrayList<>();
        setContentView(R.layout.activity_invite);
        myProfile = Preferences.getInstance(getApplicationContext()).getMyProfile();

        AZContainer = (LinearLayout) findViewById(R.id.AZContainer);
        // A single LayoutParams object is reused by every index letter view.
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ContactListActivity2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
            }
        });

        contacts = new ArrayList<>();
        // A header is added only when the first letter differs from the previous contact's.
        // Grouping therefore assumes the contacts are already in letter order: A, A, B, A gives
        // the headers A, B, A.
        if (myProfile.contacts != null) {
            int i = 0;
            String lastLetter = "";
            for (ContactModel contact : myProfile.contacts) {
                // A contact is kept only if main_name is null, isInvited returns -1 for its id,
                // and it has at least one phone.
                if (contact.main_name == null && ContactListActivity2.isInvited(contact.id) == -1 && contact.basicProfile().phones != null && contact.basicProfile().phones.size() > 0) {
                    String currentLetter = "";
                    // The letter comes from the trimmed first name, or from the last name when the
                    // first name is blank, and is upper-cased so "anna" and "Alex" share the
                    // header A.
                    if (contact.firstname != null && contact.firstname.trim().length() > 0) {
                        currentLetter = contact.firstname.trim().substring(0, 1).toUpperCase();
                    } else if (contact.lastname != null && contact.lastname.trim().length() > 0) {
                        currentLetter = contact.lastname.trim().substring(0, 1).toUpperCase();
                    }
                    if (!currentLetter.equalsIgnoreCase(lastLetter)) {
                        ContactModel letter = new ContactModel();
                        // The header gets a random id so it has an id like real rows, even though
                        // it is not a real contact.
                        letter.id = UUID.randomUUID().toString();
                        letter.firstname = currentLetter;
                        letter.lastname = "";
                        // i counts rows added so far, so after this increment the header sits at i
                        // - 1. Example: headers and contacts A, Ann, Amy, B put the B header at
                        // position 3, and its index letter is tagged 3.
                        i++;
                        contacts.add(letter);
                        MyTextView12 textView = new MyTextView12(this, null);
                        textView.setLayoutParams(textViewLayoutParams);
                        textView.setGravity(Gravity.CENTER);
                        textView.setText(currentLetter);
                        textView.setTextColor(Color.parseColor("#ffF68C1F"));
                        // The boxed int stored here is cast back in onClick and passed to
                        // setSelectionFromTop, so tapping the letter scrolls its header to the
                        // top.
                        textView.setTag(i - 1);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int position = (int) view.getTag();
                                listViewContacts.setSelectionFromTop(position, 0);
                            }
                        });
                        AZContainer.addView(textView);
                        lastLetter = currentLetter;
                    }
                    contacts.add(contact);
                    i++;
                }
            }
        }


        listViewContacts = (ListView) findViewById(R.id.listViewContacts);
        contactsAdapter = new ContactsAdapter(this, R.layout.list_item, contacts);
        listViewContacts.setAdapter(contactsAdapter);


        textViewNames = (TextView) findViewById(R.id.textViewNames);

        listViewContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If select-all is active, any tap first clears the whole selection and resets the
                // label. The tap then starts a new selection instead of changing the full one.
                if (textViewSelectAll.getText().toString().equalsIgnoreCase(getString(R.string.invite_unselect_all))) {
                    textViewSelectAll.setText(getString(R.string.invite_select_all));
                    selContacts.clear();
                    contactsAdapter.notifyDataSetChanged();
                }
                // Rows with no phone are ignored, but only after any select-all reset above has
                // already been done.
                ContactModel contactModel = contacts.get(position);
                //check if CM has a phone
                if (contactModel.basicProfile().phones == null || contactModel.basicProfile().phones.size() == 0) {
                    return;
                }

                // Tapping toggles membership: a selected contact is removed, otherwise it is
                // added.
                if (selContacts.contains(contactModel)) {
                    selContacts.remove(contactModel);
                } else {
                    selContacts.add(contactModel);
                }

                contactsAdapter.notifyDataSetChanged();
                // Builds the comma-separated names and then cuts the trailing ", ". Example: {Ann,
                // Lee} and {"", Bo} give "Ann Lee, Bo, ", which becomes "Ann Lee, Bo".
                String text = "";
                for (ContactModel contact : selContacts) {
                    if (contact.firstname != null && contact.firstname.length() > 0) {
                        text += contact.firstname + " " + contact.lastname;
                    } else {
                        text += contact.lastname;
                    }
                    text += ", ";
                }
                if (text.length() > 0) {
                    text = text.substring(0, text.length() - 2);
                }
                textViewNames.setText(text);
            }
        });

        textViewSend = (TextView) findViewById(R.id.textViewSend);
        textViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // preSend reads the profile's first name for its preview text, so nothing happens
                // without a stored profile.
                if (preferences.getMyProfile() == null) {
                    return;
                }
                preSend();

            }
        });

        textViewSelectAll = (TextView) findViewById(R.id.textViewSelectAll);
        textViewSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAll();
            }
        });

    }

    /**
     * The label decides the direction. Selecting rebuilds selContacts from every row with at least
     * one phone; unselecting empties it. The names line is cleared in both cases, and the adapter
     * is refreshed so the check marks update.
     */
    private void selectAll() {
        textViewNames.setText("");
        if (textViewSelectAll.getText().toString().equalsIgnoreCase("Select All")) {
            textViewSelectAll.setText(getString(R.string.invite_unselect_all));
            selContacts.clear();
            for(ContactModel contact : contacts){
                //check if CM has a phone
                if (contact.basicProfile().phones != null && contact.basicProfile().phones.size() != 0) {
                    selContacts.add(contact);
                }
            }
            contactsAdapter.notifyDataSetChanged();

        } else {
            textViewSelectAll.setText(getString(R.string.invite_select_all));
            selContacts.clear();
            contactsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
    }


    /**
     * Builds the confirmation dialog in code: a rounded vertical layout with a title, an invite
     * preview that uses the profile's first name, and Send and Cancel buttons. The dialog is kept
     * in the alert field so both buttons can dismiss it. Because it is not cancelable, only those
     * buttons close it.
     */
    private void preSend() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LinearLayout setting_alert_main = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.setMargins(0, 0, 0, 0);
        setting_alert_main.setLayoutParams(lp);
        setting_alert_main.setOrientation(LinearLayout.VERTICAL);
        setting_alert_main.setBackground(getResources().getDrawable(R.drawable.round));

        TextView setting_dialog_title = new TextView(this);
        setting_dialog_title.setText("Invite text to be sent");
        setting_dialog_title.setPadding(10, 10, 10, 10);
        setting_dialog_title.setGravity(Gravity.CENTER);
        setting_dialog_title.setTextColor(Color.BLACK);
        setting_dialog_title.setTypeface(null, Typeface.BOLD);
        setting_dialog_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams setting_dialog_title_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setting_dialog_title_lp.setMargins(0, 20, 0, 10);
        setting_dialog_title.setLayoutParams(setting_dialog_title_lp);

        TextView setting_dialog_text = new TextView(this);
        setting_dialog_text.setText(preferences.getMyProfile().firstname + " " + "just sent you the gift of Main.\nTake back control of your identity.\n");
        setting_dialog_text.setPadding(10, 10, 10, 10);
        setting_dialog_text.setGravity(Gravity.CENTER);
        setting_dialog_text.setTextColor(Color.GRAY);
        setting_dialog_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        setting_alert_main.addView(setting_dialog_title);
        setting_alert_main.addView(setting_dialog_text);

        TextView setting_dialog_okay = new TextView(this);
        setting_dialog_okay.setText("Send");
        setting_dialog_okay.setPadding(20, 30, 20, 30);
        LinearLayout.LayoutParams setting_dialog_okay_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setting_dialog_okay_lp.setMargins(20, 10, 20, 10);
        setting_dialog_okay.setLayoutParams(setting_dialog_okay_lp);
        setting_dialog_okay.setGravity(Gravity.CENTER);
        setting_dialog_okay.setTextColor(Color.WHITE);
        setting_dialog_okay.setBackgroundColor(Color.parseColor("#ffF68C1F"));
        setting_dialog_okay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setting_dialog_okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // send runs before the dialog is dismissed. When nothing is selected, send returns
                // at once and the dialog still closes.
                send();
                alert.dismiss();
            }
        });
        setting_dialog_okay.setId(ViewCompat.generateViewId());
        setting_alert_main.addView(setting_dialog_okay);

        TextView setting_dialog_cancel = new TextView(this);
        setting_dialog_cancel.setText(getString(R.string.contact_list_dialog_cancel));
        setting_dialog_cancel.setPadding(20, 30, 20, 30);
        LinearLayout.LayoutParams setting_dialog_cancel_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setting_dialog_cancel_lp.setMargins(20, 10, 20, 10);
        setting_dialog_cancel.setLayoutParams(setting_dialog_cancel_lp);
        setting_dialog_cancel.setGravity(Gravity.CENTER);
        setting_dialog_cancel.setTextColor(Color.WHITE);
        setting_dialog_cancel.setBackgroundColor(Color.GRAY);
        setting_dialog_cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setting_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
        setting_dialog_cancel.setId(ViewCompat.generateViewId());
        setting_alert_main.addView(setting_dialog_cancel);

        builder.setView(setting_alert_main);


        alert = builder.create();
        //Hex Background Transparent
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        alert.setCancelable(false);
        // If show throws, the exception is printed and no dialog appears.
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The early return guarantees at least one element, so the trailing-comma trim below removes a
     * comma and never the opening bracket.
     */
    private void send() {
        if (selContacts.size() == 0) {
            return;
        }

        SendManySmsQueryRequest sendManySmsQueryRequest = new SendManySmsQueryRequest();
        String shareLink = Preferences.getInstance(getApplicationContext()).getShareLink();
        // ids are collected in the same order as the body entries and are passed to
        // ContactListActivity2.setInvited on success.
        final ArrayList<String> ids = new ArrayList<>();

        sendManySmsQueryRequest.Body = "[";
        for (ContactModel contactModel : selContacts) {
            // Each entry uses the contact's first phone with dashes and spaces removed, escaped by
            // JSONObject.quote, plus the share link. Keys are left unquoted. Example: "555-12 34"
            // becomes {Phone:"5551234", Url:"<share link>"}. Selection admits only contacts with a
            // phone, so index 0 exists.
            sendManySmsQueryRequest.Body += "{Phone:" + JSONObject.quote(contactModel.basicProfile().phones.get(0).phone.replace("-", "").replace(" ", "")) + ", Url:\"" + shareLink + "\"},";
            ids.add(contactModel.id);
        }
        // Drops the last comma, then closes the array: "[{..},{..}," becomes "[{..},{..}]".
        sendManySmsQueryRequest.Body = sendManySmsQueryRequest.Body.substring(0, sendManySmsQueryRequest.Body.length() - 1);
        sendManySmsQueryRequest.Body += "]";

        SendManySmsQueryTask sendManySmsQueryTask = new SendManySmsQueryTask(this, sendManySmsQueryRequest);
        sendManySmsQueryTask.On(new ISendManySmsQueryListener() {
            @Override
            public void Success(SendManySmsQueryResponse[] result) {
                // Records the invite count, marks the ids as invited (so the filter in onCreate
                // leaves them out next time), refreshes the contact list screen and closes this
                // one.
                Preferences.trackEvent(InviteActivity.this, "Invites", "sent", "all", selContacts.size(), true);
                ProfileEditActivity.isInvited = true;
                ContactListActivity2.setInvited(ids);
                ContactListActivity2.getInstance().showContactsContent();
                finish();
                overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
            }

            @Override
            public void Error(JsonModelStateData[] errors) {
                // Shows only the first invalid entry's message, then finishes whether or not a
                // message was shown.
                for (int i = 0; i < errors.length; i++) {
                    if(!errors[i].isValid) {
                        showNotification(errors[i].errorMessage, Color.RED);
                        break;
                    }
                }
                finish();
                overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
            }
        });

    }

    /**
     * Row view holder that looks up each child view on first use and then keeps it, so
     * findViewById runs at most once per view per row.
     */
    private class ViewHolder {
        private final View mRow;
        private TextView name = null;
        private ImageView image = null;

        public ViewHolder(View row) {
            super();
            this.mRow = row;
        }

        public ImageView getImage() {
            if (image == null) {
                image = (ImageView) mRow.findViewById(R.id.imageViewCountryCheck);
            }
            return image;
        }

        public TextView getName() {
            if (name == null) {
                name = (TextView) mRow.findViewById(R.id.textViewProf);
            }
            return name;
        }
    }

    /**
     * ArrayAdapter over contacts. It also reads the outer selContacts to decide which check marks
     * to show.
     */
    private class ContactsAdapter extends ArrayAdapter<ContactModel> {

        private final LayoutInflater mInflater;

        public ContactsAdapter(Context context, int textViewResourceId, ArrayList<ContactModel> items) {
            super(context, textViewResourceId, items);
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactModel contact = this.getItem(position);

            // A recycled convertView already carries its ViewHolder in its tag; only a newly
            // inflated row gets one created.
            View row = convertView;

            // Avoid unneeded calls to findViewById() on each row
            if (convertView == null) {
                // Inflate a new view and setup the view holder for future use
                row = mInflater.inflate(R.layout.list_item, null);
                ViewHolder holder = new ViewHolder(row);
                row.setTag(holder);
            }

            // Retrieve the view holder and fill-in the views
            ViewHolder holder = (ViewHolder) row.getTag();
            // Same name format as the selected-names line: "first last" when there is a first
            // name, otherwise the last name alone.
            holder.getName().setText(contact.firstname != null && contact.firstname.length() > 0 ? (contact.firstname + " " + contact.lastname) : (contact.lastname));

            ImageView imageViewCountryCheck = holder.getImage();
            // INVISIBLE hides the check mark but keeps its space, so row text does not shift when
            // the selection changes.
            if (selContacts.contains(contact)) {
                imageViewCountryCheck.setVisibility(View.VISIBLE);
            } else {
                imageViewCountryCheck.setVisibility(View.INVISIBLE);
            }
            //check if CM has a phone
            if (contact.basicProfile() == null || contact.basicProfile().phones == null || contact.basicProfile().phones.size() == 0) {
                // Rows with no phone, or with no basic profile, get a light grey background; all
                // others get a fully transparent one (alpha 00).
                row.setBackgroundColor(Color.parseColor("#ffdddddd"));
            } else {
                row.setBackgroundColor(Color.parseColor("#00aaaaaa"));
            }
            return row;
        }
    }

}
