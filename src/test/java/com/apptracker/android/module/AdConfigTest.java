/*
 * Checks AdConfig.fromJson against a base ad: every field read back, defaults for absent or
 * mistyped values, media fields inside a nested video object, null for a missing ad or a missing
 * required field, the contents of toString, and xorDecode undoing itself.
 */
package com.apptracker.android.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

	/**
	 * The base ad has html, positions 4 and 8, one close and two click tracking URLs, fullScreen
	 * 1, and maskAlpha as the string "0.7".
	 */
	static JSONObject ad() throws Exception {
		return new JSONObject("{\"html\":\"<p>ad</p>\",\"\":300,\"positionX\":4,\"positionY\":8,"
				+ "\"closeTrackingUrls\":[\"c1\"],\"clickTrackingUrls\":[\"k1\",\"k2\"],\"fullScreen\":1,"
				+ "\"maskAlpha\":\"0.7\"}");
	}

	@Test
	public void parsesAdWithAndWithoutVideo() throws Exception {
		JSONObject json = ad().put("expiry", 99).put("displayOnComplete", 1).put("orientation", 2)
				.put("closeDelay", 3).put("closePosition", 1).put("closeSize", 40).put("clickOpenNative", 1)
				.put("marketplaceAppId", "com.example.app").put("appDetectedTrackingUrl", "d")
				.put("appDetectedOpen", 1).put("appDetectedTime", 60).put("allowRewardNotifier", 1)
				.put("impressionUrls", new org.json.JSONArray("[\"i1\"]"));
		AdConfig config = AdConfig.fromJson(json);

		assertEquals("<p>ad</p>", config.getHtml());
		assertEquals(300, config.getWidth());
		assertEquals(300, config.getHeight());
		assertEquals(4, config.getPositionX());
		assertEquals(8, config.getPositionY());
		assertEquals(Arrays.asList("c1"), config.getCloseTrackingUrls());
		assertEquals(Arrays.asList("k1", "k2"), config.getClickTrackingUrls());
		assertTrue(config.getFullScreen());
		assertEquals(0.7f, config.getMaskAlpha(), 0.0001f);
		assertEquals(99, config.getExpiry());
		assertTrue(config.isDisplayOnComplete());
		assertEquals(2, config.getOrientation());
		assertEquals(3, config.getCloseDelay());
		assertEquals(1, config.getClosePosition());
		assertEquals(40, config.getCloseSize());
		assertTrue(config.isClickOpenNative());
		assertEquals("com.example.app", config.getMarketplaceAppId());
		assertEquals("d", config.getAppDetectedTrackingUrl());
		assertTrue(config.isAppDetectedOpen());
		assertEquals(60, config.getAppDetectedTime());
		assertEquals(1, config.getAllowRewardNotifier());
		assertEquals(Arrays.asList("i1"), config.getImpressionUrls());
		assertFalse(config.hasMedia());
		assertNull(config.getMediaId());

		// maskAlpha given as the number 0.7 rather than a string is not taken, so the 0.5 default
		// shows, along with closeSize 30, appDetectedTime 2592000 and clickOpenNative off.
		AdConfig defaults = AdConfig.fromJson(ad().put("maskAlpha", 0.7));
		assertEquals(0.5f, defaults.getMaskAlpha(), 0.0001f);
		assertEquals(30, defaults.getCloseSize());
		assertEquals(2592000, defaults.getAppDetectedTime());
		assertFalse(defaults.isClickOpenNative());

		// Media settings live in the nested video object, and autoPlay 0 reads as false.
		JSONObject video = new JSONObject("{\"mediaUrl\":\"http://media/v.mp4\",\"cache\":1,\"allowSkip\":1,"
				+ "\"autoPlay\":0,\"mediaProgress50Urls\":[\"p50\"],\"rewardNotifierPercent\":80}");
		AdConfig withVideo = AdConfig.fromJson(ad().put("video", video));
		assertTrue(withVideo.hasMedia());
		assertEquals("http://media/v.mp4", withVideo.getMediaUrl());
		assertEquals(1, withVideo.getCache());
		assertEquals(1, withVideo.getAllowSkip());
		assertFalse(withVideo.isAutoPlay());
		assertEquals(Arrays.asList("p50"), withVideo.getMediaProgress50Urls());
		assertEquals(80, withVideo.getRewardNotifierPercent());
		// Without a mediaId, the id is the MD5 of mediaUrl; %032x on a positive BigInteger pads it
		// to 32 hex digits, the same form HashUtil gives.
		byte[] md5 = MessageDigest.getInstance("MD5").digest("http://media/v.mp4".getBytes());
		assertEquals(String.format("%032x", new BigInteger(1, md5)), withVideo.getMediaId());

		// An explicit mediaId wins, and a video object without mediaUrl has no media and no id.
		assertEquals("m1", AdConfig.fromJson(ad().put("video", video.put("mediaId", "m1"))).getMediaId());
		AdConfig noMedia = AdConfig.fromJson(ad().put("video", new JSONObject("{\"cache\":1}")));
		assertFalse(noMedia.hasMedia());
		assertNull(noMedia.getMediaId());
	}

	@Test
	public void missingAdOrRequiredFieldGivesNull() throws Exception {
		assertNull(AdConfig.fromJson(null));
		// Each required field is removed alone from a fresh copy, and its name is the assertion
		// message, so a failure names the field.
		for (String field : new String[] {"positionX", "positionY", "closeTrackingUrls", "clickTrackingUrls", "fullScreen"}) {
			JSONObject json = ad();
			json.remove(field);
			assertNull(field, AdConfig.fromJson(json));
		}
	}

	@Test
	public void toStringDescribesParsedAd() throws Exception {
		String text = AdConfig.fromJson(ad()).toString();
		assertTrue(text, text.contains("<p>ad</p>"));
		// The click URLs appear in List.toString form.
		assertTrue(text, text.contains("[k1, k2]"));
		assertTrue(text, text.contains("0.7"));
	}

	@Test
	public void xorDecodeUndoesItself() {
		String s = "http://example.com/ad?id=42";
		// Applying xorDecode twice restores the input, and the last check pins the first two
		// characters to fixed XORs, one for each position.
		assertNotEquals(s, AdConfig.xorDecode(s));
		assertEquals(s, AdConfig.xorDecode(AdConfig.xorDecode(s)));
		assertEquals("" + (char) ('a' ^ 0x2D) + (char) ('b' ^ 0x58), AdConfig.xorDecode("ab"));
	}
}
