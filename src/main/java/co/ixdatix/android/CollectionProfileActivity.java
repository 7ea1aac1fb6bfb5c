/*
 * Pages through ProfileFragment screens in a ViewPager, one per contact in the stored profile, or
 * a single start page when the intent asks for a negative page number. The adapter, pager,
 * preferences and current fragment are static so other code can reach them, and onDestroy clears
 * them only when they still belong to this instance. Intent extras pick the first page, by index
 * or by a contact id matched without regard to case, and coachmarks appear over it once.
 */
package co.ixdatix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.ixdatix.android.utils.BadgeUtils;
import co.ixdatix.android.utils.Preferences;

public class CollectionProfileActivity extends FragmentActivity {

    public static CollectionProfileAdapter mCollectionProfileAdapter;
    public static ViewPager mViewPager;
    private String startProfileType = "Social";
    private boolean isStart;
    private int startPageNumber = 0;
    private String startPageId = "";
    private View coachmarks;
    /**
     * Shared across instances and set only once, from the application context.
     */
    public static Preferences preferences;
    public static ProfileFragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_collection);

        if (preferences == null) {
            preferences = Preferences.getInstance(getApplicationContext());
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            startProfileType = extras.getString("start_profile_type", "Social");
            isStart = extras.getBoolean("is_start");
            startPageNumber = extras.getInt("arg_page_number");
            startPageId = extras.getString("arg_page_id", "");
        }

        mCollectionProfileAdapter = new CollectionProfileAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);

        mViewPager.setAdapter(mCollectionProfileAdapter);

        // A page id overrides any page number: the first contact whose id matches, ignoring case,
        // gives the index, and no match falls back to page 0.
        if (startPageId.length() > 0) {
            startPageNumber = 0;
            for (int i = 0; i < preferences.getMyProfile().contacts.size(); i++) {
                if (preferences.getMyProfile().contacts.get(i).id.equalsIgnoreCase(startPageId)) {
                    startPageNumber = i;
                    break;
                }
            }
            if (startPageNumber >= preferences.getMyProfile().contacts.size()) {
                startPageNumber = 0;
            }
        }

        mViewPager.setCurrentItem(startPageNumber);


        coachmarks = findViewById(R.id.coachmarks);
        coachmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coachmarks.setVisibility(View.GONE);
            }
        });
        // Coachmarks show at most once, because the stored flag is cleared as soon as they appear.
        if (startPageNumber >= 0 && Preferences.getInstance(this).getIsShowCoachmarks()) {
            Preferences.getInstance(this).setIsShowCoachmarks(false);
            coachmarks.setVisibility(View.VISIBLE);
        }

        BadgeUtils.clearBadge(getApplicationContext());
    }

    @Override
    protected void onResume() {
        BadgeUtils.clearBadge(getApplicationContext());
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Static fields are cleared only if this instance's pager is still the stored one, so
        // destroying an older instance leaves a newer one's references in place.
        if (mViewPager == findViewById(R.id.pager)) {
            mViewPager = null;
            mCollectionProfileAdapter = null;
        }
        if (mCurrentFragment != null && mCurrentFragment.getActivity() == this) {
            mCurrentFragment = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When the contact list is not running it is started from the application context, which
        // needs FLAG_ACTIVITY_NEW_TASK because that context is not an activity.
        if (!ContactListActivity2.active) {
            Intent intent = new Intent(getApplicationContext(), ContactListActivity2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
    }

    public class CollectionProfileAdapter extends FragmentStatePagerAdapter {
        public CollectionProfileAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ProfileFragment fragment = new ProfileFragment();
            Bundle args = new Bundle();
            // A negative start page yields one page (see getCount) that carries the start type and
            // is_start flag with page number -1; otherwise each page gets its position, which
            // indexes the contacts.
            if (startPageNumber < 0) {
                args.putString("start_profile_type", startProfileType);
                args.putInt("arg_page_number", -1);
                args.putBoolean("is_start", isStart);
            } else {
                args.putInt("arg_page_number", position);
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // One page for the start case, none when contacts is null, otherwise one per contact.
            if (startPageNumber < 0) {
                return 1;
            } else if (preferences.getMyProfile().contacts == null) {
                return 0;
            } else {
                return preferences.getMyProfile().contacts.size();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "OBJECT " + (position + 1);
        }
    }
}
