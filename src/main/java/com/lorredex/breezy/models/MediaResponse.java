/*
 * Holds the thumbnail and video URLs of a media response. Each field is an Object so Gson accepts
 * any JSON value there. Each getter returns the value only when it is a String and an empty string
 * otherwise, so callers never get null.
 */
package com.lorredex.breezy.models;

import com.google.gson.annotations.SerializedName;

public class MediaResponse {

	@SerializedName("thumbnail_url") public Object thumbnailUrl;
	@SerializedName("ogg_video_url") public Object oggVideoUrl;
	@SerializedName("mp4_video_url") public Object mp4VideoUrl;

	public String getThumbnailUrl() { return thumbnailUrl instanceof String ? (String) thumbnailUrl : ""; }
	public String getOggVideoUrl() { return oggVideoUrl instanceof String ? (String) oggVideoUrl : ""; }
	public String getMp4VideoUrl() { return mp4VideoUrl instanceof String ? (String) mp4VideoUrl : ""; }
}
