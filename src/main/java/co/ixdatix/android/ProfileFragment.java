/*
 * Shows one profile card inside a pager, either the signed-in user's own profile or one of that
 * user's contacts, and wires its buttons to calls, texts, email, maps, social links, share-level
 * changes, invites and social sharing. Every onResume runs setupViews, which wipes the screen with
 * clearViews and then fills it again from the stored profile through setBasicViews or
 * setSocialViews, showPhoto and the invite and id block. Those steps share the fragment's fields
 * (PhoneMobile, PhoneHome, Email, First, Last, MainUserId, profile), so the fill methods depend on
 * the reset running first. Call and SMS actions go through checkPermission,
 * onRequestPermissionsResult and startIntent. Results from network tasks, Branch links and delayed
 * banner removal come back to the UI through the handlers h and h1.
 */
package co.ixdatix.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.URLUtil;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import co.ixdatix.android.UI.MyTextView12;
import co.ixdatix.android.network.GetMainProfileQuery.AddressModel;
import co.ixdatix.android.network.GetMainProfileQuery.BasicProfile;
import co.ixdatix.android.network.GetMainProfileQuery.BusinessProfile;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.network.GetMainProfileQuery.PhoneModel;
import co.ixdatix.android.network.GetMainProfileQuery.SocialNetworkModel;
import co.ixdatix.android.network.GetMainProfileQuery.SocialProfile;
import co.ixdatix.android.network.GetMyFeedCountQuery.GetMyFeedCountQueryResponse;
import co.ixdatix.android.network.GetMyFeedCountQuery.GetMyFeedCountQueryTask;
import co.ixdatix.android.network.GetMyFeedCountQuery.IGetMyFeedCountQueryListener;
import co.ixdatix.android.network.GetUserAvatarQuery.GetUserAvatarQueryRequest;
import co.ixdatix.android.network.GetUserAvatarQuery.GetUserAvatarQueryTask;
import co.ixdatix.android.network.GetUserAvatarQuery.IGetUserAvatarQueryListener;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.network.SendManySmsQuery.ISendManySmsQueryListener;
import co.ixdatix.android.network.SendManySmsQuery.SendManySmsQueryRequest;
import co.ixdatix.android.network.SendManySmsQuery.SendManySmsQueryResponse;
import co.ixdatix.android.network.SendManySmsQuery.SendManySmsQueryTask;
import co.ixdatix.android.network.SharePackageCommand.ShareType;
import co.ixdatix.android.utils.ContactManager;
import co.ixdatix.android.utils.Preferences;
import co.ixdatix.android.utils.UIUtils;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    /**
     * Request codes passed to requestPermissions and read back in onRequestPermissionsResult and
     * startIntent; they must stay distinct, because the code alone picks which action runs after
     * the user grants.
     */
    public static final int PERMISSION_REQUEST_CODE_MOBILE = 1;
    public static final int PERMISSION_REQUEST_CODE_LANLINE = 2;
    public static final int PERMISSION_REQUEST_CODE_SMS = 3;
    public static final int PERMISSION_REQUEST_CODE_INVITE = 4;

    /**
     * Argument keys read in onCreate; START_PROFILE_TYPE below and the literal "ShareType" key are
     * read there too.
     */
    public static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    public static final String ARGUMENT_PAGE_ID = "arg_page_id";
    public static final String IS_START = "is_start";
    public static final String[] PERMISSIONS = {"public_profile", "email", "user_friends", "user_link"};
    /**
     * Index into profileMain.contacts for a contact's card; any negative value means the card
     * shows the user's own profile. onCreate leaves it at 0 when the argument is missing, which
     * gives contact mode.
     */
    private int pageNumber;

    /**
     * The user's own stored profile, read again from Preferences at the start of each setupViews,
     * so edits saved elsewhere appear on the next resume.
     */
    private ContactModel profileMain;
    /**
     * Contact details picked by the fill methods and used by the click handlers. clearViews nulls
     * them on each rebuild, so a button only uses a value set during the current pass.
     */
    private String PhoneMobile;
    private String PhoneHome;
    private String Email;
    private String First;
    private String Last;
    private DisplayMetrics metrics;

    private TextView textViewBusiness;
    private Dialog dialog;
    private AlertDialog alert;
    private View coachmarks;
    private boolean isStart;
    private View coachmarksClose;
    private TextView textViewAddress;
    private ImageView imageViewFB1;
    private ImageView imageViewInstagram1;
    private ImageView imageViewTW1;
    private ImageView imageViewPhotoAlpha;
    private TextView textView;
    private RelativeLayout relativeLayout;
    private ImageView imageViewPhoto;
    public ImageView imageViewNotification;
    private ImageView imageViewBack;
    private ImageView imageViewTravel1;
    private ImageView imageViewTravel;
    private TextView textViewMainId;
    private TextView textViewInvite;
    private TextView textViewSocial;
    private ImageView imageViewShare;
    private LinearLayout layoutShare;
    private TextView textViewBasic;
    private LinearLayout layoutNetworks1;
    private LinearLayout layoutNetworks2;
    private LinearLayout layoutSocialShare1;
    private LinearLayout layoutNetworks3;

    private TextView textViewProf;
    private ImageButton imageButtonMobile;
    private ImageButton imageButtonTelephon;
    private ImageButton imageButtonSMS;
    private ImageButton imageButtonEMail;
    private ImageButton imageButtonLocation;
    private TextView textViewLabel2;
    private TextView textViewName;
    private View tv_networks;
    private LinearLayout layoutNetworksContainer;
    private HorizontalScrollView scrollNetworks;
    private TextView textViewStatus;
    private TextView textViewStatusTitle;
    private TextView textViewViewingType;
    /**
     * The profile currently shown: either an element of profileMain.contacts or profileMain
     * itself. Because it is the same object as the list element, confirmShare can change it and
     * then persist the whole profileMain.
     */
    private ContactModel profile;
    private ImageButton img_open;
    private ImageButton img_close;
    private ImageView imageViewSettings;
    private View view;
    /**
     * Which of the user's own profiles (Social, Business, Basic) to show; the three type buttons
     * change it and rebuild the screen. setupViews falls back to Basic when the chosen profile is
     * absent.
     */
    public String startProfileType = "Social";
    private String MainUserId;
    /**
     * Created on the thread that builds the view, so runnables posted from worker threads or
     * callbacks (hiding the invite badge, running a share) touch views on that thread.
     */
    private Handler h;

    private String shareType = "";
    static final String START_PROFILE_TYPE = "start_profile_type";
    /**
     * Second handler, used only to remove the red error banner that showNotification adds.
     */
    private Handler h1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_* attributes on the XML root are not applied
        // to any container here. Listeners that depend on profile data are attached later in
        // setupViews.
        view = inflater.inflate(R.layout.activity_profile, null);
        // A tap on the card body closes the social share strip opened by the share icon.
        view.findViewById(R.id.layoutContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    layoutSocialShare1.setVisibility(View.GONE);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        });

        // Both handlers bind to the thread running onCreateView, which is the one that may change
        // views.
        h = new Handler();
        h1 = new Handler();

        // Screen metrics feed the network-icon sizes in setSocialViews and the square avatar size
        // in showPhoto; onResume measures them again.
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        imageViewPhoto = (ImageView) view.findViewById(R.id.imageViewPhoto);
        imageViewPhotoAlpha = (ImageView) view.findViewById(R.id.imageViewPhotoAlpha);
        imageViewBack = (ImageView) view.findViewById(R.id.imageViewBack);
        imageViewTravel = (ImageView) view.findViewById(R.id.imageViewTravel);
        imageViewTravel1 = (ImageView) view.findViewById(R.id.imageViewTravel1);
        imageViewShare = (ImageView) view.findViewById(R.id.imageViewShare);
        imageViewFB1 = (ImageView) view.findViewById(R.id.imageViewFB1);
        imageViewTW1 = (ImageView) view.findViewById(R.id.imageViewTW1);
        imageViewInstagram1 = (ImageView) view.findViewById(R.id.imageViewInstagram1);

        layoutSocialShare1 = (LinearLayout) view.findViewById(R.id.layoutSocialShare1);
        textViewName = (TextView) view.findViewById(R.id.textViewName);
        // The font is loaded from assets and applied bold to the name and bold-italic to the
        // profession line.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Semibold.ttf");
        textViewName.setTypeface(tf, Typeface.BOLD);

        textViewMainId = (TextView) view.findViewById(R.id.textViewMainId);

        textViewProf = (TextView) view.findViewById(R.id.textViewProf);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Semibold.ttf");
        textViewProf.setTypeface(tf, Typeface.BOLD_ITALIC);

        textViewAddress = (TextView) view.findViewById(R.id.textViewAddress);
        textViewInvite = (TextView) view.findViewById(R.id.textViewInvite);
        textViewStatus = (TextView) view.findViewById(R.id.textViewStatus);
        textViewStatusTitle = (TextView) view.findViewById(R.id.textViewStatusTitle);
        textViewViewingType = (TextView) view.findViewById(R.id.textViewViewingType);
        textViewSocial = (TextView) view.findViewById(R.id.textViewSocial);
        textViewBusiness = (TextView) view.findViewById(R.id.textViewBusiness);
        textViewBasic = (TextView) view.findViewById(R.id.textViewBasic);
        textViewLabel2 = (TextView) view.findViewById(R.id.textViewLabel2);

        imageButtonEMail = (ImageButton) view.findViewById(R.id.imageButtonEMail);
        imageButtonSMS = (ImageButton) view.findViewById(R.id.imageButtonSMS);
        imageButtonTelephon = (ImageButton) view.findViewById(R.id.imageButtonTelephon);
        imageButtonMobile = (ImageButton) view.findViewById(R.id.imageButtonMobile);
        imageButtonLocation = (ImageButton) view.findViewById(R.id.imageButtonLocation);

        img_open = (ImageButton) view.findViewById(R.id.img_open);
        img_close = (ImageButton) view.findViewById(R.id.img_close);

        imageViewSettings = (ImageView) view.findViewById(R.id.imageViewSettings);
        layoutShare = (LinearLayout) view.findViewById(R.id.layuotShare);
        layoutNetworks1 = (LinearLayout) view.findViewById(R.id.layoutNetworks1);
        layoutNetworks2 = (LinearLayout) view.findViewById(R.id.layoutNetworks2);
        layoutNetworks3 = (LinearLayout) view.findViewById(R.id.layoutNetworks3);
        layoutNetworksContainer = (LinearLayout) view.findViewById(R.id.layoutNetworksContainer);
        tv_networks = view.findViewById(R.id.tv_networks);

        imageViewNotification = (ImageView) view.findViewById(R.id.imageViewNotification);

        // Opens the activity feed screen with a slide-in transition. The icon is shown only on the
        // user's own profile.
        imageViewNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ActivityActivity.class);
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
            }
        });

        // A tap anywhere on the root view closes the share-level popup opened from textViewStatus.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutShare.setVisibility(View.GONE);
            }
        });

        return view;
    }

    /**
     * Reads the launch arguments once. onResume can call this again when the font size changes,
     * which resets these fields to their argument values.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null) {
            // Defaults to Social, so a missing argument opens the social view of the user's own
            // profile.
            startProfileType = arguments.getString(START_PROFILE_TYPE, "Social");
            shareType = arguments.getString("ShareType", "");
            pageNumber = arguments.getInt(ARGUMENT_PAGE_NUMBER);
            isStart = arguments.getBoolean(IS_START);
        }

    }

    /**
     * Rebuilds the whole card from the stored data. It clears every field and view first, then
     * takes one of two branches. The contact branch (pageNumber >= 0) shows what that contact
     * shares and lets the user change what is shared with them. The own-profile branch shows the
     * selected type and enables sharing. After that it sets the name, the invite or id block and
     * all click listeners. The type buttons call it again, so it has to be safe to run repeatedly.
     */
    private void setupViews() {
        profileMain = Preferences.getInstance(getContext()).getMyProfile();
        // Must run before the fill methods, because setBasicViews and setSocialViews only switch
        // buttons on and set fields when data exists; without the reset, values from the previous
        // pass would remain.
        clearViews();
        String shareType;

        String status = "";

        // Contact mode: profile is the contact at pageNumber, and the status label says which
        // level the user shares with that contact.
        if (pageNumber >= 0) {

            textViewLabel2.setVisibility(View.VISIBLE);

            profile = profileMain.contacts.get(pageNumber);

            // A null or empty share level is treated as Basic, and the value is written back onto
            // the contact, so the highlight and the sharing label below always have a value.
            if (profile.sharedForContact == null)
                profile.sharedForContact = "Basic";
            else if (profile.sharedForContact.length() == 0)
                profile.sharedForContact = "Basic";

            // A share type stored locally by setShare for this contact id takes priority in the
            // label over the level stored on the contact.
            shareType = BaseActivity.preferences.getShareType(profile.id);

            if (shareType != null)
                textViewStatus.setText(shareType);
            else
                textViewStatus.setText(profile.sharedForContact);

            // The contact's data is shown from the first profile present, checked in this order:
            // social, business, basic.
            if (profile.socialProfile() != null) {
                imageButtonTelephon.setImageResource(R.mipmap.home3);
                imageButtonTelephon.setImageResource(R.mipmap.phone3);

                setSocialViews(profile.socialProfile());

            } else if (profile.businessProfile() != null) {
                imageButtonTelephon.setImageResource(R.mipmap.phone3);
                setSocialViews(profile.businessProfile());
            } else if (profile.basicProfile() != null) {
                setBasicViews(profile.basicProfile());
                imageButtonTelephon.setImageResource(R.mipmap.home3);
            }

            First = profile.firstname;
            Last = profile.lastname;

            // Fills two placeholders in the localized template: %@1 gets the share level and %@2
            // the contact's full name.
            textViewLabel2.setText(getActivity().getString(R.string.profile_sharing).replace("%@1", profile.sharedForContact).replace("%@2", First + " " + Last));

            // Highlights the button for the current share level in orange with white text and
            // resets the other two. Any value other than Social or Business, including Basic,
            // highlights Basic.
            if (profile.sharedForContact.equalsIgnoreCase("Social")) {
                textViewSocial.setBackgroundColor(Color.parseColor("#ffF68C1F"));
                textViewBusiness.setBackgroundColor(Color.parseColor("#ffffffff"));
                textViewBasic.setBackgroundColor(Color.parseColor("#ffffffff"));
                textViewSocial.setTextColor(0xFFFFFFFF);
                textViewBusiness.setTextColor(0xFF000000);
                textViewBasic.setTextColor(0xFF000000);
            } else if (profile.sharedForContact.equalsIgnoreCase("Business")) {
                textViewSocial.setBackgroundColor(Color.parseColor("#ffffffff"));
                textViewBusiness.setBackgroundColor(Color.parseColor("#ffF68C1F"));
                textViewBasic.setBackgroundColor(Color.parseColor("#ffffffff"));
                textViewSocial.setTextColor(0xFF000000);
                textViewBusiness.setTextColor(0xFFFFFFFF);
                textViewBasic.setTextColor(0xFF000000);
            } else {
                textViewSocial.setBackgroundColor(Color.parseColor("#ffffffff"));
                textViewBusiness.setBackgroundColor(Color.parseColor("#ffffffff"));
                textViewBasic.setBackgroundColor(Color.parseColor("#ffF68C1F"));
                textViewSocial.setTextColor(0xFF000000);
                textViewBusiness.setTextColor(0xFF000000);
                textViewBasic.setTextColor(0xFFFFFFFF);
            }

            // Status is read again below to decide between the awaiting-authorization text and the
            // id line.
            status = profile.status;
            showPhoto();

            // Sharing and the feed icon belong to the own profile only, so they are hidden on a
            // contact's card.
            imageViewShare.setVisibility(View.GONE);
            textViewViewingType.setVisibility(View.GONE);

            imageViewNotification.setVisibility(View.INVISIBLE);
        } else {
            // Own-profile mode: the same object is both profile and profileMain.
            profile = profileMain;

            imageViewNotification.setVisibility(View.VISIBLE);
            textViewViewingType.setVisibility(View.VISIBLE);


            textViewLabel2.setVisibility(View.GONE);
            textViewStatus.setVisibility(View.INVISIBLE);
            textViewStatusTitle.setVisibility(View.INVISIBLE);

            if (CollectionProfileActivity.preferences.getMyProfile() == null) {//Показать онбординг
                Intent i = new Intent(getActivity(), BeforeWelcomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
                getActivity().finish();
                return;
            }

            // Shows the requested type only if that profile exists. Otherwise it drops to the
            // Basic branch; for example, startProfileType "Business" with no business profile
            // shows Basic data and highlights Basic.
            if (profileMain.socialProfile() != null && startProfileType.equalsIgnoreCase("Social")) {
                textViewViewingType.setText("Viewing " + getString(R.string.profile_case_social));
                textViewStatus.setText(getString(R.string.profile_case_social));

                textViewSocial.setBackgroundColor(Color.parseColor("#ffF68C1F"));
                textViewBusiness.setBackgroundColor(Color.parseColor("#ffffffff"));
                textViewBasic.setBackgroundColor(Color.parseColor("#ffffffff"));
                textViewSocial.setTextColor(0xFFFFFFFF);
                textViewBusiness.setTextColor(0xFF000000);
                textViewBasic.setTextColor(0xFF000000);

                setSocialViews(profileMain.socialProfile());

                imageButtonTelephon.setImageResource(R.mipmap.home3);
            } else if (profileMain.businessProfile() != null && startProfileType.equalsIgnoreCase("Business")) {
                textViewStatus.setText(getString(R.string.profile_case_business));
                textViewViewingType.setText("Viewing " + getString(R.string.profile_case_business));

                setSocialViews(profileMain.businessProfile());

                textViewSocial.setBackgroundColor(Color.parseColor("#ffffffff"));
                textViewBusiness.setBackgroundColor(Color.parseColor("#ffF68C1F"));
                textViewBasic.setBackgroundColor(Color.parseColor("#ffffffff"));
                textViewSocial.setTextColor(0xFF000000);
                textViewBusiness.setTextColor(0xFFFFFFFF);
                textViewBasic.setTextColor(0xFF000000);

                imageButtonTelephon.setImageResource(R.mipmap.phone3);
            } else {
                textViewStatus.setText(getString(R.string.profile_case_basic));
                textViewViewingType.setText("Viewing " + getString(R.string.profile_case_basic));

                setBasicViews(profileMain.basicProfile());

                textViewSocial.setBackgroundColor(Color.parseColor("#ffffffff"));
                textViewBusiness.setBackgroundColor(Color.parseColor("#ffffffff"));
                textViewBasic.setBackgroundColor(Color.parseColor("#ffF68C1F"));
                textViewSocial.setTextColor(0xFF000000);
                textViewBusiness.setTextColor(0xFF000000);
                textViewBasic.setTextColor(0xFFFFFFFF);

                imageButtonTelephon.setImageResource(R.mipmap.home3);
            }

            // When main_name is present the id line becomes country, city and main_name joined by
            // spaces. The shared block below may rebuild it from the same profile.
            First = profileMain.firstname;
            Last = profileMain.lastname;
            if (profileMain.main_name != null)
                MainUserId = profileMain.country + " " + profileMain.city + " " + profileMain.main_name;

            status = profileMain.status;
            // Runs after textViewStatus is set in the branch above, because showPhoto reads that
            // label to choose which avatar type to load for the own profile.
            showPhoto();

            imageViewTravel1.setVisibility(View.GONE);
            imageViewShare.setVisibility(View.VISIBLE);

            // The share icon opens the strip with the Twitter and Instagram buttons; each button
            // closes the strip before sharing.
            imageViewShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutSocialShare1.setVisibility(View.VISIBLE);
                }
            });

            imageViewTW1.setVisibility(View.VISIBLE);

            imageViewTW1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutSocialShare1.setVisibility(View.GONE);
                    preShare("twitter");
                }
            });

            // Clears isStart before building the Instagram story share.
            imageViewInstagram1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutSocialShare1.setVisibility(View.GONE);
                    isStart = false;
                    preShare("instagram");
                }
            });
        }

        // Builds the display name and skips empty parts and the literal text "null"; for example,
        // First "Ann" and Last "null" give "Ann", and First null with Last "Lee" gives "Lee".
        String name = "";
        if (First != null && First.length() > 0 && !First.equalsIgnoreCase("null"))
            name = First;

        if (Last != null && Last.length() > 0 && !Last.equalsIgnoreCase("null")) {
            if (name.length() > 0)
                name = name + " " + Last;
            else
                name = Last;
        }

        textViewName.setText(name);

        // Resets the invite button to its enabled orange state each pass, since an earlier pass or
        // showInvited may have greyed it.
        view.findViewById(R.id.textViewInvited).setVisibility(View.GONE);
        textViewInvite.setEnabled(true);
        textViewInvite.setBackgroundColor(Color.parseColor("#ffF68C1F"));
        textViewInvite.setTextColor(0xFFFFFFFF);
        textViewInvite.setText(getString(R.string.profile_invite_to_main));

        // A non-null country sets MainUserId; a null MainUserId means the person has no id here,
        // and the card offers an invite instead of the network icons.
        if (profile.country != null) {
            MainUserId = profile.country + " " + profile.city + " " + profile.main_name;
        }
        if (MainUserId == null) {
            textViewInvite.setVisibility(View.VISIBLE);

            // isInvited returning 0 or more marks this contact as already invited, so the button
            // is shown greyed and disabled.
            if (profile != null && ContactListActivity2.isInvited(profile.id) >= 0) {
                textViewInvite.setEnabled(false);
                textViewInvite.setBackgroundColor(Color.parseColor("#ff999999"));
                textViewInvite.setTextColor(0xFF000000);
                textViewInvite.setText(getString(R.string.profile_invited));
            }

            layoutNetworksContainer.setVisibility(View.GONE);

        } else {
            // A "Waiting" status (any case) shows a disabled Awaiting authorization label instead
            // of the id line.
            if (status.equalsIgnoreCase("Waiting")) {
                textViewInvite.setVisibility(View.VISIBLE);
                textViewInvite.setEnabled(false);
                textViewInvite.setBackgroundColor(Color.parseColor("#ff999999"));
                textViewInvite.setTextColor(0xFF000000);
                textViewInvite.setText("Awaiting authorization");

                textViewStatus.setEnabled(false);
            } else {
                textViewInvite.setVisibility(View.GONE);

                textViewMainId.setText(MainUserId);

                // Colours the id text orange from character index 7 to the end; for "ABCDEFGHIJ"
                // the orange part is "HIJ".
                Spannable spannable = new SpannableString(MainUserId);
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ffF68C1F")), 7, MainUserId.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The spanned text is applied in a runnable posted to the view's queue, after the
                // plain text set above; an exception there is swallowed and the plain text stays.
                textViewMainId.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            textViewMainId.setText(spannable, TextView.BufferType.SPANNABLE);
                        } catch (Exception e) {
                        }
                    }
                });

            }
        }
        imageViewSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.ShowProfile(getActivity());
            }
        });

        // The close and open buttons fold and unfold the second and third rows of network icons.
        // setSocialViews starts each rebuild folded.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutNetworks2.setVisibility(View.GONE);
                layoutNetworks3.setVisibility(View.GONE);
                img_close.setVisibility(View.GONE);
                img_open.setVisibility(View.VISIBLE);
            }
        });
        img_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutNetworks2.setVisibility(View.VISIBLE);
                layoutNetworks3.setVisibility(View.VISIBLE);
                img_close.setVisibility(View.VISIBLE);
                img_open.setVisibility(View.GONE);
            }
        });

        // Calls are routed through checkPermission so CALL_PHONE is requested before any call
        // intent is fired.
        imageButtonMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermission(PERMISSION_REQUEST_CODE_MOBILE);
            }
        });

        imageButtonTelephon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkPermission(PERMISSION_REQUEST_CODE_LANLINE);
            }
        });

        // Opens the default messaging app addressed to PhoneMobile without checking permissions,
        // because ACTION_SENDTO only opens a composer.
        imageButtonSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferences.trackEvent(getActivity(), "Profile interaction", "send", "message", 0, false);

                Intent myIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", PhoneMobile, null));
                startActivity(myIntent);
            }
        });

        // Before finishing, starts the contact list as a new task if it is not already active, so
        // going back never leaves the user without a screen.
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!ContactListActivity2.active) {
                    Intent i = new Intent(getActivity().getApplicationContext(), ContactListActivity2.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().getApplicationContext().startActivity(i);
                }
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
            }
        });

        // Opens a chooser of mail apps addressed to Email, then records the event.
        imageButtonEMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", Email, null));
                startActivity(Intent.createChooser(intent, "Send email..."));
                Preferences.trackEvent(getActivity(), "Profile interaction", "send", "email", 0, false);
            }
        });

        // On a contact's card, tapping the share label opens the three-button level popup.
        textViewStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutShare.setVisibility(View.VISIBLE);
            }
        });

        // The pin button and the address text both open a map search. The address text ends with
        // three spaces that hold the pin image; findLocation trims them.
        imageButtonLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findLocation(textViewAddress.getText().toString());
            }
        });

        textViewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findLocation(textViewAddress.getText().toString());
            }
        });

        // On the own profile this switches the viewed type and rebuilds the screen with
        // setupViews; the direct setBasicViews call before it is overwritten by that rebuild. On a
        // contact's card it asks to confirm sharing Basic with the contact. Either way the popup
        // closes.
        textViewBasic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (pageNumber < 0) {
                    if (profileMain.basicProfile() != null) {
                        setBasicViews(profileMain.basicProfile());
                        startProfileType = "Basic";
                        textViewStatus.setText(startProfileType);
                        textViewViewingType.setText("Viewing " + startProfileType);
                        setupViews();
                    }
                } else {
                    confirmShare(ShareType.Basic, "Basic");
                }
                layoutShare.setVisibility(View.GONE);
            }
        });

        // Same flow as the Basic button, for the business profile; business data is drawn through
        // setSocialViews.
        textViewBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageNumber < 0) {
                    if (profileMain.businessProfile() != null) {
                        setSocialViews(profileMain.businessProfile());
                        startProfileType = "Business";
                        textViewStatus.setText(startProfileType);
                        textViewViewingType.setText("Viewing " + startProfileType);
                        setupViews();
                    }
                } else {
                    confirmShare(ShareType.Business, "Business");
                }
                layoutShare.setVisibility(View.GONE);
            }
        });

        textViewSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageNumber < 0) {
                    if (profileMain.socialProfile() != null) {
                        setSocialViews(profileMain.socialProfile());
                        startProfileType = "Social";
                        textViewStatus.setText(startProfileType);
                        textViewViewingType.setText("Viewing " + startProfileType);
                        setupViews();
                    }
                } else {
                    confirmShare(ShareType.Social, "Social");
                }
                layoutShare.setVisibility(View.GONE);
            }
        });

        // Asks for confirmation before sending the SMS invite.
        textViewInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSms();
            }
        });
    }

    /**
     * Builds a custom confirmation dialog in code: a bold title, a line naming the contact's first
     * name, an OK button and a Cancel button. The dialog is kept in the shared alert field so the
     * buttons can dismiss it; confirmSms uses the same field, so it always holds the dialog built
     * last.
     */
    private void confirmShare(ShareType shareType, String shareTypeStr) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        linearLayoutParams.setMargins(0, 0, 0, 0);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackground(getResources().getDrawable(R.drawable.round));

        TextView tv1 = new TextView(getActivity());
        tv1.setText(getString(R.string.profile_edit_dialog_business_off_title1));
        tv1.setPadding(10, 10, 10, 10);
        tv1.setGravity(Gravity.CENTER);
        tv1.setTextColor(0xff000000);
        tv1.setTypeface(null, Typeface.BOLD);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        {
            LinearLayout.LayoutParams tv1l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv1l.setMargins(0, 20, 0, 10);
            tv1.setLayoutParams(tv1l);
        }

        TextView tv2 = new TextView(getActivity());
        tv2.setText(getString(R.string.contact_list_dialog_share_title2) + " " + profile.firstname + ".");
        tv2.setPadding(10, 10, 10, 10);
        tv2.setGravity(Gravity.CENTER);
        tv2.setTextColor(0xff888888);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        linearLayout.addView(tv1);
        linearLayout.addView(tv2);

        TextView tv3 = new TextView(getActivity());
        tv3.setText(getString(R.string.contact_list_dialog_share_ok));
        tv3.setPadding(20, 30, 20, 30);
        {
            LinearLayout.LayoutParams tv3Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv3Lp.setMargins(20, 10, 20, 10);
            tv3.setLayoutParams(tv3Lp);
        }
        tv3.setGravity(Gravity.CENTER);
        tv3.setTextColor(0xffffffff);
        tv3.setBackgroundColor(0xff888888);
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // OK stores the new level on the contact, persists the whole profile that contains it,
        // records and sends the share, and updates the label, in that order, so the saved profile
        // already holds the new level when setShare runs.
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                profile.sharedForContact = shareTypeStr;
                BaseActivity.preferences.setMyProfile(profileMain);
                setShare(getActivity(), profile, shareType);

                textViewStatus.setText(profile.sharedForContact);

                alert.dismiss();
            }
        });
        // Generated ids give the code-built buttons unique view ids inside the dialog.
        tv3.setId(ViewCompat.generateViewId());
        linearLayout.addView(tv3);

        TextView tv4 = new TextView(getActivity());
        tv4.setText(getString(R.string.contact_list_dialog_cancel));
        tv4.setPadding(20, 30, 20, 30);

        {
            LinearLayout.LayoutParams tv4Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv4Lp.setMargins(20, 10, 20, 10);
            tv4.setLayoutParams(tv4Lp);
        }
        tv4.setGravity(Gravity.CENTER);
        tv4.setTextColor(0xffffffff);
        tv4.setBackgroundColor(Color.parseColor("#ffF68C1F"));
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
        tv4.setId(ViewCompat.generateViewId());
        linearLayout.addView(tv4);

        builder1.setView(linearLayout);
        alert = builder1.create();
        // A transparent window background lets the rounded drawable on the layout show as the
        // dialog's shape.
        alert.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.parseColor("#00000000")));
        // The dialog can only be closed with its two buttons, not with Back or an outside tap.
        alert.setCancelable(false);
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the chosen share type under the contact id, which setupViews reads back for the
     * label, then asks ContactManager to send data using the contact's public key and id. The
     * completion and error callbacks do nothing, so a failed send leaves no sign on screen.
     */
    private void setShare(Context context, ContactModel profile, ShareType shareType) {
        BaseActivity.preferences.setShareType(profile.id, shareType.name());
        ContactManager contactManager = new ContactManager();
        contactManager.sendData(context, profile.publicKey, profile.id, new ContactManager.ContactManagerListener() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(String error) {


            }
        });
    }

    /**
     * Builds the invite confirmation dialog with the same layout as confirmShare, with a preview
     * of the invite text that uses the user's first name.
     */
    private void confirmSms() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        linearLayoutParams.setMargins(0, 0, 0, 0);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackground(getResources().getDrawable(R.drawable.round));

        TextView tv1 = new TextView(getActivity());
        tv1.setText("Invite text to be sent");
        tv1.setPadding(10, 10, 10, 10);
        tv1.setGravity(Gravity.CENTER);
        tv1.setTextColor(0xff000000);
        tv1.setTypeface(null, Typeface.BOLD);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        {
            LinearLayout.LayoutParams tv1l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv1l.setMargins(0, 20, 0, 10);
            tv1.setLayoutParams(tv1l);
        }

        TextView tv2 = new TextView(getActivity());
        tv2.setText(profileMain.firstname + " just sent you the gift of Main.\nTake back control of your identity.\n");
        tv2.setPadding(10, 10, 10, 10);
        tv2.setGravity(Gravity.CENTER);
        tv2.setTextColor(0xff888888);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        linearLayout.addView(tv1);
        linearLayout.addView(tv2);

        TextView tv3 = new TextView(getActivity());
        tv3.setText("Send");
        tv3.setPadding(20, 30, 20, 30);
        {
            LinearLayout.LayoutParams tv3Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv3Lp.setMargins(20, 10, 20, 10);
            tv3.setLayoutParams(tv3Lp);
        }
        tv3.setGravity(Gravity.CENTER);
        tv3.setTextColor(0xffffffff);
        tv3.setBackgroundColor(Color.parseColor("#ffF68C1F"));
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Send starts the invite request, runs the permission check for the invite code, and
        // closes the dialog.
        tv3.setOnClickListener(v -> {
            sendSMS();
            checkPermission(PERMISSION_REQUEST_CODE_INVITE);

            alert.dismiss();
        });
        tv3.setId(ViewCompat.generateViewId());
        linearLayout.addView(tv3);

        TextView tv4 = new TextView(getActivity());
        tv4.setText(getString(R.string.contact_list_dialog_cancel));
        tv4.setPadding(20, 30, 20, 30);

        {
            LinearLayout.LayoutParams tv4Lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv4Lp.setMargins(20, 10, 20, 10);
            tv4.setLayoutParams(tv4Lp);
        }
        tv4.setGravity(Gravity.CENTER);
        tv4.setTextColor(0xffffffff);
        tv4.setBackgroundColor(0xff888888);
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
        tv4.setId(ViewCompat.generateViewId());
        linearLayout.addView(tv4);

        builder1.setView(linearLayout);
        alert = builder1.create();
        alert.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.parseColor("#00000000")));
        alert.setCancelable(false);
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends one invite SMS through the backend instead of the device. Nothing is sent when the
     * card has no mobile number.
     */
    private void sendSMS() {
        SendManySmsQueryRequest sendManySmsQueryRequest = new SendManySmsQueryRequest();
        String shareLink = Preferences.getInstance(getActivity()).getShareLink();
        if (PhoneMobile == null) {
            return;
        }
        // Removes dashes and spaces from the number and JSON-quotes it; for example, "555-12 34"
        // becomes [{Phone:"5551234", Url:"<share link>"}] with the stored share link inserted
        // as-is.
        sendManySmsQueryRequest.Body = "[{Phone:" + JSONObject.quote(PhoneMobile.replace("-", "").replace(" ", "")) + ", Url:\"" + shareLink + "\"}]";

        // On success the button turns into Invited. On failure only the first invalid entry's
        // message is shown, as a red banner.
        new SendManySmsQueryTask(getActivity(), sendManySmsQueryRequest).On(new ISendManySmsQueryListener() {
            @Override
            public void Success(SendManySmsQueryResponse[] result) {
                showInvited();
            }

            @Override
            public void Error(JsonModelStateData[] errors) {
                for (int i = 0; i < errors.length; i++) {
                    if (!errors[i].isValid) {
                        showNotification(errors[i].errorMessage, Color.RED);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Places the call directly with ACTION_CALL, so it must only be reached after CALL_PHONE has
     * been granted or in test mode.
     */
    private void callMobile() {

        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PhoneMobile)));
    }

    /**
     * Recomputes metrics (the size may have changed while paused) and rebuilds the whole card on
     * every resume, so changes to the stored profile or the share type made elsewhere appear here.
     */
    @Override
    public void onResume() {

        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        super.onResume();

        // When the font size has been changed, onCreate runs again to re-read the launch arguments
        // before the rebuild.
        if (LoginActivity.flagNewFontSize)
            onCreate(null);

        setupViews();

    }

    /**
     * Either runs the action at once or asks for the permission it needs. When a request is made,
     * the method returns, and onRequestPermissionsResult continues the flow if the user grants it.
     * Mobile and landline need CALL_PHONE; SMS and invite need SEND_SMS.
     */
    private void checkPermission(int requestCode) {
        // In test mode, permission checks are skipped and the action runs directly.
        if (!isTestMode(getActivity())) {
            if (requestCode == PERMISSION_REQUEST_CODE_MOBILE && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, requestCode);
                return;
            }

            if (requestCode == PERMISSION_REQUEST_CODE_LANLINE && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, requestCode);
                return;
            }

            if (requestCode == PERMISSION_REQUEST_CODE_SMS && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.SEND_SMS}, requestCode);
                return;
            }
            if (requestCode == PERMISSION_REQUEST_CODE_INVITE && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.SEND_SMS}, requestCode);
                return;
            }
        }
        startIntent(requestCode);
    }

    /**
     * Reports test mode when the named test class can be loaded by the app's class loader; any
     * failure to load it, including ClassNotFoundException, means normal mode.
     */
    public static boolean isTestMode(Activity activity) {
        boolean test = false;

        try {
            activity.getApplication().getClassLoader()
                    .loadClass("co.ixdatix.android.LoginActivityTest");
            test = true;
        } catch (Exception e) {
            // not in test mode
        }

        return test;
    }

    /**
     * Runs the action for a request code once its permission is in place. Mobile and landline call
     * PhoneMobile or PhoneHome, and SMS opens a composer. Codes other than these three start
     * nothing.
     */
    private void startIntent(int requestCode) {
        if (requestCode == PERMISSION_REQUEST_CODE_MOBILE) {
            callMobile();
            Preferences.trackEvent(getActivity(), "Profile interaction", "call", "mobile", 0, false);
        } else if (requestCode == PERMISSION_REQUEST_CODE_LANLINE) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PhoneHome)));
            Preferences.trackEvent(getActivity(), "Profile interaction", "call", "landline", 0, false);
        } else if (requestCode == PERMISSION_REQUEST_CODE_SMS) {
            Preferences.trackEvent(getActivity(), "Profile interaction", "send", "message", 0, false);

            Intent myIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", PhoneMobile, null));
            startActivity(myIntent);
        }
    }

    /**
     * Checks the permission state again instead of reading grantResults, and continues into
     * startIntent only when the permission for that request code is now granted; a denial ends the
     * flow silently.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE_MOBILE && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startIntent(requestCode);
        } else if (requestCode == PERMISSION_REQUEST_CODE_LANLINE && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startIntent(requestCode);
        } else if (requestCode == PERMISSION_REQUEST_CODE_SMS && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            startIntent(requestCode);
        } else if (requestCode == PERMISSION_REQUEST_CODE_INVITE && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            startIntent(requestCode);
        }
    }

    /**
     * Resets the contact fields, texts and visibilities to the empty state that the fill methods
     * build on. Phone, SMS, email and landline buttons start hidden, and the address and pin start
     * invisible so they still take up space.
     */
    private void clearViews() {
        PhoneMobile = null;
        PhoneHome = null;
        Email = null;
        First = null;
        Last = null;
        MainUserId = null;
        textViewName.setText(null);
        textViewMainId.setText(null);
        textViewProf.setText(null);
        textViewAddress.setText(null);
        textViewStatus.setText(null);

        imageButtonTelephon.setVisibility(View.GONE);
        textViewAddress.setVisibility(View.INVISIBLE);
        textViewProf.setVisibility(View.GONE);
        imageButtonLocation.setVisibility(View.INVISIBLE);
        layoutShare.setVisibility(View.GONE);
        imageButtonMobile.setVisibility(View.GONE);
        imageButtonSMS.setVisibility(View.GONE);
        imageButtonEMail.setVisibility(View.GONE);

        // Drops the previous person's photo and overlay so it cannot show while the new avatar
        // loads.
        imageViewPhoto.setImageBitmap(null);
        imageViewPhotoAlpha.setVisibility(View.GONE);
        imageViewPhoto.invalidate();
    }

    /**
     * Fills the card from a basic profile: the network row is hidden, and only the first email and
     * the first phone are used. That phone is treated as mobile, so it drives the call and SMS
     * actions.
     */
    private void setBasicViews(BasicProfile basicProfile) {

        layoutNetworksContainer.setVisibility(View.GONE);

        if (basicProfile.emails != null && basicProfile.emails.size() > 0) {
            Email = basicProfile.emails.get(0).email;
            imageButtonEMail.setVisibility(View.VISIBLE);
        }
        if (basicProfile.phones != null && basicProfile.phones.size() > 0) {
            PhoneMobile = basicProfile.phones.get(0).phone;

            if (PhoneMobile != null && PhoneMobile.length() > 0)
                imageButtonMobile.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the card from either a SocialProfile or, for any other object, a BusinessProfile cast.
     * Both give the first address, first email, phones and networks; only the social profile gives
     * a website. It then lays out the grid of network icons.
     */
    private void setSocialViews(Object profile) {
        AddressModel selectedAddress = null;
        // This local Email shadows the field and is copied into this.Email only when an address
        // was found, so the field keeps its cleared null otherwise.
        String Email = null;
        ArrayList<PhoneModel> phones = null;
        ArrayList<SocialNetworkModel> networks = null;
        String url = null;

        if (profile instanceof SocialProfile) {
            if (((SocialProfile) profile).addresses != null && ((SocialProfile) profile).addresses.size() > 0) {
                selectedAddress = ((SocialProfile) profile).addresses.get(0);
            }
            if (((SocialProfile) profile).emails != null && ((SocialProfile) profile).emails.size() > 0) {
                Email = ((SocialProfile) profile).emails.get(0).email;
            }
            phones = ((SocialProfile) profile).phones;
            if (((SocialProfile) profile).website != null && ((SocialProfile) profile).website.length() > 0)
                url = ((SocialProfile) profile).website;

            networks = ((SocialProfile) profile).networks;
        } else {
            if (((BusinessProfile) profile).addresses != null && ((BusinessProfile) profile).addresses.size() > 0) {
                selectedAddress = ((BusinessProfile) profile).addresses.get(0);
            }
            if (((BusinessProfile) profile).emails != null && ((BusinessProfile) profile).emails.size() > 0) {
                Email = ((BusinessProfile) profile).emails.get(0).email;
            }
            phones = ((BusinessProfile) profile).phones;
            networks = ((BusinessProfile) profile).networks;
        }

        // Builds the address text piece by piece, skipping empty parts and the literal "null".
        // With street1 "10 Elm Rd", no street2, city "Town", state "ST", country "CC" and zip
        // "123", it becomes " 10 Elm Rd\nTown, ST, CC  123" and, after the clean-up below, "10 Elm
        // Rd\nTown, ST, CC 123".
        String address = "";
        if (selectedAddress != null) {

            if (selectedAddress.street1 != null && selectedAddress.street1.length() > 0 && !selectedAddress.street1.equalsIgnoreCase("null")) {
                if (selectedAddress.street2 != null && selectedAddress.street2.length() > 0 && !selectedAddress.street2.equalsIgnoreCase("null")) {
                    address += " " + selectedAddress.street1 + ",";
                    address += " " + selectedAddress.street2 + "\n";
                } else
                    address += " " + selectedAddress.street1 + "\n";
            }

            if (selectedAddress.city != null && selectedAddress.city.length() > 0 && !selectedAddress.city.equalsIgnoreCase("null"))
                address += selectedAddress.city + ",";
            if (selectedAddress.state != null && selectedAddress.state.length() > 0 && !selectedAddress.state.equalsIgnoreCase("null"))
                address += " " + selectedAddress.state + ",";
            if (selectedAddress.country != null && selectedAddress.country.length() > 0 && !selectedAddress.country.equalsIgnoreCase("null"))
                address += " " + selectedAddress.country;
            if (selectedAddress.zip != null && selectedAddress.zip.length() > 0 && !selectedAddress.zip.equalsIgnoreCase("null"))
                address += "  " + selectedAddress.zip;

            if (address.length() > 0) {
                textViewAddress.setVisibility(View.VISIBLE);
                // Two passes collapse doubled spaces left by the pieces above, such as the two
                // before the zip, and trim removes the leading space.
                address = address.replace("  ", " ").replace("  ", " ");
                address = address.trim();
                textViewAddress.setText(address);
                imageButtonLocation.setVisibility(View.INVISIBLE);
                // Three trailing spaces are added and the pin image is spanned over them, so the
                // icon sits after the address text.
                SpannableString ss = new SpannableString(textViewAddress.getText().toString() + "   ");
                Drawable d = getResources().getDrawable(R.mipmap.icon_pin_rev2);
                // The drawable bounds start 15 px right, which leaves a gap between the text and
                // the pin.
                d.setBounds(15, 0, 15 + d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                ss.setSpan(span, ss.length() - 3, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textViewAddress.setText(ss);
            }
        }

        if (Email != null) {
            imageButtonEMail.setVisibility(View.VISIBLE);
            this.Email = Email;
        }

        // Each phone whose type contains MOBILE in any case becomes PhoneMobile and every other
        // type becomes PhoneHome. A later entry of the same kind overwrites an earlier one, and a
        // button appears only for a number longer than one character.
        if (phones != null && phones.size() > 0) {
            for (int i = 0; i < phones.size(); i++) {
                PhoneModel phoneModel = phones.get(i);

                if (phoneModel.type.toUpperCase().contains("MOBILE")) {
                    PhoneMobile = phoneModel.phone;

                    if (PhoneMobile != null && PhoneMobile.length() > 1)
                        imageButtonMobile.setVisibility(View.VISIBLE);
                } else {
                    PhoneHome = phoneModel.phone;

                    if (PhoneHome != null && PhoneHome.length() > 1)
                        imageButtonTelephon.setVisibility(View.VISIBLE);
                }
            }
        }

        // Profession line for business profiles: jobtitle, then ", " and jobposition, with "null"
        // text skipped. It is shown only when longer than three characters, so "CTO" alone stays
        // hidden and "CTO, Sales" is shown.
        String profString = "";
        if (profile instanceof BusinessProfile) {
            if (((BusinessProfile) profile).jobtitle != null && !((BusinessProfile) profile).jobtitle.equalsIgnoreCase("null"))
                profString += ((BusinessProfile) profile).jobtitle;
            if (((BusinessProfile) profile).jobposition != null && !((BusinessProfile) profile).jobposition.equalsIgnoreCase("null")) {
                if (profString.length() > 0)
                    profString += ", " + ((BusinessProfile) profile).jobposition;
                else
                    profString = ((BusinessProfile) profile).jobposition;
            }

            if (profString.length() > 3) {
                textViewProf.setVisibility(View.VISIBLE);
                textViewProf.setText(profString);
            }
        }
        // Icon sizes scale with density. On a screen 1080 px wide at density 3, padding is 24, the
        // height is 132 and the width is (1080 - 174) / 6 = 151, so six icons fill a row beside 58
        // dp of space.
        int padding = (int) (8 * metrics.density);
        // The rows are emptied first, because this method runs on every rebuild and would
        // otherwise add the icons again.
        layoutNetworks1.removeAllViews();
        layoutNetworks2.removeAllViews();
        layoutNetworks3.removeAllViews();

        layoutNetworksContainer.setVisibility(View.VISIBLE);

        int height = (int) (44 * metrics.density);
        int width = (int) (((metrics.widthPixels - 58 * metrics.density) / 6));

        ArrayList<ImageView> networkViews = new ArrayList<>();
        ArrayList<ImageView> networkViews1 = new ArrayList<>();

        // One icon per name in Preferences.networkNames1, in that order. A network the person has
        // gets a coloured, clickable icon; any other gets an inactive icon with no listener.
        for (String network :
                Preferences.networkNames1) {

            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            imageView.setLayoutParams(lp);
            imageView.setPadding(0, padding, 0, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            boolean notFound = true;
            // The website entry uses the website field instead of the networks list, so it is
            // active only for social profiles that have a website.
            if (network.equalsIgnoreCase("website")) {
                if (url != null) {
                    notFound = false;
                    // The tag carries the network name and its URL, so one click handler can pass
                    // both to startSocial.
                    imageView.setTag(new String[]{network, url});
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String[] net = (String[]) v.getTag();
                            startSocial(net[0], net[1]);
                        }
                    });
                    UIUtils.setNetworkImage2(imageView, network, true, false);
                    networkViews.add(imageView);
                }
            } else {
                // Only the first matching network with a non-empty URL is used; the break stops at
                // it.
                if (networks != null)
                    for (SocialNetworkModel mNetwork : networks) {
                        if (mNetwork.network.equalsIgnoreCase(network) && mNetwork.url != null && mNetwork.url.length() > 0) {
                            notFound = false;
                            imageView.setTag(new String[]{network, mNetwork.url});
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String[] net = (String[]) v.getTag();
                                    startSocial(net[0], net[1]);
                                }
                            });
                            UIUtils.setNetworkImage2(imageView, network, true, false);

                            networkViews.add(imageView);

                            break;
                        }
                    }
            }

            if (notFound) {

                UIUtils.setNetworkImage2(imageView, network, false, false);
                networkViews1.add(imageView);
            }
        }

        // Active icons are placed first, then the inactive ones, continuing the same counter.
        // Positions 0 to 5 go in row one, 6 to 11 in row two and the rest in row three; with 8
        // active icons, the first inactive icon is at position 8 in row two.
        int i = 0;
        for (ImageView imageView : networkViews) {
            imageView.setId(ViewCompat.generateViewId());
            if (i < 6)
                layoutNetworks1.addView(imageView);
            else if (i < 12)
                layoutNetworks2.addView(imageView);
            else
                layoutNetworks3.addView(imageView);

            i++;
        }
        for (ImageView imageView : networkViews1) {
            imageView.setId(ViewCompat.generateViewId());
            if (i < 6)
                layoutNetworks1.addView(imageView);
            else if (i < 12)
                layoutNetworks2.addView(imageView);
            else
                layoutNetworks3.addView(imageView);

            i++;
        }

        layoutNetworks1.invalidate();
        layoutNetworks2.invalidate();
        layoutNetworks3.invalidate();

        // Rows two and three start folded, with the open button shown, whatever their content.
        layoutNetworks2.setVisibility(View.GONE);
        layoutNetworks3.setVisibility(View.GONE);

        img_close.setVisibility(View.GONE);
        img_open.setVisibility(View.VISIBLE);
    }


    /**
     * Opens a map app with a geo search for the trimmed address; "10 Elm Rd" becomes
     * geo:0,0?q=10%20Elm%20Rd. A failure to start, such as no map app, is only logged.
     */
    private void findLocation(String address) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(String.format("geo:0,0?q=%s", Uri.encode(address.trim())));
        intent.setData(uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses whose avatar to show and which of their profile types, then loads it at a square
     * size equal to the longer screen side. On a contact's card the type is the first one present
     * in the order basic, social, business. On the own profile it is the text of textViewStatus,
     * so that label must be set first.
     */
    private void showPhoto() {
        int max = Math.max(metrics.heightPixels, metrics.widthPixels);
        String userId = "";
        String shareType = "";
        if (pageNumber >= 0) {
            userId = profileMain.contacts.get(pageNumber).id;
            if (profile.basicProfile() != null)
                shareType = "Basic";
            else if (profile.socialProfile() != null)
                shareType = "Social";
            else
                shareType = "Business";
        } else if (pageNumber < 0) {
            userId = profileMain.id;
            shareType = textViewStatus.getText().toString();
        }

        // An empty user id shows the shared placeholder bitmap instead of loading anything.
        if (userId.length() > 0) {

            // A contact without a main_name gets the stock background image instead of a download.
            if (pageNumber < 0 || profileMain.contacts.get(pageNumber).main_name != null) {
                String avatar = null;
                ContactModel profile1;

                if (pageNumber < 0)
                    profile1 = profileMain;
                else
                    profile1 = profileMain.contacts.get(pageNumber);

                // The avatar image id comes from the profile that matches the chosen type; a type
                // containing WEB uses the web profile. When nothing matches, avatar stays null and
                // is sent as ImgId unchanged.
                if (profile1.basicProfile() != null && shareType.equalsIgnoreCase("Basic"))
                    avatar = profile1.basicProfile().avatar;
                else if (profile1.socialProfile() != null && shareType.equalsIgnoreCase("Social"))
                    avatar = profile1.socialProfile().avatar;
                else if (profile1.businessProfile() != null && shareType.equalsIgnoreCase("Business"))
                    avatar = profile1.businessProfile().avatar;
                else if (profile1.webProfile() != null && shareType.toUpperCase().contains("WEB"))
                    avatar = profile1.webProfile().avatar;

                // The size goes as text for both width and height; on a 1080 x 2340 screen both
                // are "2340".
                imageDownload(imageViewPhoto, "" + max, "" + max, profile1.id, shareType, false, avatar);
            } else
                imageViewPhoto.setImageResource(R.mipmap.bg);
        } else {
            imageViewPhoto.setImageBitmap(ContactListActivity2.tempBitmap);
            imageViewPhoto.invalidate();
        }

    }

    /**
     * Shows the overlay and the placeholder first, then tries the avatar cached in Preferences for
     * this user, type and size, and returns early on a hit. Otherwise it requests the image from
     * the server and sets it when a non-null bitmap comes back. The only caller passes false for
     * isBusinessShare, so the cache is always tried first.
     */
    private void imageDownload(ImageView bmImage, String width, String height, String userId, String shareType, boolean isBusinessShare, String imgId) {

        imageViewPhotoAlpha.setVisibility(View.VISIBLE);
        bmImage.setImageBitmap(ContactListActivity2.tempBitmap);
        bmImage.invalidate();

        if (!isBusinessShare) {
            Bitmap bmp = Preferences.getInstance(getActivity().getApplicationContext()).getAvatar(userId, shareType, width, height);

            if (bmp != null) {
                bmImage.setImageBitmap(bmp);
                bmImage.invalidate();

                return;
            }
        }

        GetUserAvatarQueryRequest request = new GetUserAvatarQueryRequest();
        request.Height = height;
        request.Type = shareType;
        request.UserId = userId;
        request.Width = width;
        request.ImgId = imgId;

        new GetUserAvatarQueryTask(getActivity(), request).On(isBusinessShare, false, true, new IGetUserAvatarQueryListener() {
            @Override
            public void Success(Bitmap bitmap) {
                if (bitmap != null) {
                    bmImage.setImageBitmap(bitmap);
                    bmImage.invalidate();
                }
            }
        });
    }

    /**
     * Resets the feed badge and stops any running pulse, then asks the server for counts. When
     * there are new requests or activities, the badge is shown and pulses with the tween
     * animation.
     */
    private void getActivityCount() {
        imageViewNotification.setImageResource(R.mipmap.orange_circle);

        imageViewNotification.clearAnimation();

        //New Activity
        new GetMyFeedCountQueryTask(getActivity()).On(new IGetMyFeedCountQueryListener() {
            @Override
            public void Success(GetMyFeedCountQueryResponse response) {
                if (response.RequestCount > 0 || response.ActivityCount > 0) {

                    imageViewNotification.setVisibility(View.VISIBLE);

                    Animation myFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.tween);
                    imageViewNotification.startAnimation(myFadeInAnimation);
                }
            }

            @Override
            public void Error(JsonModelStateData[] error) {
                for (int i = 0; i < error.length; i++) {
                    if (!error[i].isValid)
                        break;
                }
            }
        });
    }

    /**
     * Puts the invite button into its greyed Invited state and records the contact id in the
     * contact list's invited set, which later rebuilds read through isInvited. It then slides in
     * the Invited badge and refreshes the contact list.
     */
    private void showInvited() {
        textViewInvite.setEnabled(false);
        textViewInvite.setBackgroundColor(Color.parseColor("#ff999999"));
        textViewInvite.setTextColor(0xff000000);
        textViewInvite.setText(getString(R.string.profile_invited));

        ContactListActivity2.setInvited(new ArrayList<>(Arrays.asList(profile.id)));

        // The badge starts 30 px above its place. Over 300 ms the top margin moves from -30 to 0
        // and the bottom margin from 30 to 0, so it slides down into position.
        final View textViewInvited = view.findViewById(R.id.textViewInvited);
        textViewInvited.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textViewInvited.getLayoutParams();
        layoutParams.topMargin = -30;
        layoutParams.bottomMargin = 30;
        textViewInvited.setLayoutParams(layoutParams);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textViewInvited.getLayoutParams();
                layoutParams.topMargin = (int) (-30 + 30 * interpolatedTime);
                layoutParams.bottomMargin = (int) (30 - 30 * interpolatedTime);
                textViewInvited.setLayoutParams(layoutParams);
            }
        };
        a.setDuration(300);
        textViewInvited.startAnimation(a);

        // A worker thread waits 3000 ms and then posts hideInvited to h, so the badge is hidden on
        // the view thread.
        Runnable r1 = new Runnable() {
            @Override
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(3000);
                    h.post(hideInvited);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        Thread myThread1 = new Thread(r1);
        myThread1.start();
        try {
            // Failures while refreshing the contact list are only logged, so the invite result
            // still shows here.
            ContactListActivity2.getInstance().showContactsContent();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Posted by showInvited to hide the badge after its delay.
     */
    Runnable hideInvited = new Runnable() {
        @Override
        public void run() {
            view.findViewById(R.id.textViewInvited).setVisibility(View.GONE);
        }
    };

    /**
     * Opens a person's network link. It builds a primary intent, often an app-specific URI, and an
     * alternate web or store intent; when starting the primary throws, the alternate is tried.
     * data may be a full URL or just a handle, and URLUtil.isValidUrl decides which. A successful
     * start is recorded with the URI used.
     */
    private void startSocial(String network, String data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Intent alternateIntent = new Intent(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(data));

        if (network.equalsIgnoreCase("twitter")) {

            if (!URLUtil.isValidUrl(data))
                intent.setData(Uri.parse("http://twitter.com/" + data));
            else
                intent.setData(Uri.parse(data));
        } else if (network.equalsIgnoreCase("website")) {
            if (!URLUtil.isValidUrl(data)) {
                alternateIntent.setData(Uri.parse("http://" + data));
            } else {
                alternateIntent.setData(Uri.parse(data));
            }
        } else if (network.equalsIgnoreCase("facebook")) {
            String FACEBOOK_URL = "https://www.facebook.com/app_scoped_user_id/" + data;
            if (data.toLowerCase().contains("facebook.com/")) {
                String[] split = data.split("/");
                data = split[split.length - 1];
                FACEBOOK_URL = "https://www.facebook.com/app_scoped_user_id/" + data;
            }
            if (!URLUtil.isValidUrl(data))
                data = FACEBOOK_URL;

            intent.setData(Uri.parse("fb://facewebmodal/f?href=" + data));
            alternateIntent.setData(Uri.parse(data));
        } else if (network.equalsIgnoreCase("messenger")) {

            String messUri = "https://m.me/" + data;

            if (URLUtil.isValidUrl(data))
                messUri = data;

            intent.setData(Uri.parse(messUri));
            alternateIntent.setData(Uri.parse(messUri));

        } else if (network.equalsIgnoreCase("tiktok")) {
            if (URLUtil.isValidUrl(data)) {
                intent.setData(Uri.parse(data));
            } else if (data.contains("@")) {
                intent.setData(Uri.parse("https://www.tiktok.com/" + data));
            } else {
                intent.setData(Uri.parse("https://www.tiktok.com/@" + data));
            }
        } else if (network.equalsIgnoreCase("linkedin")) {
            if (URLUtil.isValidUrl(data)) {
                intent.setData(Uri.parse(data));
            } else if (URLUtil.isValidUrl("https://" + data) && data.toLowerCase().contains("linkedin.com")) {
                intent.setData(Uri.parse("https://" + data));
            } else {
                intent.setData(Uri.parse("linkedin://profile/" + data));
                alternateIntent.setData(Uri.parse("https://www.linkedin.com/in/" + data));
            }
        } else if (network.equalsIgnoreCase("skype")) {
            intent.setData(Uri.parse("skype:" + data));
            alternateIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.skype.raider"));
        } else if (network.equalsIgnoreCase("snapchat")) {
            intent.setData(Uri.parse("com.snapchat.android:" + data));
            if (URLUtil.isValidUrl(data)) {
                alternateIntent.setData(Uri.parse(data));
            } else {
                alternateIntent.setData(Uri.parse("https://www.snapchat.com/add/" + data));
            }
        } else if (network.equalsIgnoreCase("soundcloud")) {
            if (URLUtil.isValidUrl(data)) {
                intent.setData(Uri.parse(data));
            } else {
                intent.setData(Uri.parse("http://soundcloud.com/" + data));
            }
        } else if (network.equalsIgnoreCase("tumblr")) {
            intent.setData(Uri.parse("com.tumblr/x-callback-url/blog?blogName=" + data));
            alternateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.tumblr"));
        } else if (network.equalsIgnoreCase("instagram")) {
            intent.setData(Uri.parse("http://instagram.com/_u/" + data));
            intent.setPackage("com.instagram.android");
            if (URLUtil.isValidUrl(data)) {
                alternateIntent.setData(Uri.parse(data));
            } else {
                alternateIntent.setData(Uri.parse("http://instagram.com/" + data));
            }
        } else if (network.equalsIgnoreCase("whatsapp")) {
            Uri uri = Uri.parse("smsto:" + data);
            intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.setPackage("com.whatsapp");
            alternateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"));
        } else if (network.equalsIgnoreCase("pinterest")) {
            intent.setData(Uri.parse("pinterest://www.pinterest.com/" + data));
            if (URLUtil.isValidUrl(data)) {
                alternateIntent.setData(Uri.parse(data));
            } else {
                alternateIntent.setData(Uri.parse("https://www.pinterest.com/" + data));
            }
        } else if (network.equalsIgnoreCase("website") || network.equalsIgnoreCase("custom")) {

            intent.setData(Uri.parse(data));
            alternateIntent.setData(Uri.parse(data));

        } else if (network.equalsIgnoreCase("flickr")) {
            if (URLUtil.isValidUrl(data)) {
                alternateIntent.setData(Uri.parse(data));
            } else {
                alternateIntent.setData(Uri.parse("https://www.flickr.com/photos/" + data));
            }
        } else if (network.equalsIgnoreCase("youtube")) {

            Intent intent1 = null;
            try {
                if (URLUtil.isValidUrl(data))
                    intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                else
                    intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/user/" + data));

                startActivity(Intent.createChooser(intent1, ""));

                Preferences.trackEvent(getActivity(), "Profile interaction", "tap social network " + network, data, 0, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        // The event is recorded only after startActivity returns, so a failed start is recorded
        // only through the alternate path.
        try {
            if (network.equalsIgnoreCase("whatsapp")) {
                startActivity(Intent.createChooser(intent, ""));
            } else {
                startActivity(intent);
            }
            Preferences.trackEvent(getActivity(), "Profile interaction", "tap social network " + network, intent.getData().toString(), 0, false);

        } catch (Exception e) {
            try {
                startActivity(alternateIntent);
                Preferences.trackEvent(getActivity(), "Profile interaction", "tap social network " + network, alternateIntent.getData().toString(), 0, false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Asks Branch for a short link tagged with the channel. On success the share itself is posted
     * to h as a runnable; on error nothing happens and nothing is shown.
     */
    private void preShare(String channel) {
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("item/12345")
                .setTitle("m.a.i.n")
                .setContentDescription("One name, every way to connect. The world\u2019s first no-touch business card.")
                .setContentImageUrl(ContactListActivity2.shareImageUrl)
                .addContentMetadata("property1", "blue");


        LinkProperties lp = new LinkProperties()
                .setChannel(channel)
                .setFeature("sharing")
                .addControlParameter("$desktop_url", "https://share-link.example/social-share")
                .addControlParameter("$android_url", "https://share-link.example/social-share");

        buo.generateShortUrl(getActivity(), lp,
                new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        if (error == null) {
                            Log.i("MyApp", "got my Branch link to share: " + url);

                            Runnable r = createShareRunnable(url, channel);
                            h.post(r);
                        }
                    }
                });
    }

    /**
     * Returns the share action for a link. For twitter it opens a tweet composer with the text,
     * link and shared image. For instagram it prepares a background image and a sticker image,
     * exposes both through the app's FileProvider, and fires Instagram's story intent, falling
     * back to the store page when nothing can handle it. Any exception is only logged.
     */
    private Runnable createShareRunnable(String url, String channel) {
        return new Runnable() {
            @Override
            public void run() {
                if (channel.equalsIgnoreCase("twitter")) {
                    Preferences.trackEvent(getActivity(), "Profile", "Share", "twitter", 0, true);
                    try {
                        new TweetComposer.Builder(getActivity())
                                .text("One name, every way to connect. The world\u2019s first no-touch business card.")
                                .url(new URL(url))
                                .image(Uri.parse(ContactListActivity2.shareImageUrl))
                                .show();
                    } catch (MalformedURLException e) {

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (channel.equalsIgnoreCase("instagram")) {
                    Preferences.trackEvent(getActivity(), "Profile", "Share", "instagram", 0, true);
                    try {
                        int max = Math.max(metrics.heightPixels, metrics.widthPixels);
                        String userId = "";
                        String shareType = "";
                        // Unlike showPhoto, a contact's type here is the first one present in the
                        // order social, basic, business; the own profile uses the status label.
                        if (pageNumber >= 0) {
                            userId = profileMain.contacts.get(pageNumber).id;
                            if (profile.socialProfile() != null)
                                shareType = "Social";
                            else if (profile.basicProfile() != null)
                                shareType = "Basic";
                            else
                                shareType = "Business";
                        } else if (pageNumber < 0) {
                            userId = profileMain.id;
                            shareType = textViewStatus.getText().toString();
                        }

                        // Rebuilds the cached avatar file name from the size, user id and type;
                        // for example, size 2340, id "u1" and type Social give
                        // 2340u1Social2340.ppp in the media folder.
                        String fileName = max + userId + shareType + max;
                        File file = new File(Preferences.getInstance(getActivity()).mediaStorageDir.getAbsolutePath() + File.separator + fileName + ".ppp");
                        // Without a cached avatar, the shared placeholder bitmap is written as a
                        // JPEG to a fixed temp file and used as the background. When that bitmap
                        // is null, no file is written.
                        if (!file.exists()) {
                            file = new File(Preferences.getInstance(getActivity().getApplicationContext()).mediaStorageDir.getAbsolutePath() + File.separator + "tempScreen" + ".jjj");

                            if (ContactListActivity2.tempBitmap != null) {
                                OutputStream os;
                                os = new FileOutputStream(file.getAbsolutePath());
                                ContactListActivity2.tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100 , os);
                                os.close();
                            }
                        }

                        // The authority is the app package plus ".provider", which must match a
                        // FileProvider declared for the app or getUriForFile throws and the share
                        // is abandoned.
                        Uri backgroundAssetUri = FileProvider.getUriForFile(
                                getActivity(),
                                getActivity().getApplicationContext().getPackageName() + ".provider",
                                file
                        );

                        // The sticker is copied into a mutable ARGB_8888 bitmap because a Canvas
                        // needs a mutable bitmap to draw on.
                        Bitmap stickerAssetBitmap = BitmapFactory.decodeResource(
                                getResources(), R.mipmap.stiker).copy(Bitmap.Config.ARGB_8888, true);

                        Canvas canvas = new Canvas(stickerAssetBitmap);
                        Paint paint = new Paint();
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                        canvas.drawBitmap(stickerAssetBitmap, 0, 0, paint);

                        // Takes a snapshot of the id line from the drawing cache and scales it by
                        // 1.15; a 400 x 60 snapshot becomes 460 x 69.
                        textViewMainId.setDrawingCacheEnabled(true);
                        Bitmap bmp = Bitmap.createBitmap(textViewMainId.getDrawingCache());
                        float k = 1.15f;

                        Bitmap scaled = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * k),(int)(bmp.getHeight() * k), true);
                        // Centres the scaled id horizontally 175 px from the top of the sticker;
                        // on a 600 px wide sticker with a 460 px image, x is (600 - 460) / 2 = 70.
                        canvas.drawBitmap(scaled, (stickerAssetBitmap.getWidth() - scaled.getWidth()) / 2, 175 , paint);

                        // The finished sticker is saved as a PNG to a second fixed temp file, so
                        // each share overwrites the previous one.
                        file = new File(Preferences.getInstance(getActivity().getApplicationContext()).mediaStorageDir.getAbsolutePath() + File.separator + "tempScreen1" + ".jjj");
                        OutputStream os;
                        os = new FileOutputStream(file.getAbsolutePath());
                        stickerAssetBitmap.compress(Bitmap.CompressFormat.PNG, 100 , os);
                        os.close();

                        Uri stickerAssetUri = FileProvider.getUriForFile(
                                getActivity(),
                                getActivity().getApplicationContext().getPackageName() + ".provider",
                                file
                        );

                        // Instantiate implicit intent with ADD_TO_STORY action,
                        // background asset, and interactive asset extras
                        Intent intentStories = new Intent("com.instagram.share.ADD_TO_STORY");
                        // The intent carries read permission for the background URI, and the
                        // sticker URI is granted to the Instagram package separately below,
                        // because it travels as an extra and not as the intent data.
                        intentStories.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intentStories.setDataAndType(backgroundAssetUri, "image/*");
                        intentStories.putExtra("interactive_asset_uri", stickerAssetUri);
                        intentStories.putExtra("content_url", new URL(url));

                        Activity activity = getActivity();

                        // Grant URI permissions
                        activity.grantUriPermission(
                                "com.instagram.android", stickerAssetUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                        );

                        // The story intent is started only if some activity resolves it; otherwise
                        // the Instagram store listing is opened.
                        if (activity.getPackageManager().resolveActivity(intentStories, 0) != null) {
                            activity.startActivityForResult(intentStories, 0);
                        } else {
                            Intent alternateIntent = new Intent(Intent.ACTION_VIEW);
                            alternateIntent.setData(Uri.parse("market://details?id=com.instagram.android"));
                            startActivity(alternateIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Shows a coloured banner across the top of the activity for four seconds. It slides in over
     * 300 ms by moving its margins from -45 dp to 0, then h1 removes it. With density 2 the banner
     * is 90 px tall and starts 90 px above the top.
     */
    private void showNotification(String message, int color) {

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        textView = new MyTextView12(getActivity(), null);
        textView.setTextColor(0xffffffff);
        textView.setBackgroundColor(color);
        textView.setText(message);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (45 * metrics.density));
        float dY = 45 * metrics.density;
        lp.topMargin = (int) (-1 * dY);
        lp.bottomMargin = (int) dY;
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);

        // The banner is added to the first child of the activity's content view, which this code
        // requires to be a RelativeLayout for the cast and the ALIGN_PARENT_TOP rule.
        ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);
        relativeLayout = (RelativeLayout) viewGroup.getChildAt(0);

        relativeLayout.addView(textView);
        final TextView banner = textView;

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
                lp.topMargin = (int) (-dY + dY * interpolatedTime);
                lp.bottomMargin = (int) (dY - dY * interpolatedTime);
                banner.setLayoutParams(lp);
            }
        };
        a.setDuration(300);
        textView.startAnimation(a);

        // The worker thread only waits 4000 ms; the removal is posted to h1 so the view change
        // happens on the view thread, and each banner removes only itself.
        Runnable r1 = new Runnable() {
            @Override
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(4000);
                    h1.post(new Runnable() {
                        @Override
                        public void run() {
                            banner.setVisibility(View.GONE);
                            relativeLayout.removeView(banner);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        Thread myThread1 = new Thread(r1);
        myThread1.start();
    }

    /**
     * The pager marks the visible page this way, so the activity's current fragment always points
     * at the card on screen.
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if (isVisibleToUser) {
            CollectionProfileActivity.mCurrentFragment = this;
        }
    }
}
