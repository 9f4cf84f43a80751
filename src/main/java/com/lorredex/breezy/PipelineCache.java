package com.lorredex.breezy;

import android.content.Context;
import android.util.ArrayMap;

import com.lorredex.breezy.api.RestClient;
import com.lorredex.breezy.models.Candidate;
import com.lorredex.breezy.models.CandidateStage;
import com.lorredex.breezy.models.Pipeline;
import com.lorredex.breezy.models.Position;
import com.lorredex.breezy.store.LocalStore;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.GsonInstance;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Process-wide static cache of pipeline stages, lazily loaded from local preferences and replaced
 * by fetch().
 */
public class PipelineCache {
	private static List<CandidateStage> mDefaultStages;
	private static Map<String, Pipeline> mPipelines;

	private static Map<String, List<String>> mVisibleStages;
	private static String mVisibleStagesCompany;

    public static List<CandidateStage> getDefaultStages(Context ctx) {
		// Loaded once from the "Pipeline" preference; later changes come only through setDefault.
		if (mDefaultStages == null) {
			CandidateStage[] stageArray = GsonInstance.get().fromJson(
				LocalStore.getPrefJSONArray(ctx, LocalStore.KEY_PIPELINE),
				CandidateStage[].class
			);
			mDefaultStages = Arrays.asList(stageArray);
		}
		return mDefaultStages;
	}

	public static Pipeline getPipeline(Context ctx, String pipelineID) {
		// Loaded once from "CompanyPipelines"; a map without the "default" entry, which success()
		// removes before storing.
		if (mPipelines == null) {
			Type type = new TypeToken<Map<String, Pipeline>>(){}.getType();
			mPipelines = GsonInstance.get().fromJson(
					LocalStore.getPrefJSONObj(ctx, LocalStore.KEY_PIPELINES),
					type);
		}
		return mPipelines.get(pipelineID);
	}

	public static List<CandidateStage> getStages(Context ctx, Position position) {
		List<CandidateStage> stages = null;

		// A null, empty or "default" pipeline ID means the company's default stages; an unknown
		// pipeline ID yields null.
		if (position == null) {
			return null;
		} else if (position.getPipelineID() == null || position.getPipelineID().isEmpty() ||
				position.getPipelineID().equals("default")) {
			stages = getDefaultStages(ctx);
		} else {
			Pipeline pipeline = getPipeline(ctx, position.getPipelineID());
			if (pipeline != null) {
				stages = Arrays.asList(pipeline.getStages());
			}
		}
		return stages;
	}

	public static List<String> getStageIDs(Context ctx, Position position) {
		List<CandidateStage> stages = getStages(ctx, position);
		if (stages != null) {
			List<String> stageIDs = new ArrayList<>();
			for(CandidateStage stage : stages) {
				// Stages without an ID are skipped so they never match a candidate's stage.
				if (stage.getId() != null) {
					stageIDs.add(stage.getId());
				}
			}
			return stageIDs;
		} else {
			return null;
		}
	}

	private static List<String> getVisibleStageIDsByPositionID(Context ctx,
	                                                          String positionID,
	                                                          String companyKey) {
		// Built for all positions of the company given on the first call after the pipelines were
		// last set, and again for another company key.
		if (mVisibleStages == null || !Objects.equals(companyKey, mVisibleStagesCompany)) {
			mVisibleStages = new ArrayMap<>();
			mVisibleStagesCompany = companyKey;
			List<Position> allPositions = UserManager.getAllPositionsForCompanyID(companyKey);
			// Positions not loaded yet: the map is built on a later call.
			if (allPositions == null) {
				mVisibleStages = null;
				return null;
			}
			for (Position position : allPositions) {
				List<String> stageIDs = getStageIDs(ctx, position);
				if (position.get_id() != null && stageIDs != null) {
					mVisibleStages.put(position.get_id(), stageIDs);
				}
			}
		}
		return mVisibleStages.get(positionID);
	}

	/**
	 * A candidate is invisible if they are in a hidden stage of a pipeline, which becomes clear only
	 * by comparing the stageID of the candidate and the stageIDs of the position pipeline.
	 * @param ctx App context
	 * @param candidate The candidate in question.
	 * @return true if the candidate is visible, not hidden in the stages list
	 */
	public static boolean isCandidateVisible(Context ctx, Candidate candidate) {
		String companyKey = UserManager.getCompanyKey(ctx);
		String positionID = candidate.getPosition_id();
		String stageID = candidate.getStage().getId();

		// Candidates missing a position or stage ID are treated as visible rather than hidden.
		if (positionID == null || stageID == null) { return true; }

		List<String> visibleStageIDs = getVisibleStageIDsByPositionID(ctx, positionID, companyKey);

		// A position without known stages makes every candidate on it invisible.
		return (visibleStageIDs != null && visibleStageIDs.contains(stageID));
	}

	public static void setDefault(Context ctx, List<CandidateStage> stages) {
		mDefaultStages = stages;
		LocalStore.putPref(ctx, LocalStore.KEY_PIPELINE, GsonInstance.get().toJson(stages));
		// Both setters stamp the same refresh time, so it reflects whichever was saved last.
		LocalStore.putPref(ctx, LocalStore.KEY_LAST_CACHE_REFRESH, System.currentTimeMillis());
	}

	public static void set(Context ctx, Map<String, Pipeline> pipelines) {
		mPipelines = pipelines;
		// The visible stages follow the pipelines, so the map is built again on its next use.
		mVisibleStages = null;
		LocalStore.putPref(ctx, LocalStore.KEY_PIPELINES, GsonInstance.get().toJson(pipelines));
		LocalStore.putPref(ctx, LocalStore.KEY_LAST_CACHE_REFRESH, System.currentTimeMillis());
	}

	public static void fetch(Context ctx) {
		fetch(ctx, null);
	}

	public static void fetch(final Context ctx, final OnRetrievedCallback<List<CandidateStage>> callback) {
		fetchPipelines(ctx, callback);
	}

	private static void fetchPipelines(final Context ctx, final OnRetrievedCallback<List<CandidateStage>> callback) {

		RestClient.getInstance(ctx).getApi().getCompanyPipelines(
				UserManager.getCompanyKey(ctx),
				new Callback<Map<String, Pipeline>>() {
					@Override
					public void success(Map<String, Pipeline> pipelines, Response response) {
						/* get the default pipeline from the map */
						setDefault(ctx, Arrays.asList(pipelines.get("default").getStages()));
						/* that was the default pipeline, remove it from the map and set pipelines */
						pipelines.remove("default");
						set(ctx, pipelines);
						if (callback != null) {
							callback.onSuccess(mDefaultStages);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						if (callback != null) {
							callback.onFailure();
						}
					}
				});
	}
}
