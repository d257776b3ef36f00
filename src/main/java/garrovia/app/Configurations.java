/*
 * Holds app-wide setup and shared helpers. As the Application subclass, it initialises the Parse
 * SDK in onCreate, saves an anonymous current user and opens the default shared preferences. Its
 * static constants name the Parse classes and columns that the rest of the app reads and writes.
 * Static helpers cover a single loading overlay kept in the shared hud field, image loading and
 * saving on Parse objects, number and time labels, and link extraction. Two server flows are
 * included: sending a push along with a matching Notifications row, and keeping a per-user likes
 * count with a badge.
 */
package garrovia.app;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Configurations extends Application
{

    /**
     * Content type codes for posts run from 1 to 6; TYPE_OPEN_PROFILE_FRAGMENT lies well outside
     * that range, so it cannot be mistaken for one of them.
     */
    public static final int TYPE_OPEN_PROFILE_FRAGMENT = 1122;
    public static final int TYPE_TEXT = 0x1;
    public static final int TYPE_VIDEO = 0x2;
    public static final int TYPE_AUDIO = 0x3;
    public static final int TYPE_IMAGE = 0x4;
    public static final int TYPE_GIF = 0x5;
    public static final int TYPE_POOL = 0x6;

    /**
     * A shared, mutable list of strings visible to every caller in the process; nothing here
     * clears it, so its contents last until some caller empties it or the process ends.
     */
    public static List<String> photosArray = new ArrayList<>();


    /**
     * The keys below are Parse class and column names, which Parse matches by plain string, so
     * they must match the server schema exactly. The Buzz media file key and the comment audio key
     * are both audioFile, each in its own class.
     */
    public static String BUZZ_CLASS_NAME = "Buzz";
    public static String BUZZ_COVER = "coverImage";
    public static String BUZZ_MEDIA_FILE = "audioFile";
    public static String BUZZ_AUDIO_LENGTH = "AudioLength";
    public static String BUZZ_CONTENT_TYPE = "ContentType";
    public static String BUZZ_INTERESTS = "buzzInterests";
    public static String BUZZ_INTERESTS_IDS = "buzzInterestsIds";
    public static String BUZZ_TOPICS = "buzzTopics";
    public static String BUZZ_TOPICS_IDS = "buzzTopicsIds";
    public static String BUZZ_USER_POINTER = "userPointer";
    public static String BUZZ_TEXT = "postBody";
    public static String BUZZ_LIKED_BY = "likedBy";
    public static String BUZZ_PLAYED_BY = "playedBy";
    public static String BUZZ_PLAYED_COUNT = "playedByCount";
    public static String COMMENTS_COUNT = "commentsCount";
    public static String REPORTED_BY = "reportedBy";
    public static String BLOCKED_BY = "blockedBy";

    public static String FOLLOWINGS_CLASS = "Followings";
    public static String FOLLOWINGS_FOLLOWER = "Follower";
    public static String FOLLOWINGS_FOLLOWED = "Followed";

    /**
     * _User is the Parse built-in user class, so these keys are columns on ParseUser objects.
     */
    public static String USER_CLASS = "_User";
    public static String USER_USERNAME = "username";
    public static String USER_PHONE_NUMBER = "phoneNumber";
    public static String USER_AVATAR = "avatar";
    public static String USER_COVER = "CoverImage";
    public static String USER_FULL_NAME = "fullName";
    public static String USER_WEBSITE = "website";
    public static String USER_PASSWORD = "password";
    public static String USER_EMAIL = "email";
    public static String USER_BIO = "userBio";
    public static String USER_FULL_NAME_LC = "fnLowercase";
    public static String USER_JOINED_GROUPS = "inCollections";
    public static String USER_CAN_GET_PUSH = "canGetPush";
    public static String USER_FB = "fbLink";
    public static String USER_TWITTER = "twitterLink";
    public static String USER_INSTAGRAM = "instaLink";
    public static String USER_LINKEDIN = "linkedinLink";


    public static String USER_FAF_CLASS = "UserFollowersAndFollowings";
    public static String USER_FAF_USER_POINTER = "UserPointer";
    public static String USER_FAF_FOLLOWED_BY = "followedBy";
    public static String USER_FAF_IS_FOLLOWING = "isFollowing";

    public static String BUZZ_COMMENTS_CLASS = "BuzzComments";
    public static String BUZZ_POST_POINTER = "BuzzPointer";
    public static String BUZZ_COMMENT_BODY = "CommentBody";
    public static String BUZZ_COMMENT_AUDIO = "audioFile";
    public static String BUZZ_COMMENT_USER_POINTER = "CommentUserPointer";
    public static String BUZZ_COMMENT_CONTENT_TYPE = "ContentType";
    public static String BUZZ_COMMENT_AUDIO_LENGTH = "AudioLength";

    public static String BUZZ_INTERESTS_CLASS = "BuzzInterests";
    public static String BUZZ_INTERESTS_TITLE = "Title";
    public static String BUZZ_INTERESTS_AUDIO_COUNT = "AudioCounts";
    public static String BUZZ_INTERESTS_COVER_IMAGE = "CoverImage";

    public static String BUZZ_TOPICS_CLASS = "BuzzTopics";
    public static String BUZZ_TOPICS_TITLE = "Title";
    public static String BUZZ_TOPICS_DESCRIPTION = "Description";
    public static String BUZZ_TOPICS_AUDIO_COUNT = "AudioCounts";
    public static String BUZZ_TOPICS_COVER_IMAGE = "CoverImage";
    public static String BUZZ_TOPICS_ICON_IMAGE = "Icon";
    public static String BUZZ_TOPICS_FOLLOWED_BY = "FollowedBy";


    public static String COLLECTIONS = "Collections";
    public static String COLLECTIONS_NAME = "name";
    public static String COLLECTIONS_DESCRIPTION = "description";
    public static String COLLECTIONS_MEMBERS_LIST = "members";
    public static String COLLECTIONS_OWNER = "owner";
    public static String COLLECTIONS_COVER = "cover";
    public static String COLLECTIONS_USER_NAME = "shortName";
    public static String COLLECTIONS_TAG_LIST = "Tags";

    public static String TAG = "log-";
    /**
     * Maps each power of 1000 to its suffix. FormatNumber uses floorEntry to pick the largest key
     * not above the value, so the keys must stay ascending powers that start at 1000.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();

    static
    {
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    public static String NOTIFICATIONS_CLASS_NAME = "Notifications";
    public static String NOTIFICATIONS_CURRENT_USER = "currUser";
    public static String NOTIFICATIONS_OTHER_USER = "otherUser";
    public static String NOTIFICATIONS_TEXT = "text";
    public static String NOTIFICATIONS_CREATED_AT = "createdAt";
    public static String NOTIFICATIONS_TYPE = "pushType";

    /**
     * Assigned in onCreate; null before the Application has been created.
     */
    public static SharedPreferences prefs;
    boolean isParseInitialized = false;

    /**
     * The overlay that showHUD opened most recently. A second call replaces the reference, so
     * hideHUD reaches only the newest dialog.
     */
    public static Dialog hud;

    public static boolean allowPush = false;

    /**
     * Type strings for the notificationType argument, which sendPushNotification writes to the
     * pushType column; readers of Notifications rows compare against these exact strings.
     */
    public static String NOTIFICATIONS_TYPE_GROUP_FOLLOW = "GROUP-FOLLOW";
    public static String NOTIFICATIONS_TYPE_USER_FOLLOW = "USER-FOLLOW";
    public static String NOTIFICATIONS_TYPE_MESSAGE = "NEW-MESSAGE";
    public static String NOTIFICATIONS_TYPE_COMMENT = "NEW-COMMENT";

    public static String SUPPORT_EMAIL_ADDRESS = "email@mail.com";

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The flag is per instance; since Android creates one Application object per process, this
        // block runs once per process.
        if (!isParseInitialized)
        {
            // Parse must be initialised before any other Parse call below, including
            // enableAutomaticUser; the server URL comes from the server_url string resource.
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId("YOUR_PARSE_APPLICATION_ID")
                    .clientKey("YOUR_PARSE_CLIENT_KEY")

                    .server(getString(R.string.server_url))
                    .build()
            );
            Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE);
            // With automatic users, ParseUser.getCurrentUser() returns an anonymous user instead
            // of null when nobody has logged in. It is saved at once, so that it has an objectId
            // like any other user.
            ParseUser.enableAutomaticUser();
            // The save runs in the background and its result is not checked, so onCreate does not
            // wait on the network.
            ParseUser.getCurrentUser().saveInBackground();
            isParseInitialized = true;
            // prefs is assigned inside the same guard, after Parse is set up.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    public static boolean isInternetConnectionAvailable(Context ctx)
    {
        ConnectivityManager cn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nf = cn.getActiveNetworkInfo();
        if (nf != null && nf.isConnected())
            return true;
        else
            return false;
    }

    public static void showHUD(Context ctx)
    {
        Log.i(TAG, "HUD SHOWN!");
        // An overlay that is still showing over the same screen is dismissed first, so that
        // hideHUD always closes the one that is left.
        if (hud != null && hud.isShowing() && ((ContextWrapper) hud.getContext()).getBaseContext() == ctx)
        {
            hud.dismiss();
        }
        // Theme_Black makes the dialog fill the screen; the transparent background set below lets
        // the screen show through around the hud layout.
        hud = new Dialog(ctx, android.R.style.Theme_Black);
        View view = LayoutInflater.from(ctx).inflate(R.layout.hud, null);
        // Not cancelable, so the back key and outside taps leave the overlay open; only hideHUD,
        // or a later showHUD on the same screen, closes it.
        hud.setCancelable(false);
        // Window features must be requested before setContentView, which is why this call comes
        // before the content is set.
        hud.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hud.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        hud.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        hud.setContentView(view);
        hud.show();
    }

    /**
     * Dismisses the newest overlay only. The field is not cleared, so the reference stays until
     * the next showHUD.
     */
    public static void hideHUD()
    {
        if (hud != null)
        {
            hud.dismiss();
        }
    }

    /**
     * Fills imgView from a field of dataObj. A ParseFile field is downloaded and decoded in the
     * background, a missing file shows the dummy_banner drawable through Glide, and the avatar
     * field is loaded through Glide from its string.
     */
    public static void getParseImage(Context ctx, ImageView imgView, ParseObject dataObj, String fieldName)
    {
        Log.e("CLASS_NAME", fieldName);
        if (fieldName != Configurations.USER_AVATAR)
        {
            ParseFile parseImageFile = dataObj.getParseFile(fieldName);
            if (parseImageFile != null)
            {
                parseImageFile.getDataInBackground(new GetDataCallback()
                {
                    public void done(byte[] data, ParseException e)
                    {
                        // On a download error, or when the bytes do not decode to a bitmap, the
                        // view keeps whatever it showed before.
                        if (e == null)
                        {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            if (bitmap != null)
                            {
                                imgView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }

            else
            {
                Glide.with(ctx).load(R.drawable.dummy_banner).into(imgView);
            }
        }
        else
        {
            // The avatar field holds an image URL rather than a ParseFile
            Glide.with(ctx).load(dataObj.getString(fieldName)).into(imgView);
        }
    }

    /**
     * Compresses the bitmap shown in imgView to JPEG at full quality and puts it on dataObj as
     * image.jpg. Saving dataObj is left to the caller. The view's drawable must be a
     * BitmapDrawable, or the cast throws ClassCastException.
     */
    public static void saveParseImage(ImageView imgView, ParseObject dataObj, String fieldName)
    {
        Bitmap bitmap = ((BitmapDrawable) imgView.getDrawable()).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] image = stream.toByteArray();
        ParseFile file = new ParseFile("image.jpg", image);
        dataObj.put(fieldName, file);
    }

    /**
     * Scales the image so the longer side becomes maxSize and the other side keeps the aspect
     * ratio, rounded down by integer division. For example, 800x600 with maxSize 400 gives
     * 400x300, and 600x800 gives 300x400. A square image takes the else branch and becomes maxSize
     * on both sides. Smaller images are scaled up as well, and filtering is off.
     */
    public static Bitmap scaleBitmapToMaxSize(int maxSize, Bitmap bitmap)
    {
        int outWidth;
        int outHeight;
        int inWidth = bitmap.getWidth();
        int inHeight = bitmap.getHeight();
        if (inWidth > inHeight)
        {
            outWidth = maxSize;
            outHeight = (inHeight * maxSize) / inWidth;
        }
        else
        {
            outHeight = maxSize;
            outWidth = (inWidth * maxSize) / inHeight;
        }
        return Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, false);
    }

    /**
     * Builds a short count label with at most one decimal, and only when the scaled value is below
     * 10. For 1234, the k entry gives truncated = 1234 / 100 = 12, and since 1.2 differs from 1,
     * the result is 1.2k. For 15000, truncated is 150, not below 100, so the result is 15k. For
     * 1000, truncated is 10 and 1.0 equals 1, so the result is 1k. Digits are cut, not rounded:
     * 1999 gives 1.9k.
     */
    public static String FormatNumber(long value)
    {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return FormatNumber(Long.MIN_VALUE + 1);
        // A negative value reuses the positive path, with a minus sign put in front.
        if (value < 0) return "-" + FormatNumber(-value);
        // Below 1000 no suffix applies, and floorEntry would find no key for such a value.
        if (value < 1000) return Long.toString(value);

        Map.Entry<Long, String> e = suffixes.floorEntry(value);

        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the unit keeps one digit after the decimal point inside
        // truncated.
        long truncated = value / (divideBy / 10);

        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);

        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * Gives a relative label for how long ago checkDate was, in the largest unit that fits. Units
     * are floored, so 90 minutes gives diffHours 1 and the label 1 hours ago. If anything in the
     * try block throws, the empty string is returned.
     */
    public static String timeAgoSinceDate(Date checkDate)
    {
        String newTime = "";
        try
        {
            SimpleDateFormat dateFormatNeeded = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss");

            // Formatting and then parsing back with a seconds-precision pattern drops the
            // milliseconds of checkDate before the difference is taken.
            Date convertedDate = dateFormatNeeded.parse(dateFormatNeeded.format(checkDate));
            Date currentDate = new Date();

            long diff = currentDate.getTime() - convertedDate.getTime();
            long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
            long diffDays = TimeUnit.MILLISECONDS.toDays(diff);


            // The checks run from the smallest unit upward, so each branch only sees differences
            // the earlier ones rejected; a day or more is reported in whole days.
            if (diffSeconds < 60)
                newTime = diffSeconds + " seconds ago";
            else if (diffMinutes < 60)
                newTime = diffMinutes + " minutes ago";
            else if (diffHours < 24)
                newTime = diffHours + " hours ago";
            else
                newTime = diffDays + " days ago";

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return newTime;
    }

    /**
     * Formats a duration as mm:ss, or as hh:mm:ss once there is a full hour. For example, 3725000
     * ms is 1 hour, 2 minutes and 5 seconds, giving 01:02:05, and 65000 ms gives 01:05. Hours are
     * taken modulo 24, so whole days do not appear in the label.
     */
    public static String getTimeFromMilliseconds(long milliSeconds)
    {
        String time = null;
        long seconds, minutes, hours;
        seconds = (milliSeconds / 1000) % 60;
        minutes = (milliSeconds / (60 * 1000)) % 60;
        hours = (milliSeconds / (60 * 60 * 1000)) % 24;

        if (hours > 0)
        {
            time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        else
        {
            time = String.format("%02d:%02d", minutes, seconds);
        }
        return time;
    }

    /**
     * The length label of an audio file, from its metadata, as getTimeFromMilliseconds shows it,
     * for example "01:05". A file without a duration gives "00:00".
     */
    public static String getReadableTag(String audioPath) throws java.io.IOException
    {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(audioPath);
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        mmr.release();
        return getTimeFromMilliseconds(duration == null ? 0 : Long.parseLong(duration));
    }

    /**
     * Rounds to one decimal with a letter for each power of a thousand. For 1500, base is 3 and
     * offset is 1, so 1500 / 1000 gives 1.5k. For 1234567, base is 6 and offset is 2, giving 1.2M.
     * Values below 1000 are printed whole, with grouping.
     */
    public static String roundLargeNumber(Number n)
    {
        char[] c = new char[]{' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long value = n.longValue();
        double valueDouble = value;
        // For 0 the logarithm is negative infinity, and for negative values it is NaN. The int
        // cast turns these into Integer.MIN_VALUE and 0, both below 3, so such values take the
        // plain branch.
        int base = (int) Math.floor(Math.log10(valueDouble));
        int offset = base / 3;
        if (base >= 3 && offset < c.length)
        {
            // DecimalFormat rounds half to even by default, so this decimal is rounded, whereas
            // FormatNumber cuts it.
            return new DecimalFormat("#0.0").format(valueDouble / Math.pow(10, offset * 3)) + c[offset];
        }
        else
        {
            return new DecimalFormat("#,##0").format(value);
        }
    }

    /**
     * Shows a one-button dialog with the app name and logo; the OK button has no listener, so it
     * only closes the dialog.
     */
    public static void simpleAlert(String message, Context ctx)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(message)
                .setTitle(R.string.app_name)
                .setPositiveButton("OK", null)
                .setIcon(R.drawable.logo);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Writes the bitmap into the shared image store as a new image titled image, then parses the
     * returned string into a Uri; each call adds another image to the store.
     */
    public static Uri getImageUri(Bitmap bitmap, Context ctx)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(ctx.getContentResolver(), bitmap, "image", null);
        return Uri.parse(path);
    }

    public static void ShowToast(Context ctx, String message)
    {
        Toast toast = Toast.makeText(ctx, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public static List<String> pullLinks(String text)
    {
        List<String> links = new ArrayList<String>();
        String regex = "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        while (m.find())
        {
            String urlStr = m.group();
            // A link written inside parentheses keeps both of them in the match, because the
            // pattern may open with ( and close with ); both are cut off here.
            if (urlStr.startsWith("(") && urlStr.endsWith(")"))
            {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            Log.e("URLS", urlStr);

            if (!urlStr.contains("http://") && !urlStr.contains("https://"))
            {
                urlStr = "https://" + urlStr;
                links.add(urlStr);
            }
            else
            {
                links.add(urlStr);
            }
        }
        return links;
    }

    /**
     * Starts two background jobs that do not wait for each other. The first calls the pushAndroid
     * cloud function with the target's objectId and the message. The second saves a Notifications
     * row linking the current user at call time, the target, object and the type. A failed push is
     * only logged, while a failed row save shows an alert on ctx.
     */
    public static void sendPushNotification(final String pushMessage, final ParseUser userObj, final Context ctx, String notificationType, ParseObject object)
    {
        ParseUser currUserObj = ParseUser.getCurrentUser();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userObjectID", userObj.getObjectId());
        params.put("data", pushMessage);
        ParseCloud.callFunctionInBackground("pushAndroid", params, new FunctionCallback<Object>()
        {
            public void done(Object object, ParseException e)
            {
                if (e == null)
                {
                    Log.i(TAG, "PUSH SENT TO: "
                            + userObj.getString(USER_USERNAME)
                            + "\nMESSAGE: " + pushMessage);
                }
                else
                {
                    e.printStackTrace();
                }
            }
        });

        ParseObject notificationsObj = new ParseObject(NOTIFICATIONS_CLASS_NAME);
        notificationsObj.put(NOTIFICATIONS_TEXT, pushMessage);
        notificationsObj.put(NOTIFICATIONS_CURRENT_USER, currUserObj);
        notificationsObj.put(NOTIFICATIONS_OTHER_USER, userObj);
        // The object parameter is stored under FablePointer; inside the push callback above, the
        // name object refers to that callback's own argument instead.
        notificationsObj.put("FablePointer", object);
        notificationsObj.put(NOTIFICATIONS_TYPE, notificationType);
        notificationsObj.saveInBackground(new SaveCallback()
        {
            public void done(ParseException e)
            {
                if (e == null)
                {
                    Log.i(TAG, "NOTIFICATION SAVED IN THE DATABASE!");
                }
                else
                {
                    simpleAlert(e.getMessage(), ctx);
                }
            }
        });
    }


    /**
     * Looks up the first UserRecons row for cUser. The action LIKE adds one to its LikesCount, and
     * any other action subtracts one. When no row is found, a new row starts at 1 for LIKE and at
     * 0 otherwise, without a badge.
     */
    public static void HandleLikeUnlikeCount(final ParseObject cUser, final String action, ParseObject fableObject)
    {
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("UserRecons");
        query.whereEqualTo(BUZZ_USER_POINTER, cUser);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(final ParseObject object, ParseException e) {
                // Only the absence of a row leads to a new row; any other query error leaves the
                // count as it is.
                if (e == null) {
                    Log.e("HandleLikeUnlikeCount", "NOT NULL");
                    if (action.equals("LIKE")) {
                        object.put("LikesCount", object.getLong("LikesCount") + 1);

                        final long currentLikesCount = object.getLong("LikesCount");

                        // Badges are sorted by threshold, so the first one reached is the highest earned
                        ParseQuery<ParseObject> badgesQuery = new ParseQuery<ParseObject>("Badges");
                        badgesQuery.addDescendingOrder("ReconsCount");
                        // Badges with a ReconsCount of -1 are left out of the query, so they are
                        // never chosen here.
                        badgesQuery.whereNotEqualTo("ReconsCount", -1);
                        // The badge list arrives in the background. The new count is saved
                        // below at once, and a badge reached is saved on the row when the list
                        // is in.
                        badgesQuery.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> reconsBadgesList, ParseException x) {
                                if (x == null) {
                                    // With thresholds 100, 50 and 10 and a count of 57, the loop
                                    // skips 100, stops at 50 and points the row at that badge; a
                                    // count below every threshold sets no badge.
                                    for (int j = 0; j < reconsBadgesList.size(); j++) {
                                        if (currentLikesCount >= reconsBadgesList.get(j).getLong("ReconsCount")) {
                                            object.put("BadgePointer", reconsBadgesList.get(j));
                                            // This save runs only once the badge list arrives,
                                            // separately from the count save below, so the row may
                                            // be written twice.
                                            object.saveInBackground();
                                            break;
                                        }
                                    }
                                } else {
                                    x.printStackTrace();
                                }
                            }
                        });
                    } else {
                        object.put("LikesCount", object.getLong("LikesCount") - 1);
                    }

                    object.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                Log.e("HandleLikeUnlikeCount", "SAVED SUCCESSFULLY");
                            } else {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    e.printStackTrace();
                    if (e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                        return;
                    }
                    final ParseObject newObject = new ParseObject("UserRecons");
                    newObject.put(BUZZ_USER_POINTER, cUser);
                    if (action.equals("LIKE")){
                        newObject.put("LikesCount", 1);
                    }else {
                        newObject.put("LikesCount",0);
                    }
                    newObject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                Log.e("HandleLikeUnlikeCount", "NEW OBJECT SAVED SUCCESSFULLY");
                            } else {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

}
