/*
 * Fetches the signed-in user's pending requests from the server, lists them, and lets the user
 * share a profile with each requester. onCreate loads the cached profile, and initUI binds
 * pull-to-refresh, measures the display and draws a placeholder avatar. Each onResume calls
 * setupViews, which reloads the list through GetFeed. GetFeed parses the response into rows, hands
 * them to showContacts, and then reports the fetched feed ids through MarkReadFeed. Tapping a row
 * opens the profile if the sender is already a contact, replays a "requested" banner if a share
 * type is already stored, or expands an invite panel whose share buttons call setShare. The static
 * activity and metrics fields are shared by every animation and by getInstance.
 */
package co.ixdatix.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.ixdatix.android.UI.ObservableHorizontalScrollView;
import co.ixdatix.android.network.GetMainProfileQuery.ContactModel;
import co.ixdatix.android.network.GetMainProfileQuery.SocialNetworkModel;
import co.ixdatix.android.network.GetMyFeedQuery.GetMyFeedQueryResponse;
import co.ixdatix.android.network.GetUserAvatarQuery.GetUserAvatarQueryRequest;
import co.ixdatix.android.network.GetUserAvatarQuery.GetUserAvatarQueryTask;
import co.ixdatix.android.network.GetUserAvatarQuery.IGetUserAvatarQueryListener;
import co.ixdatix.android.network.Incoding.JsonModelStateData;
import co.ixdatix.android.network.MainAPI;
import co.ixdatix.android.network.SearchUsersQuery.SearchUsersQueryResponse;
import co.ixdatix.android.network.SetFeedAsReadCommand.ISetFeedAsReadCommandListener;
import co.ixdatix.android.network.SetFeedAsReadCommand.SetFeedAsReadCommandRequest;
import co.ixdatix.android.network.SetFeedAsReadCommand.SetFeedAsReadCommandResponse;
import co.ixdatix.android.network.SetFeedAsReadCommand.SetFeedAsReadCommandTask;
import co.ixdatix.android.network.SharePackageCommand.ShareType;
import co.ixdatix.android.utils.ContactManager;
import co.ixdatix.android.utils.Preferences;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityActivity extends BaseActivity{

	/**
	 * Used as both the width and the height of avatar requests made from the adapter's getView.
	 */
	private String avatarSize = "200";
	private ImageView imageViewBack;
	private ImageView imageViewBack1;
	private ObservableHorizontalScrollView scrollView;
	private HorizontalScrollView selScrollView;
	private ContactModel myProfile;

	private SwipeRefreshLayout pullToRefresh;
	private RelativeLayout layoutComplete;

	private boolean showUserShare = true;
	private String currUserId;

	/**
	 * Holds "!pos!" markers for list positions whose avatar request was issued with goSet true.
	 * After positions 0 and 3 it reads "!0!!3!". The delimiters keep "!1!" from matching inside
	 * "!12!".
	 */
	private String ids = "";

	private boolean flagAnim = false;

	private boolean flagClickSpan = false;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the instance being
	 * destroyed. getInstance therefore returns the most recently created live instance, or null
	 * once that instance is gone.
	 */
	private static ActivityActivity activity;
	/**
	 * Filled in initUI; every slide and fade animation reads widthPixels and density from it, so
	 * initUI must run before any row can animate.
	 */
	private static DisplayMetrics metrics;

	/**
	 * A 200x200 bitmap holding a gray circle of radius 100 centred at (100,100), which fills the
	 * whole square; the seven-argument imageContactDownload shows it while an avatar loads.
	 */
	private static Bitmap emtyCircle;

	public static ActivityActivity getInstance() {
		return activity;
	}

	ArrayList<GetMyFeedQueryResponse> requests;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Published before initUI so that getInstance already returns this activity while the
		// views are being set up.
		activity = this;

		myProfile = Preferences.getInstance(getApplicationContext()).getMyProfile();

		setContentView(R.layout.activity_activity);
		// preferences is inherited from BaseActivity; the requests flag is cleared on every
		// creation of this screen.
		preferences.setFlagRequests(false);
		
		// Only prepares views here; the first fetch happens in onResume through setupViews, which
		// the lifecycle runs right after onCreate.
		initUI();

	}

	private void initUI() {

		//pull to refresh
		pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
		// A pull calls GetFeed again, and both of its callbacks stop the refresh spinner.
		pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				GetFeed();
			}
		});

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Captures the default display's size and density once per initUI call, so a re-inflation
		// in onResume refreshes it too.
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		imageViewBack = (ImageView)findViewById(R.id.imageViewBack);
		imageViewBack1 = (ImageView)findViewById(R.id.imageViewBack1);

		// A circle centred at (100,100) with radius 100 exactly fills the 200x200 bitmap, leaving
		// only the corners transparent.
		emtyCircle = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(emtyCircle);
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		canvas.drawCircle(100, 100, 100, paint);
	}

	/**
	 * Runs on every onResume, so the listeners are re-bound to the current views and the list is
	 * refetched each time the screen comes back to the foreground.
	 */
	private void setupViews() {

		imageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), ContactListActivity2.class);
				// With CLEAR_TOP, if the contact list is already in the task, the activities above
				// it are closed instead of a second copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
			}
		});

		imageViewBack1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Leaves without starting anything and uses the same exit transition as
				// onBackPressed.
				finish();
				overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
			}
		});

		GetFeed();
	}

	/**
	 * Shows a cached avatar from Preferences if there is one and hides the initials label.
	 * Otherwise it shows the gray placeholder and the initials and requests the avatar from the
	 * server. The image id comes from the signed-in user's own profile section named by
	 * profileType. pos drives the one-time flag kept in ids.
	 */
	private void imageContactDownload(final ImageView bmImage, final String width, final String height, String userId, 
			String profileType, final TextView textViewName, final int pos ) {

		Bitmap bmp = Preferences.getInstance(getApplicationContext()).getAvatar(userId, profileType, width, height);

		if (bmp != null) {
			bmImage.setImageBitmap(bmp);
			bmImage.invalidate();
			textViewName.setVisibility(View.GONE);

		} else {

			String imageSourceCode = null;

			// profileType is matched case-insensitively. Any other value leaves imageSourceCode
			// null, so the request carries no image id.
			if (profileType.equalsIgnoreCase("basic")) {

				imageSourceCode = preferences.getMyProfile().basicProfile().avatar;

			} else if (profileType.equalsIgnoreCase("social")) {

				imageSourceCode = preferences.getMyProfile().socialProfile().avatar;

			} else if (profileType.equalsIgnoreCase("business")) {

				imageSourceCode = preferences.getMyProfile().businessProfile().avatar;

			} else if (profileType.equalsIgnoreCase("web")) {

				if (preferences.getMyProfile().webProfile() != null)
					imageSourceCode = preferences.getMyProfile().webProfile().avatar;

			}

			GetUserAvatarQueryRequest getUserAvatarQueryRequest = new GetUserAvatarQueryRequest();
			getUserAvatarQueryRequest.Height = height;
			getUserAvatarQueryRequest.Type = profileType;
			getUserAvatarQueryRequest.UserId = userId;
			getUserAvatarQueryRequest.Width = width;
			getUserAvatarQueryRequest.ImgId = imageSourceCode;

			// The placeholder and the visible initials stay until the Success callback delivers a
			// non-null bitmap.
			bmImage.setImageBitmap(emtyCircle);
			textViewName.setVisibility(View.VISIBLE);

			GetUserAvatarQueryTask task = new GetUserAvatarQueryTask(this, getUserAvatarQueryRequest);
			boolean goSet = true;

			// Only the first request for a position gets goSet true. For example, at position 2
			// with ids empty, the first call sends true and appends "!2!", and every later call
			// for position 2 sends false.
			if (ids.contains("!" + pos + "!")) {

				goSet = false;
			}

			// goSet is the third flag handed to the task. A null bitmap in Success leaves the
			// placeholder and initials showing.
			task.On(false, true, goSet, new IGetUserAvatarQueryListener() {

				@Override
				public void Success(Bitmap bmp) {

					if (bmp != null) {

						bmImage.setImageBitmap(bmp);
						bmImage.invalidate();
						textViewName.setVisibility(View.GONE);
					}
				}
			});

			if (goSet) {

				ids += "!" + pos + "!";
			}

		}

	}

	/**
	 * Confirms a share inside a row in two chained animations. First, over 300 ms, the invite
	 * panel slides left off screen while tv_requested1 slides in from the right; with widthPixels
	 * 1080 at half time the panel's left margin is -540 and the label's is 540. Then, after a 1500
	 * ms hold, both move up by 50dp from a 10dp top margin while the label fades and the arrow
	 * turns back from 90 degrees to 0. Both views are set to GONE at the end.
	 */
	private void startInviteAnimation(final LinearLayout layoutInvite, final ImageView imageArrow) {

		// Hides the panel's first child so only the sliding panel and the label move during the
		// animation.
		layoutInvite.getChildAt(0).setVisibility(View.GONE);

		final TextView tv_requested1 = (TextView) ((View)layoutInvite.getParent()).findViewById(R.id.tv_requested1);

		// The same LayoutParams objects are changed on every frame and then reapplied, because
		// setLayoutParams is what triggers a new layout with the changed margins.
		final RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) layoutInvite.getLayoutParams();
		final RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) tv_requested1.getLayoutParams();

		tv_requested1.setVisibility(View.VISIBLE);

		Animation animation = new Animation() 
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) 
			{
				// The top margin stays at 15dp throughout, so only the horizontal offset changes
				// during the slide.
				params1.setMargins((int)(-metrics.widthPixels * interpolatedTime), (int)(metrics.density * 15), (int)(metrics.widthPixels * interpolatedTime), 0);
				layoutInvite.setLayoutParams(params1);

				params2.setMargins((int)(metrics.widthPixels * (1-interpolatedTime)), (int)(metrics.density * 15), (int)(-metrics.widthPixels * (1-interpolatedTime)), 0);
				tv_requested1.setLayoutParams(params2);
			}
		};
		animation.setDuration(300);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				Animation hideAnimation = new Animation() 
				{
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) 
					{
						// With density 2 the top margin goes from 20 px to 20 - 100 = -80 px,
						// pulling the view up and out of its slot.
						params2.topMargin = (int) (10 * metrics.density) + (int)(-50 * metrics.density * interpolatedTime);
						tv_requested1.setLayoutParams(params2);

						imageArrow.setRotation(90 * (1 - interpolatedTime));

						tv_requested1.setAlpha(1 - interpolatedTime);

						params1.topMargin = (int) (10 * metrics.density) + (int)(-50 * metrics.density * interpolatedTime);
						layoutInvite.setLayoutParams(params1);
					}
				};
				hideAnimation.setDuration(300);
				hideAnimation.setStartOffset(1500);
				hideAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						tv_requested1.setVisibility(View.GONE);

						layoutInvite.setVisibility(View.GONE);
					}
				});

				tv_requested1.startAnimation(hideAnimation);
			}
		});

		layoutInvite.startAnimation(animation);

	}

	/**
	 * The invite animation starts right away and does not wait for the network result.
	 * ContactManager.setShare then runs, and only when it completes is the contact fetched and
	 * data sent to it. Errors reported through either listener are ignored. An exception thrown
	 * while sending shows its message as a red notification.
	 */
	private void setShare(final String category, final String action, final String userId, ShareType type, LinearLayout layoutInvite, ImageView imageArrow) {
		if (layoutInvite != null) {
			startInviteAnimation(layoutInvite, imageArrow);
		}

		new ContactManager().setShare(ActivityActivity.this, userId, new ContactManager.ContactManagerListener() {

			@Override
			public void onError(String message) {

			}

			@Override
			public void onComplete() {

				new ContactManager().getContact(ActivityActivity.this, userId, new ContactManager.GetContactListener() {

					@Override
					public void onError(String message) {

					}

					@Override
					public void onComplete(final String publicKey, ContactModel contactModel) {

						try {
							// A missing key and the literal text "null" are both treated as having
							// no key, and in that case nothing is sent.
							if (publicKey != null && !publicKey.equalsIgnoreCase("null")) {
								new ContactManager().sendData(ActivityActivity.this, publicKey, userId, null);

							}
						} catch (Exception e) {
							showNotification(e.getMessage(), Color.RED);
						}
					}
				});
			}
		});

	}

	/**
	 * Requests the pending user requests through the Retrofit MainAPI built on the shared client,
	 * passing the stored cookies, the stoken and a fixed identifier string. enqueue runs the call
	 * in the background, and Retrofit on Android delivers the callbacks on the main thread, so
	 * they can touch views directly.
	 */
	protected void GetFeed() {
		MainAPI mainApi = Preferences.getClient().create(MainAPI.class);
		Call<ResponseBody> call = mainApi.getUserRequests(preferences.getCookies(), preferences.getStoken(), "8D2F222F-7FF0-4286-99C3-CA060D3F3B21");

		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				// The spinner is stopped before parsing, so it stops even if the body is missing
				// or malformed.
				pullToRefresh.setRefreshing(false);
				ResponseBody responseBody = response.body();
				String resStr = null;
				try {
					if (responseBody != null) {
						resStr = responseBody.string();

						JSONObject jsonObject = new JSONObject(resStr);
						JSONArray data = jsonObject.optJSONArray("data");
						// A response whose success is false shows the first entry's errorMessage
						// in red. An empty data array in that case throws on getJSONObject(0), and
						// the catch below swallows it. A response with no data array does nothing.
						if (data != null && !jsonObject.optBoolean("success"))
							showNotification(data.getJSONObject(0).optString("errorMessage"), Color.RED);
						else if (data != null) {
							ArrayList<SearchUsersQueryResponse> arrayList = new ArrayList<>();
							String feedIds = "";
							for (int i = 0; i < data.length(); i++) {
								JSONObject node = data.getJSONObject(i);

								SearchUsersQueryResponse user = new SearchUsersQueryResponse();
								// The JSON names map across fields: "Name" becomes MainId, "Id"
								// becomes UserId, and "MainName" becomes the displayed Name.
								// getView later reads MainId from index 7 onward.
								user.MainId = node.optString("Name");
								user.UserId = node.optString("Id");
								user.Name = node.optString("MainName");
								// Every node adds a trailing comma, so two nodes with feed ids f1
								// and f2 give "f1,f2,". A missing FeedId adds just ",". feedIds is
								// non-empty exactly when data has at least one node.
								feedIds += node.optString("FeedId") + ",";

								arrayList.add(user);
							}
							// Called even for an empty array, which replaces the list with an
							// empty one.
							showContacts(arrayList);
							if (feedIds.length() > 0)
								MarkReadFeed(feedIds);
						}
					}

				} catch (Exception e) {
					// Any parse or I/O failure is only logged, and the list keeps whatever it
					// showed before.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				pullToRefresh.setRefreshing(false);
				t.printStackTrace();
			}
		});
	}

	/**
	 * Installs a fresh adapter on each call. profileMain is read once here, so the click handler
	 * compares taps against the contacts stored at that moment.
	 */
	protected void showContacts(final ArrayList<SearchUsersQueryResponse> contactModels) {
		ContactsAdapter contactsAdapter = new ContactsAdapter(this, R.layout.list_item_contact_search_result1, contactModels);
		final ListView listViewRequests = (ListView) findViewById(R.id.listViewRequests);
		listViewRequests.setAdapter(contactsAdapter);
		final ContactModel profileMain = preferences.getMyProfile();
		listViewRequests.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// If the tapped user's id matches one of the contacts, the contact's index i is
				// passed as the page number to CollectionProfileActivity, this screen finishes,
				// and no panel is toggled.
				boolean goNext = false;
				for (int i = 0; i < profileMain.contacts.size(); i++) {
					if (contactModels.get(position).UserId.equalsIgnoreCase(profileMain.contacts.get(i).id)) {

						Intent intent = new Intent(ActivityActivity.this, CollectionProfileActivity.class);
						intent.putExtra("arg_page_number", i);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.trans_left_in, R.anim.alpha);
						goNext = true;
						break;
					}
				}

				if (goNext) {
					return;
				}

				final ImageView imageArrow = (ImageView) v.findViewById(R.id.img_arrow);

				// A stored share type means a share was already sent. The tap then only replays
				// the "requested" banner and never opens the invite panel.
				if (preferences.getShareType(contactModels.get(position).UserId) != null) {
					final TextView textViewShared = (TextView) v.findViewById(R.id.tv_requested);
					final RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) textViewShared.getLayoutParams();
					// A banner that is still visible means its animation has not finished, so a
					// repeated tap is ignored instead of restarting it.
					if (textViewShared.getVisibility() == View.VISIBLE) {
						return;
					}

					final View v_bg = v.findViewById(R.id.v_bg);

					textViewShared.setAlpha(1);

					// The banner starts 50dp above its resting 10dp top margin. With density 3 it
					// moves from 30 - 150 = -120 px down to 30 px while fading in and turning the
					// arrow to 90 degrees.
					final int dY = (int)(50 * metrics.density);
					params1.setMargins(0, -dY + (int)(metrics.density * 10), 0, 0);

					textViewShared.setVisibility(View.VISIBLE);

					Animation animation = new Animation() 
					{
						@Override
						protected void applyTransformation(float interpolatedTime, Transformation t) 
						{

							params1.topMargin = (int) (10 * metrics.density) + (int)(-dY + dY * interpolatedTime);
							textViewShared.setLayoutParams(params1);

							imageArrow.setRotation(90 * interpolatedTime);

							textViewShared.setAlpha(interpolatedTime);
						}
					};
					animation.setDuration(300);

					// The banner waits 400 ms before dropping in. Once shown, it holds for 1500
					// ms, then rises back by the same 50dp while fading out.
					animation.setStartOffset(400);

					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

							v_bg.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

							Animation hideAnimation = new Animation() 
							{
								@Override
								protected void applyTransformation(float interpolatedTime, Transformation t) 
								{
									params1.topMargin = (int) (10 * metrics.density) + (int)(-dY * interpolatedTime);
									textViewShared.setLayoutParams(params1);

									imageArrow.setRotation(90 * (1 - interpolatedTime));

									textViewShared.setAlpha(1 - interpolatedTime);
								}
							};
							hideAnimation.setDuration(300);
							hideAnimation.setStartOffset(1500);
							hideAnimation.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {

									textViewShared.setVisibility(View.GONE);

									// The background view shown at the start of the drop-in is
									// hidden together with the banner, leaving the row as it was
									// before the tap.
									v_bg.setVisibility(View.GONE);
								}
							});

							textViewShared.startAnimation(hideAnimation);
						}
					});

					textViewShared.startAnimation(animation);

					return;
				}


				// Otherwise the tap toggles this row's invite panel between a height of 0 and
				// 50dp. The height, the alpha and the arrow rotation all follow the same 300 ms
				// progress.
				final View layoutInvite = v.findViewById(R.id.layoutInvite);
				final int h = (int)(50 * metrics.density);

				final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutInvite.getLayoutParams();
				if (layoutInvite.getVisibility() == View.VISIBLE) {

					params.height = h;
					layoutInvite.setLayoutParams(params);

					layoutInvite.setAlpha(1);

					Animation animation = new Animation() 
					{
						@Override
						protected void applyTransformation(float interpolatedTime, Transformation t) 
						{
							params.height = (int) (h - h * interpolatedTime);
							layoutInvite.setLayoutParams(params);

							layoutInvite.setAlpha(1 - interpolatedTime);

							imageArrow.setRotation(90 * (1 - interpolatedTime));

							// The panel is hidden on the last frame and its tag is set to -1, so
							// it no longer marks an open position.
							if (interpolatedTime > 0.99f) {
								layoutInvite.setVisibility(View.GONE);
								layoutInvite.setTag(-1);

							}
						}
					};
					animation.setDuration(300);
					layoutInvite.startAnimation(animation);

				}
				else {
					params.height = 0;
					layoutInvite.setLayoutParams(params);
					layoutInvite.setVisibility(View.VISIBLE);

					layoutInvite.setAlpha(0);

					// The tag records which position was just opened, so the loop below can skip
					// this panel while collapsing the others.
					layoutInvite.setTag(position);

					Animation animation = new Animation() 
					{
						@Override
						protected void applyTransformation(float interpolatedTime, Transformation t) 
						{
							params.height = (int) (h * interpolatedTime);
							layoutInvite.setLayoutParams(params);

							layoutInvite.setAlpha(interpolatedTime);

							imageArrow.setRotation(90 * interpolatedTime);
						}
					};

					animation.setDuration(300);

					layoutInvite.startAnimation(animation);
				}

				// Collapses every other visible invite panel among the rows currently attached to
				// the list, so at most one panel opens through a tap. Rows scrolled off screen are
				// not children and are not touched.
				for (int i = 0; i < listViewRequests.getChildCount(); i++) {
					final View layout = listViewRequests.getChildAt(i).findViewById(R.id.layoutInvite);

					// Panels without a tag are never skipped. A panel tagged -1 matches no
					// position and so is collapsed if still visible.
					if (layout.getTag() != null && Integer.valueOf(layout.getTag().toString()) == position) {

						continue;
					}

					final ImageView imageArrow1 = (ImageView) listViewRequests.getChildAt(i).findViewById(R.id.img_arrow);

					if (layout.getVisibility() == View.VISIBLE) {

						final RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) layout.getLayoutParams();
						params1.height = h;
						layout.setLayoutParams(params1);

						layout.setAlpha(1);

						Animation animation1 = new Animation() 
						{
							@Override
							protected void applyTransformation(float interpolatedTime, Transformation t) 
							{
								params1.height = (int) (h - h * interpolatedTime);
								layout.setLayoutParams(params1);

								layout.setAlpha(1 - interpolatedTime);

								imageArrow1.setRotation(90 * (1 - interpolatedTime));

								if (interpolatedTime > 0.99f) {
									layout.setVisibility(View.GONE);
								}
							}
						};

						animation1.setDuration(300);

						layout.startAnimation(animation1);
					}
				}
			}
		});
	}

	// Loads the avatar of the first contact whose main name matches userId
	private void imageContactDownload(final ImageView bmImage, String width, String height, String userId,
			String profileType, final TextView textViewName) {

		// Stops after the first matching contact, so at most one request is made. If no contact
		// matches, the placeholder and the label stay as the caller set them.
		for (ContactModel contactModel : preferences.getMyProfile().contacts) {

			if (contactModel.main_name == null || !contactModel.main_name.equalsIgnoreCase(userId)) {
				continue;
			}

			String imageSourceCode = null;

			if (profileType.equalsIgnoreCase("basic")) {

				if (contactModel.basicProfile() != null)
					imageSourceCode = contactModel.basicProfile().avatar;

			} else if (profileType.equalsIgnoreCase("social")) {

				if (contactModel.socialProfile() != null)
					imageSourceCode = contactModel.socialProfile().avatar;

			} else if (profileType.equalsIgnoreCase("business")) {

				if (contactModel.businessProfile() != null)
					imageSourceCode = contactModel.businessProfile().avatar;

			} else if (profileType.equalsIgnoreCase("WebProfile")) {

				if (contactModel.webProfile() != null)
					imageSourceCode = contactModel.webProfile().avatar;

			}

			GetUserAvatarQueryRequest getUserAvatarQueryRequest = new GetUserAvatarQueryRequest();
			getUserAvatarQueryRequest.Height = height;
			getUserAvatarQueryRequest.Type = profileType;
			getUserAvatarQueryRequest.UserId = userId;
			getUserAvatarQueryRequest.Width = width;
			getUserAvatarQueryRequest.ImgId = imageSourceCode;

			GetUserAvatarQueryTask task = new GetUserAvatarQueryTask(this, getUserAvatarQueryRequest);
			task.On(false, true, true, new IGetUserAvatarQueryListener() {

				@Override
				public void Success(Bitmap bmp) {

					if (bmp != null) {

						bmImage.setImageBitmap(bmp);
						bmImage.invalidate();
						// On success the initials are cleared instead of hidden. A null bitmap
						// makes the initials label visible over the placeholder.
						textViewName.setText("");
					} else {

						textViewName.setVisibility(View.VISIBLE);
					}
				}
			});

			break;
		}
	}

	/**
	 * Caches each row's child views the first time it is looked up, so each getter calls
	 * findViewById at most once for its row.
	 */
	private static class ViewHolder {
		private TextView name = null;
		private ImageView photo = null;
		private TextView location = null;
		private TextView photoName = null;
		private TextView textViewInviteName = null;
		private LinearLayout layoutBasic = null;
		private LinearLayout layoutBusiness = null;
		private LinearLayout layoutSocial = null;
		private LinearLayout layoutInvite = null;

		private ImageView imageArrow = null;

		private final View mRow;

		ViewHolder(View row) {
			mRow = row;
		}

		ImageView getImageArrow() {
			if (imageArrow == null) {
				imageArrow = (ImageView) mRow.findViewById(R.id.img_arrow);
			}
			return imageArrow;
		}

		public LinearLayout getLayoutInvite() {
			if (layoutInvite == null) {
				layoutInvite = (LinearLayout) mRow.findViewById(R.id.layoutInvite);
			}
			return layoutInvite;
		}

		public LinearLayout getLayoutBasic() {
			if (layoutBasic == null) {
				layoutBasic = (LinearLayout) mRow.findViewById(R.id.layoutBasic);
			}
			return layoutBasic;
		}

		public LinearLayout getLayoutBusiness() {
			if (layoutBusiness == null) {
				layoutBusiness = (LinearLayout) mRow.findViewById(R.id.layoutBusiness);
			}
			return layoutBusiness;
		}

		public LinearLayout getLayoutSocial() {
			if (layoutSocial == null) {
				layoutSocial = (LinearLayout) mRow.findViewById(R.id.layoutSocial);
			}
			return layoutSocial;
		}

		public ImageView getPhoto() {
			if (photo == null) {
				photo = (ImageView) mRow.findViewById(R.id.imageViewPhoto);
			}
			return photo;
		}

		public TextView getName() {
			if (name == null) {
				name = (TextView) mRow.findViewById(R.id.textViewName);
			}
			return name;
		}

		TextView getInviteName()
		{
			if (textViewInviteName == null)
				textViewInviteName = (TextView) mRow.findViewById(R.id.textViewInviteName);

			return textViewInviteName;
		}

		public TextView getLocation() {
			if (location == null) {
				location = (TextView) mRow.findViewById(R.id.textViewLocation);
			}
			return location;
		}

		public TextView getPhotoName() {
			if (photoName == null) {
				photoName = (TextView) mRow.findViewById(R.id.textViewPhoto);
			}
			return photoName;
		}
	}

	private class ContactsAdapter extends ArrayAdapter<SearchUsersQueryResponse> {

		private final LayoutInflater mInflater;

		ContactsAdapter(Context context, int textViewResourceId, ArrayList<SearchUsersQueryResponse> objects) {
			super(context, textViewResourceId, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SearchUsersQueryResponse data = getItem(position);
			// A new row is inflated on every call and convertView is not reused. Each row
			// therefore starts from the layout's default state, and any open panel or running
			// animation is lost when a row is rebuilt.
			View row = mInflater.inflate(R.layout.list_item_contact_search_result1, null);
			row.setTag(new ViewHolder(row));

			if (data != null) {
				final ViewHolder holder = (ViewHolder) row.getTag();
				holder.getName().setText(data.Name);

				final TextView inviteTextView = holder.getInviteName();
				final LinearLayout layoutInvite = holder.getLayoutInvite();

				final LinearLayout layoutBasic = holder.getLayoutBasic();
				final LinearLayout layoutBusiness = holder.getLayoutBusiness();
				final LinearLayout layoutSocial = holder.getLayoutSocial();

				// The share type is stored before setShare runs, so the next getView for this user
				// renders the pending state. The matching contact in myProfile is then marked and
				// the whole profile is saved again.
				layoutBasic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						preferences.setShareType(data.UserId, ShareType.Basic.name());

						setShare("Profile", "Share", data.UserId, ShareType.Basic, layoutInvite, holder.getImageArrow());

						for (ContactModel contactModel : myProfile.contacts) {

							if (contactModel.id.equalsIgnoreCase(data.UserId)) {
								contactModel.sharedForContact = ShareType.Basic.name();
								preferences.setMyProfile(myProfile);
								break;
							}
						}
					}
				});
				layoutSocial.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						preferences.setShareType(data.UserId, ShareType.Social.name());

						setShare("Profile", "Share", data.UserId, ShareType.Social, layoutInvite, holder.getImageArrow());

						for (ContactModel contactModel : myProfile.contacts) {

							if (contactModel.id.equalsIgnoreCase(data.UserId)) {

								contactModel.sharedForContact = ShareType.Social.name();
								preferences.setMyProfile(myProfile);
								break;
							}
						}
					}
				});
				layoutBusiness.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						preferences.setShareType(data.UserId, ShareType.Business.name());

						setShare("Profile", "Share", data.UserId, ShareType.Business, layoutInvite, holder.getImageArrow());
						
						for (ContactModel contactModel : myProfile.contacts) {

							if (contactModel.id.equalsIgnoreCase(data.UserId)) {

								contactModel.sharedForContact = ShareType.Business.name();
								preferences.setMyProfile(myProfile);
								break;
							}
						}
					}
				});
				
				TextView tv = (TextView)row.findViewById(R.id.textView9);

				// In the pending state all three options turn gray, their second child becomes
				// invisible, and they stop taking clicks. In the other branch only the social and
				// basic options are re-enabled and colored white; business keeps whatever the
				// inflated layout gives it.
				if (preferences.getShareType(data.UserId) != null) {

					inviteTextView.setText("");
					tv.setText(getString(R.string.share_profile_with_pending));
					((TextView)layoutBusiness.getChildAt(0)).setTextColor(Color.parseColor("#777777"));
					layoutBusiness.getChildAt(1).setVisibility(View.INVISIBLE);

					((TextView)layoutSocial.getChildAt(0)).setTextColor(Color.parseColor("#777777"));
					layoutSocial.getChildAt(1).setVisibility(View.INVISIBLE);

					((TextView)layoutBasic.getChildAt(0)).setTextColor(Color.parseColor("#777777"));
					layoutBasic.getChildAt(1).setVisibility(View.INVISIBLE);

					layoutBusiness.setEnabled(false);
					layoutBusiness.setClickable(false);

					layoutSocial.setEnabled(false);
					layoutSocial.setClickable(false);

					layoutBasic.setEnabled(false);
					layoutBasic.setClickable(false);

				} else {

					inviteTextView.setText(data.Name);
					tv.setText(getString(R.string.share_profile_with));
					((TextView)layoutSocial.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
					layoutSocial.getChildAt(1).setVisibility(View.VISIBLE);

					((TextView)layoutBasic.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
					layoutBasic.getChildAt(1).setVisibility(View.VISIBLE);

					layoutSocial.setEnabled(true);
					layoutSocial.setClickable(true);

					layoutBasic.setEnabled(true);
					layoutBasic.setClickable(true);
				}

				TextView location = holder.getLocation();
				String text = data.MainId;
				Spannable spannable = new SpannableString(text);
				// Colors MainId from index 7 to the end in orange. For "abcdefgXYZ", only "XYZ" is
				// colored. A MainId shorter than 7 characters makes setSpan and the substring
				// below throw.
				spannable.setSpan(
						new ForegroundColorSpan(Color.parseColor("#ffF68C1F")),
						7, text.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				location.setText(spannable, TextView.BufferType.SPANNABLE);

				TextView photoName = holder.getPhotoName();
				ImageView photo = holder.getPhoto();
				// A local placeholder of the same shape as the emtyCircle field, drawn again for
				// every row.
				Bitmap emtyCircle = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(emtyCircle);
				Paint paint = new Paint();
				paint.setColor(Color.GRAY);
				canvas.drawCircle(100, 100, 100, paint);

				photo.setImageBitmap(emtyCircle);
				photoName.setVisibility(View.GONE);
				photoName.setText("");



				// The initial is the uppercased first character of the name; an empty name leaves
				// the label blank. The label stays GONE unless the avatar lookup returns no
				// bitmap.
				if (data.Name.length() > 0)
					photoName.setText(data.Name.substring(0, 1).toUpperCase());
				// The part of MainId after index 7 is used as the lookup key against each
				// contact's main_name, and the social avatar is requested at 200x200.
				imageContactDownload(photo, avatarSize, avatarSize, data.MainId.substring(7, data.MainId.length()), "Social", photoName);



			}
			return row;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// After a font-size change the layout is inflated again and initUI re-run, so the
		// following setupViews binds listeners to the new views rather than the old ones.
		if (LoginActivity.flagNewFontSize) {
			setContentView(R.layout.activity_activity);
			initUI();
		}
		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced the static reference, and clearing it only on
		// a match keeps that newer reference intact.
		if (activity == this)
			activity = null;
	}

	@Override
	public void onBackPressed() {
		finish();
		// Uses the same exit transition as the imageViewBack1 button.
		overridePendingTransition(R.anim.alpha1, R.anim.trans_right_out);
	}

	/**
	 * Counts networks that are not named "website" (compared case-insensitively) and have a
	 * non-empty url.
	 */
	private int networkCount(ArrayList<SocialNetworkModel> networks) {
		int size = 0;

		for (SocialNetworkModel socialNetworkModel : networks) {

			if (!socialNetworkModel.network.equalsIgnoreCase("website") && socialNetworkModel.url.length() > 0)
				size++;
		}

		return size;
	}

	/**
	 * Scores profile completeness from a base of 0.2, or 0.5 when the business section has more
	 * than one counted network plus emails, phones and a website. It adds 0.2 once invites have
	 * been sent and 0.3 when the social section has more than two counted networks. For example, a
	 * complete business section and social section without invites give 0.8, shown as "80%".
	 */
	private void setGradient() {

		View progressBar3 = findViewById(R.id.progressBar3);

		// The overlay fades from semi-transparent white at the top to fully transparent at the
		// bottom.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x77ffffff, 0x00ffffff});
		gd.setCornerRadius(0f);

		progressBar3.setBackgroundDrawable(gd);

		ContactModel profileMain = preferences.getMyProfile();

		boolean social = profileMain != null && profileMain.socialProfile() != null && profileMain.socialProfile().networks != null && networkCount(profileMain.socialProfile().networks) > 2;
		boolean business = profileMain != null && profileMain.businessProfile() != null && profileMain.businessProfile().networks != null && networkCount(profileMain.businessProfile().networks) > 1
				&& profileMain.businessProfile().emails != null && profileMain.businessProfile().emails.size() > 0 
				&& profileMain.businessProfile().phones != null && profileMain.businessProfile().phones.size() > 0
				&& profileMain.businessProfile().website != null && profileMain.businessProfile().website.length() > 0;
		boolean sentInvites = preferences.getInviteDates().length() > 0;

		float completePersent = (business ? 0.5f : 0.2f) + (sentInvites ? 0.2f : 0f) + (social ? 0.3f : 0f);

		// Tracked as a whole number from 20 to 100.
		long value = (long) (completePersent * 100);

		Preferences.trackEvent(this, "Profile completence", "for user", "value", value, false);

		// All three conditions together give 1, which hides the completeness panel instead of
		// showing a full bar.
		if (completePersent == 1) {
			layoutComplete.setVisibility(View.INVISIBLE);
		}
		else {
			layoutComplete.setVisibility(View.VISIBLE);

			TextView textViewPercent = (TextView) findViewById(R.id.textViewPercent);
			textViewPercent.setText(((int)(100 * completePersent)) + "%");

			View progressBar2 = findViewById(R.id.progressBar2);
			View progressBar21 = findViewById(R.id.progressBar21);

			View progressBar31 = findViewById(R.id.progressBar31);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBar2.getLayoutParams();
			// Each bar pair splits its row by weight, p for the filled part and 1 - p for the
			// rest; at 0.8 the weights are 0.8 and 0.2.
			params.weight = completePersent;
			progressBar2.setLayoutParams(params);

			params = (LinearLayout.LayoutParams) progressBar21.getLayoutParams();
			params.weight = 1 - completePersent;
			progressBar21.setLayoutParams(params);

			params = (LinearLayout.LayoutParams) progressBar3.getLayoutParams();
			params.weight = completePersent;
			progressBar3.setLayoutParams(params);

			params = (LinearLayout.LayoutParams) progressBar31.getLayoutParams();
			params.weight = 1 - completePersent;
			progressBar31.setLayoutParams(params);
		}
	}
	
	/**
	 * Sends the comma-separated feed ids built in GetFeed, trailing comma included. A successful
	 * response needs no action here.
	 */
	private void MarkReadFeed(String feedIds)
	{
		SetFeedAsReadCommandRequest arg = new SetFeedAsReadCommandRequest();
		arg.FeedIds = feedIds;
		
		SetFeedAsReadCommandTask task = new SetFeedAsReadCommandTask(this, arg);
		task.On(new ISetFeedAsReadCommandListener() {
			
			@Override
			public void Success(SetFeedAsReadCommandResponse result) {
				
				
			}
			
			@Override
			public void Error(JsonModelStateData[] modelState) {
				
				// Only the first invalid model-state entry is shown, so a single failure produces
				// a single red notification.
				for (int i = 0; i < modelState.length; i++) {
					if (!modelState[i].isValid) {
						showNotification(modelState[i].errorMessage, Color.RED);
						break;
					}
				}
			}
		});
	}
}
