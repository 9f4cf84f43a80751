/*
 * Keeps the message templates in one static list that get() fills lazily from the stored JSON
 * preference and set() replaces in memory and in the preference at once. fetch() asks the API for
 * the company's templates, passes a non-null list through set() and then to the callback, while a
 * null list or a failed call reaches onFailure() and leaves the cache as it was.
 */
package com.lorredex.breezy;

import android.content.Context;

import com.lorredex.breezy.api.RestClient;
import com.lorredex.breezy.models.RecruitingTemplate;
import com.lorredex.breezy.store.LocalStore;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.GsonInstance;

import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Process-wide cache of the company's message templates, kept in the "Templates" preference and
 * replaced by fetch().
 */
public class MessageTemplates {
	/**
	 * Shared by every caller in the process; stays null until get() finds stored JSON or set()
	 * runs.
	 */
	private static List<RecruitingTemplate> mTemplates;

	/**
	 * Null when no templates were stored yet; callers then fetch them.
	 */
	public static List<RecruitingTemplate> get(Context ctx) {
		if (mTemplates == null) {
			String json = LocalStore.getPrefString(ctx, LocalStore.KEY_TEMPLATES);
			if (json != null) {
				// Arrays.asList gives a fixed-size list backed by the parsed array, so callers of
				// get() cannot add or remove entries.
				mTemplates = Arrays.asList(GsonInstance.get().fromJson(json, RecruitingTemplate[].class));
			}
		}
		return mTemplates;
	}

	public static void set(Context ctx, List<RecruitingTemplate> templates) {
		mTemplates = templates;
		LocalStore.putPref(ctx, LocalStore.KEY_TEMPLATES, GsonInstance.get().toJson(templates));
	}

	public static void fetch(final Context ctx, final OnRetrievedCallback<List<RecruitingTemplate>> callback) {
		RestClient.getInstance(ctx).getApi().getRecruitingTemplates(UserManager.getCompanyKey(ctx),
				new Callback<List<RecruitingTemplate>>() {
					@Override
					public void success(List<RecruitingTemplate> templates, Response response) {
						// A null list gives nothing to store, so it counts as a failure and the
						// old cache and preference stay.
						if (templates == null) {
							callback.onFailure();
							return;
						}
						set(ctx, templates);
						// The cache is set first, so a callback that calls get() already sees the
						// new list.
						callback.onSuccess(templates);
					}

					@Override
					public void failure(RetrofitError error) {
						callback.onFailure();
					}
				});
	}
}
