/*
 * A plain Gson target pairing a scorecard with its ID and the acting user; it has only getters and
 * no serialization code of its own.
 */
package com.lorredex.breezy.models;

import com.google.gson.annotations.SerializedName;

public class MetaScorecard {

	@SerializedName("_id") private String id;
	@SerializedName("acting_user") private User actingUser;
	private Scorecard scorecard;

	public String getId() { return id; }
	public User getActingUser() { return actingUser; }
	public Scorecard getScorecard() { return scorecard; }
}
