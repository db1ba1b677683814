/*
 * Wraps the Facebook Android SDK in static calls for the game: SDK setup and login, profile and
 * friend-list fetching through Graph requests, game request and share dialogs, and a cache of
 * friend photos in app storage. All state lives in static fields shared by these methods and by
 * the photo worker threads they start. initSdk must run before init, because init uses the
 * activity and callback manager that initSdk sets up. The host activity must forward
 * onActivityResult, onStart, onResume and onDestroy. Photos sit in one file, located per id by the
 * offset and length tables; addPhoto and queuePhotoDownload queue ids and start threads, and
 * loadFriendPhoto reads stored bytes back, queuing a download when none are stored. Publishing and
 * the friend-permission login set pending flags that onResume acts on once the login screen
 * returns.
 */
package com.solsatra.android2d.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.GameRequestContent.Filters;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android.wrapper.AgeReporter;
import com.solsatra.android.wrapper.ActivityWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager
{

	// Permissions Section
	private static final List<String> readPermissions = Arrays.asList("public_profile");
	/**
	 * The single-entry permission lists are read through get(0) where one permission name is
	 * checked, as in hasPublishPermission and requestLogin.
	 */
	private static final List<String> emailPermissions = Collections.singletonList("email");
	private static final List<String> friendPermissions = Collections.singletonList("user_friends");
	private static final List<String> publishPermissions = Collections.singletonList("publish_actions");
	//End of Permissions Section
	public static int[]		stringIds = new int[] {
		R.string.SOCIAL_CANNOT_GO_BACK_EN,
		R.string.SOCIAL_CANNOT_GO_BACK_DE,
		R.string.SOCIAL_CANNOT_GO_BACK_FR,
		R.string.SOCIAL_CANNOT_GO_BACK_IT,
		R.string.SOCIAL_CANNOT_GO_BACK_SP,
		R.string.SOCIAL_CANNOT_GO_BACK_BR,
		R.string.SOCIAL_CANNOT_GO_BACK_BR,// Portugese
		R.string.SOCIAL_CANNOT_GO_BACK_JP,
		R.string.SOCIAL_CANNOT_GO_BACK_CN,
		R.string.SOCIAL_CANNOT_GO_BACK_KR,// Korean
		R.string.SOCIAL_CANNOT_GO_BACK_RU,
		R.string.SOCIAL_CANNOT_GO_BACK_TR,
		R.string.SOCIAL_CANNOT_GO_BACK_PL, // Polish
		R.string.SOCIAL_CANNOT_GO_BACK_EN,
		R.string.SOCIAL_CANNOT_GO_BACK_EN,
		R.string.SOCIAL_CANNOT_GO_BACK_TH,
		R.string.SOCIAL_CANNOT_GO_BACK_VI,
		R.string.SOCIAL_CANNOT_GO_BACK_AR,
		R.string.SOCIAL_CANNOT_GO_BACK_EN,
		R.string.SOCIAL_CANNOT_GO_BACK_ZT,
		R.string.SOCIAL_CANNOT_GO_BACK_CN,
		R.string.SOCIAL_CANNOT_GO_BACK_CN,
		R.string.SOCIAL_CANNOT_GO_BACK_SP
	};
	/**
	 * Replaced with an empty list by resetState; getFriend and getFriendCount read its items.
	 */
	protected static FriendList<FbUser>	friendList = new FriendList<FbUser>();
	/**
	 * Together with photoHeight, this sets the picture size asked for in Graph field strings and
	 * the size passed on when a stored photo is loaded; with 50 and 50 the field reads
	 * picture.width(50).height(50).
	 */
	public static int					photoWidth = 50;
	public static int					photoHeight = 50;
	static NameCounter					callbackHolder = new NameCounter();
	// Facebook
	private static CallbackManager 		callbackManager;
	/**
	 * Created in initSdk, started in onStart if not yet tracking, and stopped in onDestroy;
	 * accessTokenTracker follows the same cycle.
	 */
	private static ProfileTracker 		profileTracker;
	@SuppressLint("StaticFieldLeak")
	private static ShareDialog			shareDialog;
	private static GameRequestDialog	gameRequestDialog;
	private static AccessTokenTracker	accessTokenTracker;
	/**
	 * Filled by handleLoginResult; hasPublishPermission reads only this list, and hasPermission
	 * falls back to it when no access token is stored.
	 */
	static ArrayList<String>			grantedPermissions;
	protected static Profile			currentProfile;
	/**
	 * Set by init; getPhotoUrl joins appId and appKey with a "|" to form the access_token of the
	 * photo lookup.
	 */
	private static String				appId			= "";
	private static String				appKey			= "";
	/**
	 * Base URL of the photo lookup; tests and Play point it at the loopback stand-in server.
	 */
	public static String				graphUrl		= "https://graph.facebook.com/";
	/**
	 * When set with an id, fetchCurrentFriends loads this user's friends, and getPhotoUrl answers
	 * for this id from its avatarUrl.
	 */
	protected static FbUser				currentFriend	= null;
	/**
	 * A key mapped to null means a lookup was already started for that user, so getPhotoUrl
	 * returns null for it instead of asking the network again.
	 */
	private static HashMap<String, URL>	photoUrlCache	= new HashMap<String, URL>();	// userId : photo url
	private static boolean				loginInProgress	= false;
	/**
	 * Checked by onResume; it stays true while the publish-permission login is still under way.
	 */
	private static boolean				pendingPublish	= false;
	/**
	 * A negative value sends no limit parameter with the friends request; requestLogin resets it
	 * to -1.
	 */
	private static int					friendLimit     = -1;
	/**
	 * Set when requestLogin has to ask for the friend permission first; onResume fetches friends
	 * if the permission has arrived and then clears it.
	 */
	private static boolean              pendingFriendLogin = false;

	/**
	 * The share arguments onResume keeps while a publish-permission login runs, so the same post
	 * can be sent on a later resume.
	 */
	private static String pendingShareTitle,
			pendingShareUrl,
			pendingShareName,
			pendingShareCaption,
			pendingShareQuote,
			pendingShareImageUrl,
			pendingShareExtra,
			pendingSharePlaceId,
			pendingShareHashtag;
	/**
	 * Both flags are cleared on every onResume.
	 */
	private static boolean pendingFlagC = false;
	private static boolean pendingFlagD = false;

	// Friends Status Section
	static boolean					friendsLoaded	= false;
	/**
	 * isReady needs both friendsLoaded and friendsReady; resetState clears all three friend flags.
	 */
	public static boolean			friendsReady	= false;
	/**
	 * Set just before the friends request is sent; isBusy reports it.
	 */
	public static boolean			friendsBusy		= false;

	/**
	 * Set by resetState, cleared by addPhoto and loadDefaultPhotos.
	 */
	static boolean					photoLoadPending;
	/**
	 * Ids waiting for download; addPhoto moves an id here from failedPhotoIds, and adds its URL to
	 * pendingPhotoUrls at the same time.
	 */
	static ArrayList<String>		pendingPhotoIds		= new ArrayList<String>();
	static ArrayList<String>		failedPhotoIds		= new ArrayList<String>();
	/**
	 * Ids that queuePhotoDownload hands to threads that are already running, instead of starting a
	 * new thread; it takes at most two.
	 */
	static ArrayList<String>		activePhotoIds		= new ArrayList<String>();
	static ArrayList<URL>			pendingPhotoUrls	= new ArrayList<URL>();
	static ArrayList<URL>			failedPhotoUrls		= new ArrayList<URL>();

	/**
	 * Counts the PhotoFetchRunnable threads started by addPhoto, which starts none once the count
	 * reaches MAX_PHOTO_THREADS.
	 */
	static int						activePhotoThreads	= 0;
	static final int				MAX_PHOTO_THREADS	= 2;

	static Object					lock				= new Object();

	/**
	 * A 16384-byte buffered append stream over the photo file, opened again by every
	 * clearPhotoCache.
	 */
	static OutputStream				photoStream;

	/**
	 * Length of the photo file at the moment clearPhotoCache opened the stream.
	 */
	static int						photoFileLength		= 0;
	/**
	 * Byte position and size of each photo id inside the photo file; a length of 0 means no bytes
	 * are stored for that id yet.
	 */
	static Hashtable<String, Integer>	photoOffsets		= new Hashtable<String, Integer>();
	static Hashtable<String, Integer>	photoLengths		= new Hashtable<String, Integer>();

	static int						photoCounter		= 0;

	protected static String				friendLimitHolder;
	protected static String				coverUrl;

	// Access Token
	static AccessToken				accessToken;

	/**
	 * Set by initSdk and used for every login, dialog and share call; null until then.
	 */
	@SuppressLint("StaticFieldLeak")
	private static Activity				activity;

	/**
	 * Returns an empty FbUser rather than null when no friend is selected.
	 */
	public static FbUser getCurrentFriend()
	{
		return (currentFriend != null) ? currentFriend : new FbUser();
	}

	/**
	 * Takes the activity from ActivityWrapper, starts the SDK and callback manager, computes the
	 * signing key hashes, and creates the two trackers without starting them.
	 */
	@SuppressLint({ "PackageManagerGetSignatures", "InflateParams" })
	public static void initSdk()
	{
		activity = ActivityWrapper.getActivity();
		FacebookSdk.sdkInitialize(activity);
		callbackManager = CallbackManager.Factory.create();

		try
		{
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(),
					PackageManager.GET_SIGNATURES);

			// Each signing certificate is hashed with SHA and Base64-encoded; a failed package
			// lookup or a missing algorithm is caught, so setup goes on.
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				StringBuilder sb = new StringBuilder();
				sb.append("Signature:").append(Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("Facebook KeyHash error").append(e.toString());
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		profileTracker = new ProfileChangeTracker();
		FacebookManager.accessTokenTracker = new AccessTokenChangeTracker();

		// Begins with an empty list, so permission checks answer false until a login result fills
		// it.
		FacebookManager.grantedPermissions = new ArrayList<String>();
	}

	public static void reset()
	{
	} // end of reset()

	/**
	 * Shared by login, logout and requestLogin: clears all friend state and marks photos pending,
	 * before a new user or friend set is loaded.
	 */
	private static void resetState()
	{
		photoLoadPending = true;
		friendsLoaded = false;
		friendsReady = false;
		friendsBusy = false;
		currentFriend = null;
		friendList = new FriendList<FbUser>();
	}

	public static int getStoreId()
	{
		return ActivityWrapper.getStoreId();
	}

	/**
	 * Runs the profile fetch task on the UI thread.
	 */
	public static void refreshOnUiThread()
	{
		// Runs a ProfileFetchRunnable on the UI thread; the call returns at once.
		final ProfileFetchRunnable profFetchRunnable = new ProfileFetchRunnable();
		ActivityWrapper.getActivity().runOnUiThread(profFetchRunnable);
	}


	private static void fetchCurrentFriends()
	{
		// Fetch the friends of the current friend, or of the user when there is none
		if (currentFriend != null && currentFriend.id != null)
		{
			fetchFriends(FacebookManager.currentFriend.id);
		} else
		{
			// With no current friend, or one without an id, the request goes to /me/friends.
			fetchFriends(null);
		}
	}

	/**
	 * Calls addPhoto with no id MAX_PHOTO_THREADS times, which only starts threads up to the cap:
	 * with 0 running, two start; with 2 running, none start.
	 */
	public static void loadDefaultPhotos()
	{
		photoLoadPending = false;

		for (int i = 0; i < FacebookManager.MAX_PHOTO_THREADS; i++)
		{
			FacebookManager.addPhoto((String) null, (URL) null);
		}
	}

	/**
	 * openFileOutput does not accept path separators, so "/" becomes "\" and
	 * "facebook/Facebook_photos" names one flat file; returns null when the file cannot be opened.
	 */
	private static FileOutputStream openPhotoOutput(String path, int mode)
	{
		FileOutputStream result = null;
		try
		{
			result = ActivityWrapper.getContext().openFileOutput(path.replace("/", "\\"), Context.MODE_APPEND);
		} catch (FileNotFoundException e)
		{

		}
		return result;
	}

	/**
	 * Empties every photo table and queue and deletes the stored photo data, then opens a fresh
	 * append stream; init, login and logout call it.
	 */
	private static void clearPhotoCache()
	{
		photoOffsets = new Hashtable<String, Integer>();
		photoLengths = new Hashtable<String, Integer>();
		pendingPhotoIds = new ArrayList<String>();
		failedPhotoIds = new ArrayList<String>();
		activePhotoIds = new ArrayList<String>();

		pendingPhotoUrls = new ArrayList<URL>();
		failedPhotoUrls = new ArrayList<URL>();

		// Clean up FileSystem!
		try
		{
			// Removes the photo file and the offset and length files; any failure is caught so the
			// reset goes on.
			ActivityWrapper.getContext().getFileStreamPath("facebook\\Facebook_photos".replace("/", "\\")).delete();
			ActivityWrapper.getActivity().deleteFile("FileOfOffsets");
			ActivityWrapper.getActivity().deleteFile("FileOfLengths");
		} catch (Exception e)
		{
		}

		try
		{
			getPhotoFile("facebook").mkdir();
			// The old stream is closed before a new one replaces it, so it is not left open.
			if (photoStream != null)
			{
				photoStream.close();
			}
			final String FILE_NAME_CONST = "facebook/Facebook_photos";
			// If the delete above worked this is 0; otherwise it is the size of the file that
			// remains.
			photoFileLength = (int) getPhotoFile(FILE_NAME_CONST).length();
			photoStream = new BufferedOutputStream(
					openPhotoOutput(FILE_NAME_CONST, Context.MODE_APPEND),
					16384);
		} catch (Exception e)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("Facebook: exception create photo folder ").append(e.toString());
		}
	}

	/**
	 * Returns Object, so the fallback may be of any type.
	 */
	public static Object optString(JSONObject jobject, String name, Object fallback) {
		// Returns fallback when the object is null, the key is absent or the value cannot be read.
		if ((jobject != null) && (jobject.has(name))) {
			try {
				return jobject.getString(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return fallback;
	}

	/**
	 * Returns null when the object is null, the key is absent or its value cannot be read as an
	 * object.
	 */
	public static JSONObject optJsonObject(JSONObject jobject, String name) {
		if ((jobject != null) && (jobject.has(name))) {
			try {
				return jobject.getJSONObject(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Joins the field names with commas, e.g. ("id", "name") gives "id,name", and sends one
	 * asynchronous me request whose result reaches UserInfoCallback.
	 */
	public static void requestProfileFields(AccessToken accessToken, String... confFields)
	{
		GraphRequest request = GraphRequest.newMeRequest(
				accessToken,
				new UserInfoCallback(accessToken));

		Bundle parameters = new Bundle();
		StringBuilder valString = new StringBuilder();
		for ( int i = 0; i < confFields.length; i++ )
		{
			valString.append(confFields[i]);
			if ( i < confFields.length -1 )
				valString.append(",");
		}
		parameters.putString("fields", valString.toString());
		request.setParameters(parameters);
		request.executeAsync();
	}

	private static void registerLoginCallback(FacebookCallback<LoginResult> callback)
	{
		// Called before each login is started, so that login's result reaches the callback chosen
		// for it.
		LoginManager.getInstance().registerCallback(callbackManager, callback);
	}

	/**
	 * Replaces the stored granted permissions with the recently granted ones of a login result.
	 */
	static void handleLoginResult(LoginResult result)
	{
		// A null result or a null permission set leaves the stored list as it was; otherwise the
		// list is cleared, not merged.
		if (result != null)
		{
			Set<String> recentlyGranted = result.getRecentlyGrantedPermissions();
			if (recentlyGranted != null)
			{
				if (grantedPermissions == null)
				{
					grantedPermissions = new ArrayList<String>();
				}
				grantedPermissions.clear();
				for (String permission : recentlyGranted)
				{
					grantedPermissions.add(permission);

					StringBuilder sb = new StringBuilder();
					sb.append("Facebook publish per: ").append(permission);
				}
			}
		}
	}

	/**
	 * The recipient is used only when friends are loaded; with no friends, recipientIds stays null
	 * and the dialog is built without recipients.
	 */
	public static void sendGameRequest(FbUser recipient, FbUser[] invitedFriends, String message, String data)
	{
		List<String> recipientIds = null;

		if (getFriendCount() > 0)
		{
			if (invitedFriends != null && invitedFriends.length > 0)
			{
				List<String> jsonFriends = new ArrayList<String>();

				for (FbUser friend : invitedFriends)
				{
					jsonFriends.add(friend.id);
				}
			}

			if (recipient != null)
			{
				recipientIds = new ArrayList<String>();
				recipientIds.add(recipient.id);
			}
		}

		showGameRequestDialog(recipientIds, message, data);
	} // end of sendGameRequest()

	/**
	 * A null id only tops up the worker threads; a real id gets an offset entry of 0,0 if it has
	 * none, so the length lookup below cannot be null.
	 */
	public static void addPhoto(String photoId, URL photoUrl)
	{
		photoLoadPending = false;
		photoCounter = 0;

		if (photoId != null)
		{
			if (!photoOffsets.containsKey(photoId))
			{
				putPhotoOffsets(photoId, 0, 0);
			}

			// Only ids with no stored bytes that are not already waiting are queued; an id with a
			// length above 0 is not fetched again, and a failed id moves back to pending.
			if ((photoLengths.get(photoId).intValue() == 0) && !pendingPhotoIds.contains(photoId))
			{
				pendingPhotoIds.add(photoId);
				if (failedPhotoIds.contains(photoId))
				{
					failedPhotoIds.remove(photoId);
				}
				
				pendingPhotoUrls.add(photoUrl);
				if (failedPhotoUrls.contains(photoUrl))
				{
					failedPhotoUrls.remove(photoUrl);
				}
			}
		}
		
		// Starts one more PhotoFetchRunnable if fewer than MAX_PHOTO_THREADS are counted; a call
		// at the cap only queues.
		if (activePhotoThreads < FacebookManager.MAX_PHOTO_THREADS)
		{
			activePhotoThreads++;

			Thread photoThread = new Thread(new PhotoFetchRunnable());
			photoThread.start();
		}
	}

	private static void showGameRequestDialog(List<String> recipientIds, String message, String data)
	{
		GameRequestContent content = new GameRequestContent.Builder()
				.setMessage(message)
				.setData(data)
				.setRecipients(recipientIds)
				.build();

		// When the SDK says the dialog cannot be shown, nothing is shown and no error is returned.
		if (GameRequestDialog.canShow())
		{
			GameRequestDialog.show(activity, content);
		}
	}

	/**
	 * Same as sendGameRequest with several recipients; an empty or null array, or no loaded
	 * friends, leaves recipientIds null.
	 */
	public static void sendGameRequestToList(
			FbUser[] recipients,
			FbUser[] invitedFriends,
			String message,
			String data)
	{
		List<String> recipientIds = null;

		if (getFriendCount() > 0)
		{
			if (invitedFriends != null && invitedFriends.length > 0)
			{

				List<String> jsonFriends = new ArrayList<String>();

				for (FbUser friend : invitedFriends)
				{
					jsonFriends.add(friend.id);
				}
			}

			if (recipients != null && recipients.length > 0)
			{
				recipientIds = new ArrayList<String>();

				for (FbUser receiver : recipients)
				{
					recipientIds.add(receiver.id);
				}
			}
		}

		showGameRequestDialog(recipientIds, message, data);
	} // end of sendGameRequestToList()


	/**
	 * Needs initSdk first, since it uses the activity and callback manager. If a session exists
	 * and no token is stored, it takes the SDK's current token and requests the profile, then
	 * clears both photo caches.
	 */
	public static void init(String currentId, String currentKey)
	{
		appId = currentId;
		appKey = currentKey;
		FacebookSdk.setApplicationId(FacebookManager.appId);
		registerLoginCallback(new TokenCallback());

		shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, new PublishCallback2());

		gameRequestDialog = new GameRequestDialog(activity);
		gameRequestDialog.registerCallback(callbackManager, new RequestCallback2());

		if (isLoggedIn() == true)
		{
			if (accessToken == null)
			{
				accessToken = AccessToken.getCurrentAccessToken();

				StringBuilder sb = new StringBuilder();
				sb.append("Set mToken = ").append(accessToken);
			}

			if (accessToken != null)
			{
				requestProfileFields(accessToken, "id", "name", "first_name", "middle_name", "last_name", "photos");
			}
		}
		clearPhotoCache();

		if (photoUrlCache != null)
		{
			photoUrlCache.clear();
		}
	}

	/**
	 * Does nothing without a stored access token. The name argument becomes the content title, and
	 * the report to AgeReporter runs even when the dialog cannot be shown.
	 */
	public static void shareLink(String title, String url, String name, String caption, String quote, String imageUrl, String extra, String placeId, String hashtag)
	{
		if (accessToken != null)
		{
			ShareHashtag shareHashtag = new ShareHashtag.Builder()
					.setHashtag(hashtag)
					.build();

			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(url))
					.setContentTitle(name)
					.setShareHashtag(shareHashtag)
					.setQuote(quote)
					.setImageUrl(Uri.parse(imageUrl))
					.setPlaceId(placeId)
					.build();

			if (ShareDialog.canShow(ShareLinkContent.class))
			{
				FacebookManager.shareDialog.show(linkContent);
			}
			AgeReporter.report(1, FacebookManager.getStoreId());
		}
	} // end of shareLink()

	/**
	 * Makes sure worker threads are running, then queues each id in turn through
	 * queuePhotoDownload.
	 */
	public static void fetchPhotos(String[] photoIds)
	{
		loadDefaultPhotos();

		for (int i = 0; i < photoIds.length; i++)
		{
			queuePhotoDownload(photoIds[i]);
		}
	}

	public static void sendNonFriendRequest(String message, String data)
	{
		String audienceString = "APP_NON_USERS";
		// Because audienceString holds APP_NON_USERS, the dialog is filtered to people who do not
		// use the app.
		Filters filtersEnum = Filters.APP_NON_USERS;

		if (audienceString.equals("APP_USERS"))
		{
			filtersEnum = Filters.APP_USERS;
		}

		GameRequestContent content = new GameRequestContent.Builder()
				.setMessage(message)
				.setData(data)
				.setFilters(filtersEnum)
				.build();

		if (GameRequestDialog.canShow())
		{
			GameRequestDialog.show(activity, content);
		}
	} // end of sendNonFriendRequest()

	/**
	 * Returns null and queues a download when no bytes are stored; an id with no offset entry
	 * throws inside readPhotoBytes, which lands in the catch and queues it the same way.
	 */
	public static Image loadFriendPhoto(String id)
	{
		Image photoObj = null;
		try
		{
			if (id != null && id.length() > 0)
			{
				InputStream is = readPhotoBytes(id);

				if (is != null)
				{
					// The stored bytes and the configured photo size are passed to Image.a, and
					// the stream is closed after.
					photoObj = Image.a(is, FacebookManager.photoWidth, FacebookManager.photoHeight);
					is.close();
					{
						StringBuilder sb = new StringBuilder();
						sb.append("Facebook: create non-friends ID").append(id).append(" p:").append(photoObj);
					}
				} else
				{
					FacebookManager.queuePhotoDownload(id);
				}
			}
		} catch (Exception e)
		{
			photoObj = null;
			FacebookManager.queuePhotoDownload(id);
		}
		return photoObj;
	} // end of loadFriendPhoto(String id)

	/**
	 * Returns null if the file is missing; readPhotoBytes then fails inside its try and returns
	 * null.
	 */
	private static FileInputStream openPhotoInput(String id)
	{
		FileInputStream result = null;
		try
		{
			result = ActivityWrapper.getContext().openFileInput(id.replace("/", "\\"));
		} catch (FileNotFoundException e)
		{

		}
		return result;
	}

	private static File getPhotoFile(String id)
	{
		return ActivityWrapper.getContext().getFileStreamPath(id.replace("/", "\\"));
	}

	/**
	 * 
	 * @param userId - The user id of who we're looking for the picture of.
	 * @return An URL if the photo exists or null.
	 */
	static URL getPhotoUrl(String userId)
	{
		URL photoUrl = null;

		if (currentFriend != null && userId.equals(currentFriend.id))
		{
			photoUrl = currentFriend.avatarUrl;
		} else
		{
			int count = getFriendCount();

			for (int i = 0; i < count; i++)
			{
				FbUser friend = getFriend(i);

				if (userId.equals(friend.id))
				{
					return friend.avatarUrl;
				}
			}

			if (photoUrl == null)
			{
				if (photoUrlCache.size() > 0 && photoUrlCache.containsKey(userId))
				{
					photoUrl = (URL) photoUrlCache.get(userId);
				} else
				{
					// The null placeholder goes in before the request, so a failed lookup is not
					// repeated by later calls.
					photoUrlCache.put(userId, null);

					// This unencoded form is used only if the UTF-8 encoding below throws.
					String urlString = graphUrl + userId + "?access_token=" + appId + "|"
							+ appKey + "&fields=picture.width(" + photoWidth + ").height(" + photoHeight
							+ ")";
					// Encode the string to utf-8 (e.g.: %7C instead of |)
					String encodedUrl = "picture.width(" + photoWidth + ").height(" + photoHeight + ")";
					try
					{
						// With id 123 and size 50 the query becomes
						// access_token=<appId>%7C<appKey>&fields=picture.width%2850%29.height%2850%29,
						// since URLEncoder turns "|", "(" and ")" into %7C, %28 and %29.
						urlString = graphUrl + userId
								+ "?access_token="
								+ URLEncoder.encode(appId + "|" + appKey, "UTF-8")
								+ "&fields="
								+ URLEncoder.encode(encodedUrl, "UTF-8");
					} catch (UnsupportedEncodingException e)
					{
						StringBuilder sb = new StringBuilder();
						sb.append("Facebook: getPhotoUrl: Error: ").append(e.toString());
						e.printStackTrace();
					}

					String jsonString = null;
					jsonString = ActivityWrapper.fetchUrl(urlString);

					// A null or empty reply leaves photoUrl null and the null placeholder in
					// place.
					if (jsonString != null && jsonString.compareTo("") != 0)
					{
						try
						{
							// The reply must look like {"picture":{"data":{"url":...}}};
							// getJSONObject throws when a key is missing, which ends in the
							// JSONException catch.
							JSONObject jobj = new JSONObject(jsonString);
							JSONObject dataObj = (JSONObject) jobj.getJSONObject("picture");

							if (dataObj != null)
							{
								dataObj = dataObj.getJSONObject("data");

								if (dataObj != null)
								{
									try
									{
										photoUrl = new URL(dataObj.getString("url"));
										// Only a URL that parses replaces the null placeholder in
										// the cache.
										photoUrlCache.put(userId, photoUrl);
									} catch (MalformedURLException e)
									{
										photoUrl = null;
									}
								}
							}
						} catch (JSONException e)
						{
							StringBuilder sb = new StringBuilder();
							sb.append("Facebook: getPhotoUrl: Error: ").append(e.toString());
							e.printStackTrace();
						}
					}
				}
			}
		}
		return photoUrl;
	}

	/**
	 * Handles the threaded download queue.
	 * 
	 * @param photoId - The photo Id of the friend that we're about to fetch from FB
	 */
	public static void queuePhotoDownload(String photoId)
	{
		boolean startThread = true;

		if (FacebookManager.activePhotoThreads > 0)
		{
			if (FacebookManager.activePhotoIds.size() < 2)
			{
				if (pendingPhotoIds.contains(photoId) || failedPhotoIds.contains(photoId))
				{
					FacebookManager.activePhotoIds.add(photoId);
					startThread = false;
				}
			} else
			{
				startThread = false;
			}
		}

		if (startThread)
		{
			Thread photoThread = new Thread(new ImageLoadRunnable(photoId));
			photoThread.start();
		}
	}

	/**
	 * Reads length bytes starting at offset from the photo file; a length of 0, an error or a
	 * short read gives null, and an id without table entries throws a NullPointerException to the
	 * caller.
	 */
	public static InputStream readPhotoBytes(String photoId)
	{
		int offset = (photoOffsets.get(photoId).intValue());
		int length = (photoLengths.get(photoId).intValue());
		InputStream is = null;

		if (length == 0)
		{
			is = null;
		} else
		{
			byte buffer[] = new byte[length];

			try
			{
				String FILE_NAME_CONST = "facebook/Facebook_photos";
				BufferedInputStream fis = new BufferedInputStream(openPhotoInput(FILE_NAME_CONST));

				fis.skip(offset);
				int read = fis.read(buffer);
				fis.close();
				if (read < length)
				{
					return null;
				}
			} catch (Exception e)
			{
				return null;
			}

			is = new ByteArrayInputStream(buffer);
		}
		return is;
	}

	/**
	 * An id of "42" gives the path /42/friends; null or empty asks for /me/friends. Nothing is
	 * sent without an access token, and friendsBusy is set before the request goes out.
	 */
	private static void fetchFriends(String id)
	{
		String friendsRequestPath = new StringBuilder().append("/me/friends").toString();
		
		if (id != null && !id.isEmpty())
		{
			friendsRequestPath = new StringBuilder().append("/").append(id).append("/friends").toString();
		}
		
		if (FacebookManager.accessToken != null)
		{
			Bundle graphBundle = new Bundle();
			graphBundle.putString(
					"fields",
					"id,first_name,middle_name,last_name,name,picture.width(" + photoWidth
							+ ").height(" + photoHeight + "),installed");
			// A limit set by setPendingLimit is sent only when it is 0 or more.
			if ( friendLimit >=0 )
				graphBundle.putString("limit", "" +friendLimit);
			
			GraphRequest fetchFriendRequest = new GraphRequest(
					FacebookManager.accessToken,
					friendsRequestPath,
					null,
					HttpMethod.GET,
					new FriendsCallback());

			fetchFriendRequest.setParameters(graphBundle);
			friendsBusy = true;
			fetchFriendRequest.executeAsync();
		}
	}

	/**
	 * Looks only at permissions from the last login result, not at the token's permissions.
	 */
	private static boolean hasPublishPermission()
	{
		return (FacebookManager.grantedPermissions != null)
				? FacebookManager.grantedPermissions.contains(publishPermissions.get(0))
				: false;
	}

	/**
	 * Uses the token's permission set when a token is stored, otherwise the granted list,
	 * otherwise false.
	 */
	private static boolean hasPermission(String permission)
	{
		return (FacebookManager.accessToken != null) ? FacebookManager.accessToken.getPermissions().contains(permission)
				: ((FacebookManager.grantedPermissions != null)
						? FacebookManager.grantedPermissions.contains(permission)
								: false);
	}

	/**
	 * Fills each field only when its key is present; a JSONException or a bad URL stops parsing at
	 * that point, and the partly filled user is still returned.
	 */
	static FbUser parseFriend(JSONObject friendData)
	{
		{
			StringBuilder sb = new StringBuilder();
			sb.append("Friend data:").append(friendData.toString());
		}
		FbUser friend = new FbUser();

		try
		{
			if (friendData.has("id"))
			{
				friend.id = friendData.getString("id");

				StringBuilder sb = new StringBuilder();
				sb.append("Friend id:").append(friend.id);
			}

			if (friendData.has("first_name"))
			{
				friend.firstName = friendData.getString("first_name");

				StringBuilder sb = new StringBuilder();
				sb.append("Friend first name:").append(friend.firstName);
			}

			if (friendData.has("last_name"))
			{
				friend.lastName = friendData.getString("last_name");

				StringBuilder sb = new StringBuilder();
				sb.append("Friend last name:").append(friend.lastName);
			}

			if (friendData.has("name"))
			{
				friend.fullName = friendData.getString("name");

				StringBuilder sb = new StringBuilder();
				sb.append("Friend name:").append(friend.fullName);
			}

			if (friendData.has("installed"))
			{
				friend.installed = friendData.getBoolean("installed");

				StringBuilder sb = new StringBuilder();
				sb.append("Friend installed:").append(String.valueOf(friend.installed));
			}
			
			if (friendData.has("picture") && friendData.getJSONObject("picture").has("data"))
			{
				JSONObject pictureData = friendData.getJSONObject("picture").getJSONObject("data");
				if (pictureData.has("url"))
				{
					String url = pictureData.getString("url");

					if (url != null)
					{
						friend.avatarUrl = new URL(
								pictureData.getString("url").replace(new StringBuilder().append('\\').toString(), ""));

						StringBuilder sb = new StringBuilder();
						sb.append("Friend photo:").append(friend.avatarUrl.toString());
					}
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}

		return friend;
	}
	
	/**
	 * Stores both values for the id together, so photoOffsets and photoLengths keep the same keys.
	 */
	static void putPhotoOffsets(String photoId, int offset, int length)
	{
		photoOffsets.put(photoId, Integer.valueOf(offset));
		photoLengths.put(photoId, Integer.valueOf(length));
	}// end of putPhotoOffsets(String photoId, int offset, int length)

	/**
	 * Returns the stored token's string, or the SDK's current token when none is stored, or null
	 * when neither exists.
	 */
	public static String getPassword()
	{
		String password = null;
		if (FacebookManager.accessToken == null)
		{
			if ((AccessToken.getCurrentAccessToken() != null))
			{
				password = AccessToken.getCurrentAccessToken().getToken();
			}
		} else
		{
			password = FacebookManager.accessToken.getToken();
		}
		return password;
	}

	/**
	 * Runs only when not logged in: clears the URL cache, friend state and photo cache, then
	 * starts a login asking for public_profile.
	 */
	public static void login()
	{
		loginInProgress = false;

		if (!FacebookManager.isLoggedIn())
		{
			registerLoginCallback(new LoginCallback());
			photoUrlCache.clear();
			List<String> permissions = readPermissions;
			resetState();
			clearPhotoCache();

			{
				StringBuilder sb = new StringBuilder();
				sb.append("Facebook: login ").append(permissions.size());
			}

			if (activity != null)
			{
				LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
			}

		}
	} // end of login()

	/**
	 * requestLogin resets the limit to -1, so a limit must be set after requestLogin to reach the
	 * friends request that follows.
	 */
	public static void setPendingLimit( int limit )
	{
		friendLimit = limit;
	}

	/**
	 * Out-of-range positions throw CursorIndexOutOfBoundsException rather than returning null.
	 */
	public static FbUser getFriend(int location)
	{
		FriendList<FbUser> list = friendList;
		if (location < 0)
		{
			throw new CursorIndexOutOfBoundsException("Before first object.");
		}
		if (location >= list.items.size())
		{
			throw new CursorIndexOutOfBoundsException("After last object.");
		}
		return (FbUser) list.items.get(location);
	}

	/**
	 * Local state and caches are always cleared; the SDK logout runs only when the SDK still holds
	 * a current token.
	 */
	public static void logout()
	{
		resetState();
		clearPhotoCache();
		if (photoUrlCache != null)
		{
			photoUrlCache.clear();
		}

		if (AccessToken.getCurrentAccessToken() != null)
		{
			if (FacebookManager.accessToken != null)
			{
				FacebookManager.accessToken = null;
			}
			LoginManager.getInstance().logOut();
		}
	} // end of logout()

	/**
	 * Without the friend permission it starts a login for user_friends and sets
	 * pendingFriendLogin, so onResume fetches friends afterwards; with it, friends are fetched
	 * now.
	 */
	public static void requestLogin()
	{
		
		resetState();

		friendLimit = -1;
		requestProfileFields(accessToken, "id", "name", "first_name", "middle_name", "last_name", "photos", "installed");
		String friendPermission = FacebookManager.friendPermissions.get(0);
		if (!hasPermission(friendPermission))
		{
			List<String> permissions = FacebookManager.friendPermissions;

			if (activity != null)
			{
				registerLoginCallback(new RequestCallback());
				LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
			}
			
			pendingFriendLogin = true;
		} else
		{
			fetchCurrentFriends();
		}
	} // end of requestLogin()

	public static boolean isReady()
	{
		return (friendsLoaded && friendsReady);
	}

	public static int getFriendCount()
	{
		return (friendList != null) ? friendList.items.size() : 0;
	}

	public static boolean isBusy()
	{
		return friendsBusy;
	}

	public static boolean isLoggedIn()
	{
		// Both a current profile and a current token are needed to count as logged in.
		return (Profile.getCurrentProfile() != null && AccessToken.getCurrentAccessToken() != null);
	}

	public static boolean isFriendsEnabled()
	{
		return false;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// initSdk must have run, since callbackManager is created there; login and dialog results
		// reach their callbacks through this call.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public static void onDestroy()
	{
		if (profileTracker != null && profileTracker.isTracking())
		{
			profileTracker.stopTracking();
		}

		if (FacebookManager.accessTokenTracker != null && FacebookManager.accessTokenTracker.isTracking())
		{
			FacebookManager.accessTokenTracker.stopTracking();
		}
	}

	public static void onPause()
	{		
			
	}

	public static void onResume()
	{
		// The label lets the permission branch leave the block and skip the share code until a
		// later resume.
		publish:
		if (pendingPublish)
		{
				String title   = pendingShareTitle;
				String url     = pendingShareUrl;
				String name    = pendingShareName;
				String caption = pendingShareCaption;
				String quote   = pendingShareQuote;
				String imgUrl  = pendingShareImageUrl;
				String extra   = pendingShareExtra;
				String placeId = pendingSharePlaceId;
				String hashtag = pendingShareHashtag;

				// Without publish permission, a publish login is started, the share fields are
				// saved again and pendingPublish stays true.
				if (!hasPublishPermission())
				{
					try
					{
						if (activity != null)
						{
							registerLoginCallback(new PublishCallback());
							LoginManager.getInstance().logInWithPublishPermissions(activity, publishPermissions);
						}
						pendingShareTitle = title;
						pendingShareUrl = url;
						pendingShareName = name;
						pendingShareCaption = caption;
						pendingShareQuote = quote;
						pendingShareImageUrl = imgUrl;
						pendingShareExtra = extra;
						pendingSharePlaceId = placeId;
						pendingShareHashtag = hashtag;

						pendingPublish = true;
						break publish;
					} catch (Exception e)
					{
						StringBuilder sb = new StringBuilder();
						sb.append("Post exception: ").append(e.toString());
					}
				}
				// From here the post is sent once through ShareApi, without a dialog, and reported
				// to AgeReporter.
				pendingPublish = false;


				if (FacebookManager.accessToken != null)
				{
					ShareHashtag shareHashtag = new ShareHashtag.Builder()
							.setHashtag(hashtag)
							.build();

					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setContentUrl(Uri.parse(url))
							.setContentTitle(name)
							.setShareHashtag(shareHashtag)
							.setQuote(quote)
							.setImageUrl(Uri.parse(imgUrl))
							.setPlaceId(placeId)
							.build();

					ShareApi shareApi = new ShareApi(linkContent);

					if (shareApi.canShare())
					{
						shareApi.share(new ShareCallback());
					}

					AgeReporter.report(2, FacebookManager.getStoreId());
				}
		}
		// The friend flag is cleared on every resume, so a deferred friend fetch gets one chance,
		// on the next resume.
		String friendPermission = FacebookManager.friendPermissions.get(0);
		if (pendingFriendLogin && hasPermission(friendPermission))
		{
			fetchCurrentFriends();
		}
		
		pendingFriendLogin = false;

		pendingFlagD = false;
		pendingFlagC = false;
	} // end of onResume()

	public static void onStart()
	{
		// Starts both trackers if they are not yet tracking and takes a snapshot of the current
		// profile.
		if (profileTracker != null)
		{
			if (!profileTracker.isTracking())
			{
				profileTracker.startTracking();
			}

			FacebookManager.currentProfile = Profile.getCurrentProfile();
		}

		if (FacebookManager.accessTokenTracker != null)
		{
			if (!FacebookManager.accessTokenTracker.isTracking())
			{
				FacebookManager.accessTokenTracker.startTracking();
			}
		}

		// A logged-in session gets its profile requested again on each start.
		if (isLoggedIn() == true)
		{
			requestProfileFields(accessToken, "id", "name", "first_name", "middle_name", "last_name", "photos");
		}
	}

	public static void onStop()
	{}

	/**
	 * Shows a MessageDialogRunnable on the UI thread; any exception while posting it is caught and
	 * dropped.
	 */
	public static void postToUi(String title, String msg, String btnOkCaption)
	{
		try
		{
			ActivityWrapper.getActivity().runOnUiThread(new MessageDialogRunnable(title, msg, btnOkCaption));

		} catch (Exception e)
		{

		}
	}
}// end of FacebookManager
