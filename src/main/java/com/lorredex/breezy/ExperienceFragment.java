/*
 * Shows one candidate's profile as a list of resume link, cover letter, summary, work history,
 * education and, optionally, questionnaire answers, which populateView builds into an
 * ExperienceAdapter. The candidate arrives either as a parcelled argument, which fills the list as
 * soon as the view exists, or as position and candidate IDs; in the second case fetchData loads it
 * over the API and then calls populateView. Tapping a document row either opens it in a browser or
 * downloads it into the public Documents folder and hands it to a viewer through a FileProvider
 * URI. The host activity must implement ErrorListener, which receives fetch failures that the base
 * class does not handle.
 */
package com.lorredex.breezy;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;

import com.lorredex.breezy.api.RestClient;
import com.lorredex.breezy.models.Candidate;
import com.lorredex.breezy.models.CoverLetter;
import com.lorredex.breezy.models.DisplayQuestionnaire;
import com.lorredex.breezy.models.Education;
import com.lorredex.breezy.models.Experience;
import com.lorredex.breezy.models.ExperienceLink;
import com.lorredex.breezy.models.Option;
import com.lorredex.breezy.models.Question;
import com.lorredex.breezy.models.ResumeURLs;
import com.lorredex.breezy.models.Summary;
import com.lorredex.breezy.models.WorkHistory;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.ExternalUtils;
import com.lorredex.breezy.utils.RestResponseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ExperienceFragment extends BaseListFragment {

    private static final String TAG = ExperienceFragment.class.getSimpleName();
    public static final String ARG_CANDIDATE = "candidate";

    // global state
    private String candidateID;
    private String positionID;
    /**
     * Set from the arguments or by a successful fetch; populateView reads it for the resume row as
     * well as taking its own parameter.
     */
    private Candidate mCandidate;
    /**
     * Host activity, cast in onAttach and cleared in onDetach; populateView does nothing while it
     * is null.
     */
    private ErrorListener mListener;
    /**
     * Starts as true but is overwritten in onCreate whenever arguments exist, and a missing key
     * reads as false there.
     */
    private boolean shouldShowQuestionnaire = true;

    public ExperienceFragment() {
        // Required empty public constructor
    }
    /**
     * Creates a new instance of this fragment
     * @param candidate - the {@link Candidate} to get experience for
     * @param shouldShowQuestionnaire - whether we should show questions and responses
     * @return {@link ExperienceFragment} instance
     */
    public static ExperienceFragment newInstance (Candidate candidate, boolean shouldShowQuestionnaire) {
        ExperienceFragment fragment = new ExperienceFragment();
        // noRefresh and isInPager are base-class flags; isInPager is set only by this factory, and
        // populateView adds the resume row only when it is true.
        fragment.noRefresh = true;
        fragment.isInPager = true;
        Bundle args = new Bundle();
        args.putParcelable(ARG_CANDIDATE, candidate);
        args.putBoolean("shouldShowQuestionnaire", shouldShowQuestionnaire);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a new instance of this fragment
     * @param positionID - identifier of the {@link com.lorredex.breezy.models.Position} for this candidate
     * @param candidateID - identifier of the {@link Candidate}
     * @param shouldShowQuestionnaire - whether we show questions & responses
     * @return {@link ExperienceFragment} instance
     */
    public static ExperienceFragment newInstance (String positionID, String candidateID, boolean shouldShowQuestionnaire) {
        ExperienceFragment fragment = new ExperienceFragment();
        // isInPager is not set on this path, so the resume row depends on the base-class default.
        fragment.noRefresh = true;
        Bundle args = new Bundle();
        args.putString("positionID", positionID);
        args.putString("candidateID", candidateID);
        args.putBoolean("shouldShowQuestionnaire", shouldShowQuestionnaire);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If no arguments were set, both IDs stay null. A parcelled candidate takes priority, and
        // its own IDs are used; otherwise the string IDs from the other factory are read.
        if (getArguments() != null) {
            mCandidate = getArguments().getParcelable(ARG_CANDIDATE);
            if (mCandidate != null) {
                positionID = mCandidate.getPosition_id();
                candidateID = mCandidate.get_id();
                shouldShowQuestionnaire = getArguments().getBoolean("shouldShowQuestionnaire");
            } else {
                positionID = getArguments().getString("positionID");
                candidateID = getArguments().getString("candidateID");
                shouldShowQuestionnaire = getArguments().getBoolean("shouldShowQuestionnaire");
            }

        }

        // Assign our adapter
        ExperienceAdapter adapter = new ExperienceAdapter(getActivity());
        // The adapter is set before the view exists because populateView casts getListAdapter() to
        // ExperienceAdapter and fills it.
        setListAdapter(adapter);
    }

    /**
     * Request code sent with the storage permission request in the click handler.
     */
    private static final int PERMISSIONS_REQ_STORAGE = 500;

    /**
     * We use {@code onViewCreated} so we can populate our list
     * @param view - the {@link View} we have created from the layout
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a parcelled candidate the list stays empty here until fetchData delivers one.
        if (mCandidate != null) {
            // we have the model, populate our view
            populateView(mCandidate);
        }

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Open the clicked document
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ask our adapter for the item we just clicked
                Object item = getListAdapter().getItem(position);
                if (item instanceof ExperienceLink) {

                    ExperienceLink docItem = (ExperienceLink) item;
                    String onlineUrl = docItem.getURL();
                    String filename = docItem.getTitle();

                    // Links on the attachments CDN host open directly in the browser; every other
                    // URL is fetched through the company's document API.
                    if (onlineUrl.contains("attachments-cdn.breezy.hr")) {
                        ExternalUtils.startBrowser(getActivity(), onlineUrl);
                    } else {
                        String[] parsedUrl = onlineUrl.split("/");
                        // The file ID is the second-to-last path segment, so a URL ending in
                        // /X/resume.pdf gives fileID X; this relies on the URL having at least two
                        // slash-separated parts.
                        String fileID = parsedUrl[parsedUrl.length - 2];
                        String companyKey = UserManager.getCompanyKey(getContext());

                        // for media download
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && getActivity().checkSelfPermission(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // On Android 6.0 and later without write access, this click only asks
                            // for the permission, and no download starts from it.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQ_STORAGE);
                        } else {
                            downloadAndViewSecureDocument(companyKey, fileID, filename);
                        }
                    }
                }
            }
        });
    }


    /**
     * Fetches the file with the V3 getDocument call and, on success, streams the body in 4 KB
     * chunks to Documents/fileID/filename, then opens it with ACTION_VIEW. Every error is printed
     * and swallowed, so the user sees nothing when the download, the write or the viewer lookup
     * fails.
     */
    public void downloadAndViewSecureDocument(String companyKey, String fileID, String filename){
        Callback fileCallback = new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                try {
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try {
                        byte[] buffer = new byte[4096];
                        inputStream = response.getBody().in();
                        // fileID and filename both come from the tapped link, so each is passed
                        // through resolveInside; a name that escapes its base throws IOException,
                        // which the catch below handles, ending the attempt.
                        final File directory = resolveInside(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOCUMENTS), fileID);
                        // If the folder cannot be created, opening the output stream below throws
                        // IOException, which the same catch handles.
                        directory.mkdirs();
                        File file = resolveInside(directory, filename);
                        // createNewFile returns false for an existing file, and FileOutputStream
                        // then truncates it, so downloading the same document again overwrites the
                        // earlier copy.
                        file.createNewFile();
                        outputStream = new FileOutputStream(file);
                        int read;
                        while ((read = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, read);
                        }
                        outputStream.flush();
                        // The finally block closes both streams again, which also covers the paths
                        // where an exception skipped this line.
                        inputStream.close();
                        // The resolver derives the MIME type from the FileProvider content URI,
                        // and the provider authority must match the one declared for the app.
                        Uri uri = FileProvider.getUriForFile(getActivity(), "com.lorredex.breezy.provider", file);
                        String mimeType = getActivity().getContentResolver().getType(uri);
                        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType);
                        // Lets the receiving viewer read the content URI without holding any
                        // storage permission of its own.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (NullPointerException | IOException | ActivityNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (NullPointerException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        };


        // The callback is typed on Response, so the body is read as a raw stream rather than
        // parsed into a model.
        RestClient.getInstance(getContext()).getApi(RestClient.Api_Version.V3).getDocument(companyKey,fileID,filename,fileCallback);

    }

    /**
     * Same flow as downloadAndViewSecureDocument, but it uses the downloader API keyed by owner
     * and document ID and a 1 KB buffer, and it writes the file directly under Documents as
     * filename with no per-file folder.
     */
    public void downloadAndViewDocument(String filename, String docOwnerID, String docID) {
        Callback fileCallback = new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                try {
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try {
                        byte[] buffer = new byte[1024];
                        inputStream = response.getBody().in();
                        File file = resolveInside(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOCUMENTS), filename);
                        file.createNewFile();
                        outputStream = new FileOutputStream(file);
                        int read;
                        while ((read = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, read);
                        }
                        outputStream.flush();
                        inputStream.close();
                        Uri uri = FileProvider.getUriForFile(getActivity(), "com.lorredex.breezy.provider", file);
                        String mimeType = getActivity().getContentResolver().getType(uri);
                        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (NullPointerException | IOException | ActivityNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (NullPointerException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        };


        RestClient.getInstance(getContext()).getDownloaderAPI().downloadDocument(docOwnerID, docID, fileCallback);

    }

    /**
     * Joins name onto base and rejects it unless its canonical path lies strictly inside base; for
     * example, ../x under Documents resolves to a sibling of Documents and throws. Appending the
     * separator before the prefix test keeps a sibling folder such as DocumentsOld from passing.
     */
    private static File resolveInside(File base, String name) throws IOException {
        File file = new File(base, name);
        String basePath = base.getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that does not implement ErrorListener fails at attach with a
            // ClassCastException that names it.
            mListener = (ErrorListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ErrorListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach skip populateView and error reporting.
        mListener = null;
    }

    /**
     * Loads the candidate for positionID and candidateID under the signed-in company key. Success
     * stores the result in mCandidate before calling populateView, and the resume row depends on
     * that order.
     */
    @Override
    protected void fetchData() {
        // make API request
        RestClient.getInstance(getActivity()).getApi().getPositionCandidate(
                UserManager.getCompanyKey(getActivity()), positionID, candidateID,
                new Callback<Candidate>() {
                    @Override
                    public void success(Candidate candidate, Response response) {
                        swipeRefreshLayout.setRefreshing(false);
                        // add all the data in the adapter
                        mCandidate = candidate;
                        populateView(candidate);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // handleFetchFail returns false when the base class did not deal with the
                        // error; only then is the HTTP status passed on, and only while a listener
                        // is attached.
                        if (!handleFetchFail(TAG, error)) {
                            // not handled, pass other errors to listener
                            if (mListener != null) {
                                mListener.unrecoverableFailure(RestResponseUtils.getStatusCode(error));
                            }
                        }
                    }
                });
    }

    /**
     * Rebuilds the adapter from scratch in a fixed order: resume, cover letter, summary, work
     * history, education, then questions. It returns without touching the list when detached or
     * when given no candidate.
     */
    private void populateView(Candidate candidate) {
        if (mListener == null || candidate == null) {
            return;
        }
        List<WorkHistory> work;
        List<Education> education;
        // Arrays.asList throws NullPointerException for a null array, so a candidate without work
        // history or education gets an empty list instead.
        try {
            work = Arrays.asList(candidate.getWork_history());
        } catch (NullPointerException e) {
            work = new ArrayList<>();
        }
        try {
            education = Arrays.asList(candidate.getEducation());
        } catch (NullPointerException e) {
            education = new ArrayList<>();
        }

        ExperienceAdapter adapter = (ExperienceAdapter) getListAdapter();
        // Clearing first keeps a second fetch from duplicating rows.
        adapter.clear();

        if (isInPager) {
            // add a resume if exists
            try {
                // Reads mCandidate rather than the parameter, and both callers set them to the
                // same object first. A missing resume or file name throws NullPointerException and
                // skips the row; an empty file name is shown as Resume.
                ResumeURLs res = mCandidate.getResume();
                String fileTitle = res.getFile_name();
                if (fileTitle.isEmpty()) {
                    fileTitle = "Resume";
                }
                ExperienceLink link = new ExperienceLink(fileTitle, res.getPdf_url(), "Resume");
                adapter.add(link);
            } catch (NullPointerException e) {
                // nothing to do
            }
        }

        // Cover letter and summary rows appear only when their text is non-empty.
        if (candidate.getCoverLetter() != null && !candidate.getCoverLetter().isEmpty()) {
            CoverLetter coverLetter = new CoverLetter(candidate.getCoverLetter());
            adapter.add(coverLetter);
        }

        if (candidate.getSummary() != null && !candidate.getSummary().isEmpty()) {
            Summary summary = new Summary(candidate.getSummary());
            adapter.add(summary);
        }

        // Only the first work row carries the header, so the work rows form one section; with no
        // work history, no header is shown.
        boolean shouldDisplayWorkTitle = true;
        for (WorkHistory history : work) {
            // For work history, the header is Work History
            Experience item = new Experience(history.getTitle(), history.getCompany_name(), history.getSummary(),
                    history.is_current(), false,
                    shouldDisplayWorkTitle ? getString(R.string.header_work_history) : null,
                    history.getStart_date(), history.getEnd_date());
            shouldDisplayWorkTitle = false;
            adapter.add(item);
        }

        boolean shouldDisplayEducationTitle = true;
        for (Education school : education) {
            // For education, only the first row has a header. Pass null for subsequent rows. (This means
            // all the education items will be grouped together as part of one section.)
            Experience item = new Experience(school.getSchool_name(), school.getField_of_study(),
                    null, school.is_current(), true,
                    shouldDisplayEducationTitle ? getString(R.string.header_education) : null,
                    school.getStart_date(), school.getEnd_date());
            shouldDisplayEducationTitle = false;
            adapter.add(item);
        }

        // questions
        if (candidate.getQuestionnaire() != null && shouldShowQuestionnaire) {
            // Questions are left out entirely when the fragment was created with
            // shouldShowQuestionnaire false.
            addQuestions(adapter, candidate.getQuestionnaire(), getString(R.string.header_additional_questions));
        }

        // trigger refresh of view
        adapter.notifyDataSetChanged();
        setEmptyState();
        // Stops the refresh indicator on the parcelled path too, where fetchData never ran.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Adds a row for each question of a type that is shown; only the first row carries the header.
     */
    static void addQuestions(ExperienceAdapter adapter, Question[] questions, String header) {
        boolean shouldDisplayHeader = true;
        for (Question question : questions) {
            // Null questions, questions without a type, and types outside validTypes get no row
            // and do not use up the header.
            if (question != null && question.getType() != null && validTypes.contains(question.getType().getId())) {
                List<Option> options = null;
                boolean[] responses;
                // if this question has options and has checkbox responses
                if (question.getOptions() != null && (responses = question.getCheckboxResponses(question.getOptions().length)).length > 0) {
                    options = new ArrayList<>();
                    int i = 0;
                    // apply the checked flag for the correct options based on the response
                    for (Option option : question.getOptions()) {
                        // The Option objects are the question's own array elements, so setting the
                        // flag changes them in place.
                        option.setChecked(responses[i]);
                        options.add(option);
                        i++;
                    }
                }

                DisplayQuestionnaire item = new DisplayQuestionnaire(question.getText(), question.getType().getId(),
                        question.getResponse(), options,
                        shouldDisplayHeader ? header : null);

                shouldDisplayHeader = false;
                adapter.add(item);
            }
        }
    }

    @Override
    protected int getEmptyStateIcon() {
        return R.drawable.empty_positions;
    }

    @Override
    protected String getEmptyMessage () {
        return "Nothing to show for this candidate";
    }

    /**
     * validTypesArr must stay above validTypes because static fields initialise in textual order
     * and the set is built from this array.
     */
    private static final String[] validTypesArr = {Question.TYPE_MULTIPLE_CHOICE, Question.TYPE_CHECKBOXES, Question.TYPE_PARAGRAPH, Question.TYPE_TEXT, Question.TYPE_VIDEO, Question.TYPE_FILE, Question.TYPE_DROPDOWN};
    /**
     * The seven question types that get rows; addQuestions checks each question's type ID against
     * this set.
     */
    public static final Set<String> validTypes = new HashSet<>(Arrays.asList(validTypesArr));
}
