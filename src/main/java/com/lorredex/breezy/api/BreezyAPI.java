/*
 * Declares the server's REST endpoints for Retrofit, which generates an implementation in which
 * each method sends one HTTP request and reports the parsed response to its Callback
 * asynchronously. Segments in braces are filled from @Path arguments, @Query and @Field values
 * become query or form parameters, and @Body objects are serialized by the configured converter.
 * Most calls are scoped to a company identifier, and many are scoped further by position and
 * candidate IDs, following the company/position/candidate nesting of the URLs.
 */
package com.lorredex.breezy.api;

import com.lorredex.breezy.models.AuthenticatedUser;
import com.lorredex.breezy.models.Candidate;
import com.lorredex.breezy.models.CandidateMetaData;
import com.lorredex.breezy.models.CandidateStage;
import com.lorredex.breezy.models.Document;
import com.lorredex.breezy.models.FullCompany;
import com.lorredex.breezy.models.InboxNotification;
import com.lorredex.breezy.models.Interview;
import com.lorredex.breezy.models.PanelInterviewMessage;
import com.lorredex.breezy.models.ParcelableUser;
import com.lorredex.breezy.models.Pipeline;
import com.lorredex.breezy.models.Position;
import com.lorredex.breezy.models.Questionnaire;
import com.lorredex.breezy.models.QuestionnaireEnvelope;
import com.lorredex.breezy.models.RecruitingTemplate;
import com.lorredex.breezy.models.Scorecard;
import com.lorredex.breezy.models.Task;
import com.lorredex.breezy.models.User;
import com.lorredex.breezy.models.UserNotification;
import com.lorredex.breezy.models.requests.DeviceRegistration;
import com.lorredex.breezy.models.requests.Signin;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.Streaming;

public interface BreezyAPI {
    /**
     * The three sign-in calls post the same Signin body to separate provider paths, and each
     * returns an AuthenticatedUser.
     */
    @POST("/signin")
    void signin(@Body Signin request, Callback<AuthenticatedUser> cb);

    @POST("/microsoft-signin")
    void signinMicrosoft(@Body Signin request, Callback<AuthenticatedUser> cb);

    @POST("/google-signin")
    void signinGoogle(@Body Signin request, Callback<AuthenticatedUser> cb);

    /**
     * The signout reply is read as a plain String.
     */
    @GET("/signout")
    void signout(Callback<String> cb);

    @GET("/user")
    void getUser(Callback<User> cb);

    /**
     * Companies arrive as a map keyed by string rather than as a list.
     */
    @GET("/user/companies/detail")
    void getUserCompanies(Callback<Map<String, FullCompany>> cb);

    @GET("/company/{company}/templates")
    void getRecruitingTemplates(@Path("company") String company, Callback<List<RecruitingTemplate>> cb);

    /**
     * Marked deprecated; getCompanyPipelines below returns the company's pipelines as a map keyed
     * by string.
     */
    @Deprecated
    @GET("/company/{company}/pipeline")
    void getRecruitingPipeline(@Path("company") String company, Callback<List<CandidateStage>> cb);

    @GET("/company/{company}/pipelines")
    void getCompanyPipelines(@Path("company") String company, Callback<Map<String, Pipeline>> cb);

    /**
     * state filters the positions; Retrofit omits a query parameter whose value is null, so
     * passing null sends no state at all.
     */
    @GET("/company/{company}/positions")
    void getPositions(@Path("company") String company, @Query("state") String state, Callback<List<Position>> cb);

    @GET("/company/{company}/position/{positionID}")
    void getPosition(@Path("company") String company, @Path("positionID") String positionID, Callback<Position> cb);

    @GET("/company/{company}/position/{positionID}/candidates")
    void getPositionCandidates(@Path("company") String company, @Path("positionID") String positionID, Callback<List<Candidate>> cb);

    @GET("/company/{company}/candidates")
    void getCompanyCandidates(@Path("company") String company, Callback<List<Candidate>> cb);

    @GET("/company/{company}/position/{positionID}/candidate/{candidateID}")
    void getPositionCandidate(@Path("company") String company, @Path("positionID") String positionID, @Path("candidateID") String candidateID, Callback<Candidate> cb);

    @FormUrlEncoded
    @PUT("/company/{company}/position/{positionID}/candidate/{candidateID}/stage")
    void updatePositionCandidateStage(@Path("company") String company, @Path("positionID") String positionID, @Path("candidateID") String candidateID, @Field("stage_id") String stageId, Callback<String> cb);

    @GET("/company/{company}/position/{positionID}/candidate/{candidateID}/stream")
    void getPositionCandidateStream(@Path("company") String company, @Path("positionID") String positionID, @Path("candidateID") String candidateID, Callback<List<UserNotification>> cb);

    @GET("/company/{company}/position/{positionID}/candidate/{candidateID}/meta")
    void getPositionCandidateMeta(@Path("company") String company, @Path("positionID") String positionID, @Path("candidateID") String candidateID, Callback<CandidateMetaData> cb);

    @GET("/company/{company}/position/{positionID}/candidate/{candidateID}/conversation")
    void getPositionCandidateConversation(@Path("company") String company, @Path("positionID") String positionID, @Path("candidateID") String candidateID, Callback<List<UserNotification>> cb);

    @GET("/company/{company}/position/{positionID}/candidate/{candidateID}/schedule")
    void getCandidateSchedule(@Path("company") String company, @Path("positionID") String positionID, @Path("candidateID") String candidateID, Callback<List<Interview>> cb);

    @GET("/company/{company}/position/{positionID}/candidate/{candidateID}/documents")
    void getCandidateDocuments(@Path("company") String company, @Path("positionID") String positionID, @Path("candidateID") String candidateID, Callback<List<Document>> cb);

    @GET("/company/{company}/user/calendar")
    void getCompanyCalendar(@Path("company") String company, Callback<List<Interview>> cb);

    /**
     * The questionnaire envelope is sent as the JSON body, and the response is left untyped as
     * Object.
     */
    @POST("/company/{company}/position/{positionID}/candidate/{candidateID}/questionnaire")
    void postPositionCandidateQuestionnaire(@Path("company") String company, @Path("positionID") String positionID, @Path("candidateID") String candidateID, @Body QuestionnaireEnvelope questionnaireEnvelope, Callback<Object> cb);

    @PUT("/company/{company}/position/{positionID}/candidate/{candidateID}/scorecard")
    void updatePositionCandidateScorecard(@Path("company") String company, @Path("positionID") String positionID, @Path("candidateID") String candidateID, @Body Scorecard scorecard, Callback<String> cb);

    /**
     * Posts text to the candidate's stream as the form field body and returns the created
     * UserNotification.
     */
    @FormUrlEncoded
    @POST("/company/{company}/position/{positionID}/candidate/{candidateID}/stream")
    void postPositionCandidateStream(@Path("company") String company, @Path("positionID") String positionID, @Path("candidateID") String candidateID, @Field("body") String body, Callback<UserNotification> cb);

    @GET("/company/{company}/user/notifications?type=general")
    void getNotifications(@Path("company") String company, Callback<List<UserNotification>> cb);

    @Streaming
    @GET("/company/{company}/document/{document}")
    void downloadDocument(@Path("company") String company, @Path("document") String documentID, Callback<Response> cb);

    @GET("/company/{company}/conversation/thread")
    void getCompanyMessages(@Path("company") String company, Callback<List<InboxNotification>> cb);

    @GET("/company/{company}/tasks/member")
    void getTasks(@Path("company") String company, Callback<List<Task>> res);

    /**
     * Sends no request body; with Void, only success or failure of the call matters.
     */
    @PUT("/company/{company}/task/{task}/complete")
    void updateTaskComplete(@Path("company") String company, @Path("task") String taskID, Callback<Void> res);

    @GET("/company/{company}/position/{positionID}/team")
    void getCompanyPositionHiringTeam(@Path("company") String company, @Path("positionID") String positionID, Callback<List<ParcelableUser>> res);

    @PUT("/company/{company}/position/{positionID}/candidate/{candidateID}/interview")
    void updateCandidateInterview(@Path("company") String company, @Path("positionID") String positionID, @Path("candidateID") String candidateID, @Body Interview interview, Callback<Object> cb);

    /**
     * Sends the message text and its delivery method together as form fields.
     */
    @FormUrlEncoded
    @POST("/company/{company}/position/{positionID}/candidate/{candidateID}/conversation")
    void postPositionCandidateConversation(@Path("company") String company, @Path("positionID") String positionID, @Path("candidateID") String candidateID, @Field("body") String note, @Field("delivery_method") String delivery_method, Callback<UserNotification> cb);

    @POST("/company/{company}/position/{positionID}/candidate/{candidateID}/panel-interview")
    void createCandidatePanelInterview(@Path("company") String company, @Path("positionID") String positionID, @Path("candidateID") String candidateID, @Body PanelInterviewMessage message, Callback<Object> cb);

    @POST("/company/{company}/tasks")
    void postCompanyTasks(@Path("company") String company, @Body Task task, Callback<Task> cb);

    /**
     * q carries the search text, and the matches come back as candidates.
     */
    @GET("/company/{company}/search")
    void getCompanySearch(@Path("company") String company, @Query("q") String query, Callback<List<Candidate>> cb);

    @GET("/company/{company}/uploads/{fileId}/{fileName}")
    void getDocument(@Path("company") String company, @Path("fileId") String fileId, @Path("fileName") String fileName, Callback<Response> cb);

    /**
     * Registers the device with the server; the reply is read as a String.
     */
    @POST("/device/register")
    void registerDevice(@Body DeviceRegistration registration, Callback<String> cb);
}
