/*
 * Holds the display, close-button, video and tracking settings for one ad, and builds them from a
 * server JSON object. fromJson reads each key into a local variable that already holds a default,
 * so a missing optional key keeps that default. It then copies every local into a new instance
 * through the setters and returns it. A few top-level keys are mandatory: if any is missing or has
 * the wrong type, the JSONException is caught and null is returned instead of a partial object.
 * Tracking URL arrays pass through toStringList and are stored as lists, while the remaining
 * members are plain getters and setters with no checks.
 */
package com.apptracker.android.module;

import com.apptracker.android.util.HashUtil;
import com.apptracker.android.util.Log;
import com.apptracker.android.util.Position;
import com.apptracker.android.util.TextUtil;
import com.apptracker.android.util.Triple;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so an instance can be written out with standard Java serialization;
 * htmlResourceUrls is transient and comes back null after a read, while the other fields are
 * stored.
 */
public class AdConfig implements Serializable {
    private boolean fullScreen;

    private ArrayList<String> clickTrackingUrls;

    private ArrayList<String> closeTrackingUrls;

    /**
     * Declared as List rather than ArrayList. Unlike the tracking lists, fromJson leaves it null
     * when the impressionUrls key is absent, so callers must check for null.
     */
    private List<String> impressionUrls;

    /**
     * Same 259200 default that fromJson uses when expiry is missing or unreadable, so a
     * constructor-built instance and a parsed one agree on it.
     */
    private long expiry = 259200L;

    private String clickUrl;

    private float maskAlpha;

    private int width;

    private int height;

    private int closeDelay;

    private int closePosition;

    private String html;

    private int positionX;

    private ArrayList<String> mediaStartUrls;

    private ArrayList<String> mediaEndUrls;

    private ArrayList<String> mediaSkipUrls;

    private ArrayList<String> mediaReplayUrls;

    /**
     * Java default 0 here, but fromJson stores 30 when closeSize is absent, so only instances
     * built with the constructor start at 0.
     */
    private int closeSize;

    private int cache;

    private boolean displayOnComplete = false;

    private String marketplaceAppId;

    private int positionY;

    private String backgroundHtml;

    private String startingHtml;

    private String overlayHtml;

    private String endingHtml;

    private String invitationHtml;

    private long trackingOffset;

    private ArrayList<String> mediaMuteUrls;

    private ArrayList<String> mediaUnmuteUrls;

    private ArrayList<String> mediaPauseUrls;

    private ArrayList<String> mediaResumeUrls;

    private ArrayList<String> mediaFullscreenUrls;

    private ArrayList<String> mediaExitFullscreenUrls;

    private ArrayList<String> mediaAcceptInvitationUrls;

    private ArrayList<String> mediaProgress25Urls;

    private ArrayList<String> mediaProgress50Urls;

    private ArrayList<String> mediaProgress75Urls;

    private String mediaUrl;

    /**
     * Starts at 0 for a constructor-built instance; fromJson stores 100 unless the video object
     * gives another value.
     */
    private int rewardNotifierPercent;

    private String mediaId;

    private long mediaExpiry;

    private boolean clickOpenNative = false;

    private String resourceUrl;

    private int allowSkip;

    private boolean autoPlay;

    /**
     * fromJson sets this to mediaUrl != null, and it is not kept in sync afterwards: a later
     * setMediaUrl call leaves it unchanged.
     */
    private boolean hasMedia;

    private boolean appDetectedOpen;

    private int appDetectedTime;

    private String appDetectedTrackingUrl;

    private boolean keepAspectRatio;

    private int orientation;

    private String extraHtml;

    /**
     * Transient, so Java serialization skips it and a deserialized instance holds null until
     * setHtmlResourceUrls is called again. It is also null when the JSON has no htmlResourceUrls
     * key.
     */
    private transient List<Triple<URL, String, String>> htmlResourceUrls;

    private int allowRewardNotifier;

    /**
     *  Creates a new instance and fills it from the JSON object returned by the ad server.
     *  @param json      the JSON object to use
     *  @return      a new instance, or null if the object is null or malformed
     */
    public static AdConfig fromJson(JSONObject json) {
        JSONArray jArray;

        // A null argument is logged and answered with null rather than throwing, so callers handle
        // it the same way as malformed input.
        if (json == null) {
            Log.error("" , TextUtil.decode(""));
            return null;
        }

        // These locals carry the defaults that survive when an optional key is absent. For
        // example, with no closeSize key closebuttonSize stays 30, with no maskAlpha the alpha
        // stays 0.5, and with no appDetectedTime the time stays 2592000.
        String html = "";
        long expiry = 259200;
        int width = 0;
        int height = 0;
        JSONArray closeTrackingUrls;
        JSONArray clickTrackingUrls;
        int positionX = 0;
        int positionY = 0;
        boolean fullscreen = false;
        String resourceUrl = null;
        int closebuttonDelay = 0;
        int closebuttonPosition = 0;
        int closebuttonSize = 30;
        float maskAlpha = 0.5f;
        boolean nativeRedirect = false;
        String marketplaceAppId = null;
        boolean appDetectedOpen = false;
        String appDetectedTrackingUrl = "";
        int appDetectedTime = 2592000;

        ArrayList<String> impressionUrlsList = null;

        // expiry is read in its own try block, so a value getLong cannot convert leaves 259200 in
        // place instead of failing the whole parse; any exception here is swallowed.
        try {
            if (json.has("expiry")) {
                expiry = json.getLong("expiry");
            }
        } catch (Exception e) {
        }

        // From here on, any JSONException jumps to the catch at the end, so one bad required key
        // discards the whole config.
        try {
            if (json.has("html")) {
                html = (String)json.get("html");
            }

            width = json.has("") ? json.getInt("") : 0;
            height = json.has("") ? json.getInt("") : 0;

            boolean displayOnComplete = false;
            // Flags arrive as integers and only exactly 1 means true; 0, 2 or -1 all give false.
            // The same rule applies to fullScreen, clickOpenNative, appDetectedOpen, autoPlay and
            // keepAspectRatio.
            if (json.has("displayOnComplete")) {
                displayOnComplete = json.getInt("displayOnComplete") == 1;
            }

            int orientation = 0;
            if (json.has("orientation")) {
                orientation = json.getInt("orientation");
            }

            // These five reads have no has() guard: a missing or mistyped positionX, positionY,
            // closeTrackingUrls, clickTrackingUrls or fullScreen throws JSONException, and
            // fromJson returns null.
            positionX = json.getInt("positionX");
            positionY = json.getInt("positionY");
            closeTrackingUrls = json.getJSONArray("closeTrackingUrls");
            clickTrackingUrls = json.getJSONArray("clickTrackingUrls");
            fullscreen = json.getInt("fullScreen") == 1;
            // maskAlpha must arrive as a JSON string. A string "0.8" gives 0.8f, but a numeric 0.8
            // fails the String cast; the ClassCastException is swallowed and the alpha stays 0.5.
            try {
                maskAlpha = Float.parseFloat((String) json.get("maskAlpha"));
            } catch (Exception e) {
            }

            // Optional fields
            if (json.has("resourceUrl")) {
                resourceUrl = json.getString("resourceUrl");
            }
            if (json.has("clickOpenNative")) {
                nativeRedirect = json.getInt("clickOpenNative") == 1;
            }
            if (json.has("closeDelay")) {
                closebuttonDelay = json.getInt("closeDelay");
            }
            if (json.has("closePosition")) {
                closebuttonPosition = json.getInt("closePosition");
            }
            if (json.has("closeSize")) {
                closebuttonSize = json.getInt("closeSize");
            }
            if (json.has("marketplaceAppId")) {
                marketplaceAppId = json.getString("marketplaceAppId");
            }
            if (json.has("appDetectedTrackingUrl")) {
                appDetectedTrackingUrl = json.getString("appDetectedTrackingUrl");
            }
            if (json.has("appDetectedOpen")) {
                appDetectedOpen = json.getInt("appDetectedOpen") == 1;
            }
            if (json.has("appDetectedTime")) {
                appDetectedTime = json.getInt("appDetectedTime");
            }

            // Stays null when the key is absent. When present, matching entries become a Triple of
            // a URL and two strings, and an entry matching neither comparison is ignored.
            ArrayList<Triple<URL, String, String>> htmlResourceUrls = null;

            if (json.has("htmlResourceUrls")) {
                jArray = json.getJSONArray("htmlResourceUrls");
                htmlResourceUrls = new ArrayList<>();

                for (int i = 0; i < jArray.length(); i++) {
                    // getJSONObject is outside the inner try, so a non-object entry throws
                    // JSONException and fails the whole parse. Inside the try, an entry with a
                    // missing key or a malformed URL is dropped without affecting the rest.
                    JSONObject resource = jArray.getJSONObject(i);
                    try {
                        if (TextUtil.decode("").equals(resource.getString(TextUtil.decode("")))) {
                            htmlResourceUrls.add(new Triple<>(new URL(resource.getString(TextUtil.decode(""))), resource.getString(TextUtil.decode("")), resource.getString(TextUtil.decode(""))));
                        } else if (TextUtil.decode("").equals(resource.getString(TextUtil.decode("")))) {
                            htmlResourceUrls.add(new Triple<>(new URL(resource.getString(TextUtil.decode(""))), resource.getString(TextUtil.decode("")), resource.getString(TextUtil.decode(""))));
                        }
                    } catch (Exception e) {
                        // Entries that cannot be parsed are skipped
                    }
                }
            }

            // impressionUrlsList stays null when the key is absent, unlike the tracking arrays
            // below, which toStringList turns into empty lists.
            if (json.has("impressionUrls")) {
                impressionUrlsList = toStringList(json.getJSONArray("impressionUrls"));
            }
            int allowRewardNotifier = 0;
            if (json.has("allowRewardNotifier")) {
                allowRewardNotifier = json.getInt("allowRewardNotifier");
            }

            // video
            String mediaUrl = null;
            String backgroundHtml = null;
            String startingHtml = null;
            String overlayHtml = null;
            String endingHtml = null;
            String invitationHtml = null;

            // Video defaults used when there is no video object or it lacks the key: cache 2,
            // allowSkip 0, autoplay and aspect ratio on, reward notifier at 100, and mediaExpiry
            // 0.
            int cache = 2;
            int allowSkip = 0;
            boolean autoPlay = true;
            boolean keepAspectRatio = true;
            String mediaId = null;
            long mediaExpiry = 0;

            int rewardNotifierPercent = 100;

            JSONArray  mediaStartUrls = null;
            JSONArray  mediaEndUrls = null;
            JSONArray  mediaSkipUrls = null;
            JSONArray  mediaReplayUrls = null;
            JSONArray  mediaProgress25Urls = null;
            JSONArray  mediaProgress50Urls = null;
            JSONArray  mediaProgress75Urls = null;
            JSONArray mediaMuteUrls = null;
            JSONArray mediaUnmuteUrls = null;
            JSONArray mediaPauseUrls = null;
            JSONArray mediaResumeUrls = null;
            JSONArray mediaFullscreenUrls = null;
            JSONArray mediaExitFullscreenUrls = null;
            JSONArray mediaAcceptInvitationUrls = null;


            // All media settings come only from this nested object. Without it, mediaUrl stays
            // null, so hasMedia ends false and every media URL list becomes empty.
            if (json.has("video")) {
                JSONObject video = json.getJSONObject("video");

                // Each key is guarded by has(), but a present key of the wrong type still throws
                // JSONException and fails the whole parse.
                if (video.has("cache")) cache = video.getInt("cache");
                if (video.has("allowSkip")) allowSkip = video.getInt("allowSkip");
                if (video.has("autoPlay")) autoPlay = video.getInt("autoPlay") == 1;
                if (video.has("keepAspectRatio")) keepAspectRatio = video.getInt("keepAspectRatio") == 1;

                if (video.has("mediaStartUrls")) mediaStartUrls = video.getJSONArray("mediaStartUrls");
                if (video.has("mediaEndUrls")) mediaEndUrls = video.getJSONArray("mediaEndUrls");
                if (video.has("mediaSkipUrls")) mediaSkipUrls = video.getJSONArray("mediaSkipUrls");
                if (video.has("mediaReplayUrls")) mediaReplayUrls = video.getJSONArray("mediaReplayUrls");
                if (video.has("mediaUrl")) mediaUrl = video.getString("mediaUrl");
                if (video.has("backgroundHtml")) backgroundHtml = video.getString("backgroundHtml");
                if (video.has("startingHtml")) startingHtml = video.getString("startingHtml");
                if (video.has("overlayHtml")) overlayHtml = video.getString("overlayHtml");
                if (video.has("endingHtml")) endingHtml = video.getString("endingHtml");
                if (video.has("invitationHtml")) invitationHtml = video.getString("invitationHtml");
                if (video.has("mediaProgress25Urls"))
                    mediaProgress25Urls = video.getJSONArray("mediaProgress25Urls");
                if (video.has("mediaProgress50Urls"))
                    mediaProgress50Urls = video.getJSONArray("mediaProgress50Urls");
                if (video.has("mediaProgress75Urls"))
                    mediaProgress75Urls = video.getJSONArray("mediaProgress75Urls");
                if (video.has("rewardNotifierPercent")) {
                    rewardNotifierPercent = video.getInt("rewardNotifierPercent");
                }
                if (video.has("mediaMuteUrls"))
                    mediaMuteUrls = video.getJSONArray("mediaMuteUrls");
                if (video.has("mediaUnmuteUrls"))
                    mediaUnmuteUrls = video.getJSONArray("mediaUnmuteUrls");
                if (video.has("mediaPauseUrls"))
                    mediaPauseUrls = video.getJSONArray("mediaPauseUrls");
                if (video.has("mediaResumeUrls"))
                    mediaResumeUrls = video.getJSONArray("mediaResumeUrls");
                if (video.has("mediaFullscreenUrls"))
                    mediaFullscreenUrls = video.getJSONArray("mediaFullscreenUrls");
                if (video.has("mediaExitFullscreenUrls"))
                    mediaExitFullscreenUrls = video.getJSONArray("mediaExitFullscreenUrls");
                if (video.has("mediaAcceptInvitationUrls"))
                    mediaAcceptInvitationUrls = video.getJSONArray("mediaAcceptInvitationUrls");

                // An explicit mediaId wins. Otherwise it is derived by hashing mediaUrl's bytes,
                // taken in the platform default charset. If neither key exists, mediaId stays
                // null.
                if (video.has("mediaId")) mediaId = video.getString("mediaId");
                else if (mediaUrl != null) {
                    mediaId = HashUtil.hash(mediaUrl.getBytes());
                }

                // Read with getInt and widened to the long field; it stays 0 when absent.
                if (video.has("mediaExpiry")) mediaExpiry = video.getInt("mediaExpiry");

                Log.debug("",TextUtil.decode("")+ mediaProgress25Urls+TextUtil.decode("")+mediaProgress50Urls+ TextUtil.decode("")+mediaProgress75Urls);
            }

            // hasMedia depends only on mediaUrl, so a video object without mediaUrl still counts
            // as no media.
            boolean hasMedia = mediaUrl != null;

            // Create the ad instance
            AdConfig data = new AdConfig();
            data.setWidth(width);
            data.setHeight(height);
            data.setFullScreen(fullscreen);
            data.setPositionX(positionX);
            data.setPositionY(positionY);
            data.setMaskAlpha(maskAlpha);
            data.setCloseTrackingUrls(toStringList(closeTrackingUrls));
            data.setClickTrackingUrls(toStringList(clickTrackingUrls));
            data.setHtml(html);
            data.setHasMedia(hasMedia);
            data.setCache(cache);
            data.setExpiry(expiry);
            data.setAllowSkip(allowSkip);
            data.setAutoPlay(autoPlay);
            data.setKeepAspectRatio(keepAspectRatio);
            data.setOrientation(orientation);
            data.setMediaUrl(mediaUrl);
            // clickUrl and trackingOffset are not read from the JSON; they start as null and 0 and
            // change only through their setters.
            data.setClickUrl(null);
            data.setBackgroundHtml(backgroundHtml);
            data.setStartingHtml(startingHtml);
            data.setOverlayHtml(overlayHtml);
            data.setEndingHtml(endingHtml);
            data.setInvitationHtml(invitationHtml);
            data.setTrackingOffset(0);
            // The media arrays are still null when the video object or key was missing;
            // toStringList maps that to an empty list, so these getters return a list after
            // parsing.
            data.setMediaStartUrls(toStringList(mediaStartUrls));
            data.setMediaEndUrls(toStringList(mediaEndUrls));
            data.setMediaSkipUrls(toStringList(mediaSkipUrls));
            data.setMediaReplayUrls(toStringList(mediaReplayUrls));
            data.setMediaMuteUrls(toStringList(mediaMuteUrls));
            data.setMediaUnmuteUrls(toStringList(mediaUnmuteUrls));
            data.setMediaPauseUrls(toStringList(mediaPauseUrls));
            data.setMediaResumeUrls(toStringList(mediaResumeUrls));
            data.setMediaFullscreenUrls(toStringList(mediaFullscreenUrls));
            data.setMediaExitFullscreenUrls(toStringList(mediaExitFullscreenUrls));
            data.setMediaAcceptInvitationUrls(toStringList(mediaAcceptInvitationUrls));

            data.setMediaProgress25Urls(toStringList(mediaProgress25Urls));
            data.setMediaProgress50Urls(toStringList(mediaProgress50Urls));
            data.setMediaProgress75Urls(toStringList(mediaProgress75Urls));
            data.setRewardNotifierPercent(rewardNotifierPercent);
            data.setMediaId(mediaId);
            data.setMediaExpiry(mediaExpiry);

            data.setDisplayOnComplete(displayOnComplete);

            data.setMarketplaceAppId(marketplaceAppId);
            data.setClickOpenNative(nativeRedirect);
            data.setResourceUrl(resourceUrl);
            data.setCloseDelay(closebuttonDelay);
            data.setClosePosition(closebuttonPosition);
            data.setCloseSize(closebuttonSize);
            data.setAppDetectedOpen(appDetectedOpen);
            data.setAppDetectedTime(appDetectedTime);
            data.setAppDetectedTrackingUrl(appDetectedTrackingUrl);
            data.setHtmlResourceUrls(htmlResourceUrls);
            data.setImpressionUrls(impressionUrlsList);

            // extraHtml is filled from Position.current() at parse time rather than from the JSON.
            data.setExtraHtml(Position.current());

            data.setAllowRewardNotifier(allowRewardNotifier);

            return data;
        } catch (JSONException e) {
            Log.error("", TextUtil.decode("")+e);
            return null;
        }
    }

    /**
     * Converts a JSONArray to an ArrayList in the same order and never returns null: a null
     * argument or [] both give []. Elements whose getString throws are skipped, so the result can
     * be shorter than the array.
     */
    public static ArrayList<String> toStringList(JSONArray urls) {
        ArrayList<String> ret = new ArrayList<>();

        if (urls != null && urls.length() !=0) {
            for (int i = 0;i < urls.length(); i++) {
                try {
                    ret.add(urls.getString(i));
                } catch (Exception e) {
                }
            }
        }

        return ret;
    }

    /*
     XOR decoding with alternating keys, starting from the last character
     */
    public static String xorDecode(String s) {
        // Example: in a three-character string, indices 2 and 0 use 0x58 and index 1 uses 0x2D. In
        // a four-character string, index 0 uses 0x2D, because the key depends on distance from the
        // end. Since XOR undoes itself, applying the method twice returns the input. A null
        // argument throws at s.length().
        int len = s.length();
        char[] ca = new char[len];
        while (--len >= 0) {
            ca[len] = (char)(s.charAt(len) ^ 0x58);
            // The inner decrement lets one pass handle two characters; its >= 0 check stops the
            // write when an odd-length string reaches index -1.
            if (--len >= 0)  ca[len] = (char)(s.charAt(len) ^ 0x2D);
        }
        return new String(ca);
    }

    /**
     * Leaves every field at its Java or initializer default, so callers must fill it through
     * setters. For example, closeSize is 0 and maskAlpha is 0, unlike fromJson's 30 and 0.5.
     */
    public AdConfig() {}

    public void setAllowRewardNotifier(int allowRewardNotifier) {
        this.allowRewardNotifier = allowRewardNotifier;
    }

    public void setExtraHtml(String html) {
        this.extraHtml = html;
    }

    public String getExtraHtml() {
        return this.extraHtml;
    }

    public void setHtmlResourceUrls(List<Triple<URL, String, String>> htmlResourceUrls) {
        this.htmlResourceUrls = htmlResourceUrls;
    }

    public boolean isClickOpenNative() {
        return this.clickOpenNative;
    }

    public void setClickOpenNative(boolean flag) {
        this.clickOpenNative = flag;
    }

    public boolean isAppDetectedOpen() {
        return this.appDetectedOpen;
    }

    public void setAppDetectedOpen(boolean flag) {
        this.appDetectedOpen = flag;
    }

    public int getAppDetectedTime() {

        return this.appDetectedTime;
    }

    public void setAppDetectedTime(int time) {
        this.appDetectedTime = time;
    }

    public String getAppDetectedTrackingUrl() {
        return this.appDetectedTrackingUrl;
    }

    public void setAppDetectedTrackingUrl(String url) {
        this.appDetectedTrackingUrl = url;
    }

    /**
     * @return Display on complete
     */
    public boolean isDisplayOnComplete() {
        return this.displayOnComplete;
    }

    public void setDisplayOnComplete(boolean flag) {
        this.displayOnComplete = flag;
    }

    public String getMarketplaceAppId() { return this.marketplaceAppId; }

    public void setMarketplaceAppId(String id) {
        this.marketplaceAppId = id;
    }

    /**
     * @return The list of impression URLs
     */
    public List<String> getImpressionUrls() {
        // Returns the stored list itself, which may be null; see the field note.
        return this.impressionUrls;
    }

    public void setImpressionUrls(List<String> urlList) {
        this.impressionUrls = urlList;
    }

    /**
     * @return The list of click tracking URLs
     */
    public ArrayList<String> getClickTrackingUrls() {
        // Returns the stored list itself, so a caller's changes show up in this object; the media
        // list getters below behave the same way.
        return clickTrackingUrls;
    }

    public void setClickTrackingUrls(ArrayList<String> urlList) {
        this.clickTrackingUrls = urlList;
    }

    /**
     * @return The list of close tracking URLs
     */
    public ArrayList<String> getCloseTrackingUrls() {
        return closeTrackingUrls;
    }

    public void setCloseTrackingUrls(ArrayList<String> urlList) {
        this.closeTrackingUrls = urlList;
    }

    /**
     * Gets the expiry time
     */
    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long time) {
        expiry = time;
    }

    /**
     * Gets the ad html
     *
     * @return                      the ad html
     */
    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getResourceUrl() {
        return this.resourceUrl;
    }

    public void setResourceUrl(String url) {
        this.resourceUrl = url;
    }

    public String getClickUrl() {
        return this.clickUrl;
    }

    public void setClickUrl(String url) {
        this.clickUrl = url;
    }

    public boolean getFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullscreen) {
        this.fullScreen = fullscreen;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCloseDelay() {
        return this.closeDelay;
    }

    public void setCloseDelay(int delay) {
        this.closeDelay = delay;
    }

    public int getClosePosition() {
        return this.closePosition;
    }

    public void setClosePosition(int position) {
        this.closePosition = position;
    }

    public int getCloseSize() {
        return this.closeSize;
    }

    public void setCloseSize(int size) {
        this.closeSize = size;
    }

    public float getMaskAlpha() {
        return maskAlpha;
    }

    public void setMaskAlpha(float alpha) {
        maskAlpha = alpha;
    }

    public int getPositionX() {
        return positionX;
    }

    public void setPositionX(int x) {
        positionX = x;
    }

    public int getPositionY() {
        return positionY;
    }

    public void setPositionY(int y) {
        this.positionY = y;
    }

    public String getBackgroundHtml() {
        return this.backgroundHtml;
    }

    public void setBackgroundHtml(String html) {
        this.backgroundHtml = html;
    }

    public String getStartingHtml() {
        return this.startingHtml;
    }

    public void setStartingHtml(String html) {
        this.startingHtml = html;
    }

    public String getOverlayHtml() {
        return this.overlayHtml;
    }

    public void setOverlayHtml(String html) {
        this.overlayHtml = html;
    }

    public String getEndingHtml() {
        return this.endingHtml;
    }

    public void setEndingHtml(String html) {
        this.endingHtml = html;
    }

    public String getInvitationHtml() {
        return this.invitationHtml;
    }

    public void setInvitationHtml(String html) {
        this.invitationHtml = html;
    }

    public void setTrackingOffset(long offset) {
        this.trackingOffset = offset;
    }

    public long getTrackingOffset() {
        return this.trackingOffset;
    }

    public boolean hasMedia() {
        return hasMedia;
    }

    /**
     * Only sets the flag; it does not check mediaUrl, so the two can disagree if set separately.
     */
    public void setHasMedia(boolean hasVideo) {
        this.hasMedia = hasVideo;
    }

    public String getMediaUrl() {
        return this.mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl =mediaUrl;
    }

    public ArrayList<String> getMediaStartUrls() {
        return this.mediaStartUrls;
    }

    public void setMediaStartUrls(ArrayList<String> mediaTrackingUrls) {
        this.mediaStartUrls = mediaTrackingUrls;
    }

    public ArrayList<String> getMediaEndUrls() {
        return this.mediaEndUrls;
    }

    public void setMediaEndUrls(ArrayList<String> mediaTrackingUrls) {
        this.mediaEndUrls = mediaTrackingUrls;
    }

    public ArrayList<String> getMediaSkipUrls() {
        return this.mediaSkipUrls;
    }

    public void setMediaSkipUrls(ArrayList<String> mediaTrackingUrls) {
        this.mediaSkipUrls = mediaTrackingUrls;
    }

    public ArrayList<String> getMediaReplayUrls() {
        return this.mediaReplayUrls;
    }

    public void setMediaReplayUrls(ArrayList<String> mediaTrackingUrls) {
        this.mediaReplayUrls = mediaTrackingUrls;
    }

    public ArrayList<String> getMediaMuteUrls() {
        return this.mediaMuteUrls;
    }

    public void setMediaMuteUrls(ArrayList<String> mediaUrls) {
        this.mediaMuteUrls = mediaUrls;
    }
    public ArrayList<String> getMediaUnmuteUrls() {
        return this.mediaUnmuteUrls;
    }

    public void setMediaUnmuteUrls(ArrayList<String> mediaUnmuteUrls) {
        this.mediaUnmuteUrls = mediaUnmuteUrls;
    }
    public ArrayList<String> getMediaPauseUrls() {
        return this.mediaPauseUrls;
    }

    public void setMediaPauseUrls(ArrayList<String> mediaUrls) {
        this.mediaPauseUrls = mediaUrls;
    }

    public ArrayList<String> getMediaResumeUrls() {
        return mediaResumeUrls;
    }

    public void setMediaResumeUrls(ArrayList<String> mediaUrls) {
        this.mediaResumeUrls = mediaUrls;
    }

    public ArrayList<String> getMediaFullscreenUrls() {
        return mediaFullscreenUrls;
    }

    public void setMediaFullscreenUrls(ArrayList<String> mediaUrls) {
        this.mediaFullscreenUrls = mediaUrls;
    }

    public ArrayList<String> getMediaExitFullscreenUrls() {
        return mediaExitFullscreenUrls;
    }

    public void setMediaExitFullscreenUrls(ArrayList<String> mediaUrls) {
        this.mediaExitFullscreenUrls = mediaUrls;
    }

    public ArrayList<String> getMediaAcceptInvitationUrls() {
        return mediaAcceptInvitationUrls;
    }

    public void setMediaAcceptInvitationUrls(ArrayList<String> mediaUrls) {
        this.mediaAcceptInvitationUrls = mediaUrls;
    }

    public ArrayList<String> getMediaProgress25Urls() {
        return mediaProgress25Urls;
    }

    public void setMediaProgress25Urls(ArrayList<String> mediaProgress25Urls) {
        this.mediaProgress25Urls = mediaProgress25Urls;
    }

    public ArrayList<String> getMediaProgress50Urls() {
        return mediaProgress50Urls;
    }

    public void setMediaProgress50Urls(ArrayList<String> mediaProgress50Urls) {
        this.mediaProgress50Urls = mediaProgress50Urls;
    }

    public ArrayList<String> getMediaProgress75Urls() {
        return mediaProgress75Urls;
    }

    public void setMediaProgress75Urls(ArrayList<String> mediaProgress75Urls) {
        this.mediaProgress75Urls = mediaProgress75Urls;
    }

    public int getRewardNotifierPercent() {
        return rewardNotifierPercent;
    }

    public void setRewardNotifierPercent(int percent) {
        this.rewardNotifierPercent = percent;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaId() {
        return this.mediaId;
    }

    public void setMediaExpiry(long mediaExpiry) {
        this.mediaExpiry = mediaExpiry;
    }

    public long getMediaExpiry() {
        return this.mediaExpiry;
    }

    public int getCache() {
        return this.cache;
    }

    public void setCache(int cache) {
        this.cache = cache;
    }

    public int getAllowSkip() {
        return this.allowSkip;
    }

    public void setAllowSkip(int allowSkip) {
        this.allowSkip = allowSkip;
    }

    public boolean isAutoPlay() {
        return this.autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isKeepAspectRatio() {
        return this.keepAspectRatio;
    }

    public void setKeepAspectRatio(boolean keepAspectRatio) {
        this.keepAspectRatio = keepAspectRatio;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Null when the JSON lacked htmlResourceUrls, when setHtmlResourceUrls was never called, or
     * after deserialization, since the field is transient.
     */
    public List<Triple<URL, String, String>> getHtmlResourceUrls() {
        return this.htmlResourceUrls;
    }

    public int getAllowRewardNotifier() {
        return this.allowRewardNotifier;
    }

    /**
     * Builds one line from size, position, alpha, expiry, tracking lists, html and several media
     * lists for logging. mediaUrl, mediaId and the close-button settings are not included, and the
     * full html text is appended.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(TextUtil.decode(""))
                .append(height);
        sb.append(TextUtil.decode("")).append(width);
        sb.append(TextUtil.decode("")).append(positionX);
        sb.append(TextUtil.decode("")).append(positionY);
        sb.append(TextUtil.decode("")).append(fullScreen);
        sb.append(TextUtil.decode("")).append(maskAlpha);
        sb.append(TextUtil.decode("")).append(expiry);
        sb.append(TextUtil.decode("")).append(closeTrackingUrls);
        sb.append(TextUtil.decode("")).append(clickTrackingUrls);
        sb.append(TextUtil.decode("")).append(expiry);
        sb.append(TextUtil.decode("")).append(trackingOffset);
        sb.append(TextUtil.decode("")).append(html);
        sb.append(TextUtil.decode("")).append(mediaProgress25Urls);
        sb.append(TextUtil.decode("")).append(mediaProgress50Urls);
        sb.append(TextUtil.decode("")).append(mediaProgress75Urls);
        sb.append(TextUtil.decode("")).append(mediaMuteUrls);
        sb.append(TextUtil.decode("")).append(mediaUnmuteUrls);
        sb.append(TextUtil.decode("")).append(mediaFullscreenUrls);
        sb.append(TextUtil.decode("")).append(mediaExitFullscreenUrls);
        sb.append(TextUtil.decode("")).append(mediaAcceptInvitationUrls);
        sb.append(TextUtil.decode("")).append(mediaPauseUrls);
        sb.append(TextUtil.decode("")).append(mediaResumeUrls);
        return sb.toString();
    }
}
