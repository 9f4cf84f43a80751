/*
 * Lets the user write either an internal note on a candidate, with @mention suggestions drawn from
 * the position's hiring team, or an email or SMS message to that candidate, with fill-in message
 * templates. Intent extras pick the mode, and onCreate wires the views, the mention watcher and
 * one shared post callback. In note mode onStart loads the hiring team that searchUsers filters.
 * The options menu's post item is enabled only while text is present and no post is in flight.
 * Posting sends through one of two API calls, and on success the screen closes with
 * RESULT_REFRESH_DATA.
 */
package com.lorredex.breezy;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;

import com.lorredex.breezy.api.RestClient;
import com.lorredex.breezy.models.Candidate;
import com.lorredex.breezy.models.ParcelablePosition;
import com.lorredex.breezy.models.ParcelableUser;
import com.lorredex.breezy.models.RecruitingTemplate;
import com.lorredex.breezy.models.User;
import com.lorredex.breezy.models.UserNotification;
import com.lorredex.breezy.ui.CircleTransform;
import com.lorredex.breezy.ui.Dialogs;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.ActivityResults;
import com.lorredex.breezy.utils.AppRatingReminder;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NoteActivity extends BaseActivity {

    /**
     * Read with a default of true, so an intent without this extra opens the note mode.
     */
    public static final String EXTRA_IS_NOTE_NOT_MESSAGE  = "isNote";
    /**
     * Key for the message kind; the values acted on are "email" and "sms", and anything else gets
     * the generic title and is posted as email.
     */
    public static final String EXTRA_MESSAGE_TYPE = "email";
    public static final String EXTRA_CANDIDATE    = "candidate";
    public static final String EXTRA_POSITION     = "position";
    public static final String EXTRA_POSTED_MESSAGE = "postedMessage";

    private boolean isNoteNotMessage;
    private String messageType;

    private EditText editText;
    private View mentionsDivider;
    private ListView mentionsListView;
    private UsersListAdapter mentionsAdapter;
    /**
     * Null until the hiring-team request from onStart succeeds; while null, searchUsers finds no
     * matches and the suggestion list stays hidden.
     */
    public ArrayList<User> hiringTeam;

    /**
     * Set true when a post starts and reset only by the failure callback; while true,
     * onCreateOptionsMenu keeps the post item disabled.
     */
    private boolean isSending = false;
    /**
     * Both ids come from the "position_id" and "candidate_id" extras, not from the parcelable
     * EXTRA_POSITION and EXTRA_CANDIDATE objects.
     */
    private String positionID;
    private String candidateID;

    private int insStart,insEnd;

    private ParcelableUser candidate;
    private ParcelablePosition position;

    /**
     * Updated only when the text crosses between empty and non-empty, so the menu is rebuilt only
     * at those two transitions and not on every keystroke.
     */
    private int lastWriterLen = 0;
    private Callback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        positionID = getIntent().getStringExtra("position_id");
        candidateID = getIntent().getStringExtra("candidate_id");
        isNoteNotMessage = getIntent().getBooleanExtra(EXTRA_IS_NOTE_NOT_MESSAGE,true);
        messageType = getIntent().getStringExtra(EXTRA_MESSAGE_TYPE);

        mentionsListView = findViewById(R.id.mentions_list);
        mentionsDivider = findViewById(R.id.mentions_divider);
        // Both start hidden and are shown only by searchUsers when it finds a match.
        mentionsListView.setVisibility(View.GONE);
        mentionsDivider.setVisibility(View.GONE);
        if(isNoteNotMessage) {
            // The adapter exists only in note mode; message mode never reaches searchUsers because
            // onTextChanged checks the same flag.
            mentionsAdapter = new UsersListAdapter(this);
            mentionsAdapter.setSmall(true);
            mentionsListView.setAdapter(mentionsAdapter);
            mentionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The trailing space ends the mention, so the next typed word is not read as
                    // part of the username.
                    editText.getText().replace(insStart, insEnd, "@" + ((User) mentionsAdapter.getItem(i)).getUsername() + " ");
                }
            });
        }
        editText = (EditText) findViewById(R.id.written_text);
        editText.addTextChangedListener(new TextWatcher() {
            // An "@" followed by at least one word character; a lone "@" never matches, so no
            // suggestions show until a letter follows it.
            private Pattern p = Pattern.compile("@\\w+");

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int count, int after) {
                if(isNoteNotMessage) {
                    // The cursor counts as inside a token when it is at its start, its end or
                    // between; if several tokens qualify, the last one found wins. Example: in "@a
                    // @b" with the cursor at 2, only "@a" (0 to 2) qualifies.
                    int pos = editText.getSelectionStart();
                    Matcher matcher = p.matcher(s);
                    String foundString = null;
                    while (matcher.find()) {
                        if (matcher.start() <= pos && matcher.end() >= pos) {
                            foundString = matcher.group();
                            insStart = matcher.start();
                            insEnd = matcher.end();
                        }
                    }
                    if (foundString != null) {
                        // Drops the leading "@" so only the typed name is searched.
                        searchUsers(foundString.substring(1));
                    } else {
                        mentionsDivider.setVisibility(View.GONE);
                        mentionsListView.setVisibility(View.GONE);
                    }
                }
            }

            public void afterTextChanged(Editable s) {
                //Update the post button if enabled changes.
                if((editText.getText().length()>0 && lastWriterLen == 0) || (editText.getText().length()==0 && lastWriterLen > 0)) {
                    invalidateOptionsMenu();
                    lastWriterLen = editText.getText().length();
                }
            }
        });
        // Note mode uses the string resource; message titles follow messageType, with null or
        // unknown values falling to "New Message".
        if(isNoteNotMessage) setTitle(R.string.action_add_note);
        else {
            if(messageType == null) setTitle("New Message");
            else {
                switch(messageType){
                    case("email"): setTitle("New Email");break;
                    case("sms"): setTitle("New SMS");break;
                    default: setTitle("New Message");
                }

            }
        }
        // Shared by both the note and the message post. Success closes the screen with
        // RESULT_REFRESH_DATA; failure re-enables posting by clearing isSending and rebuilding the
        // menu.
        callback = new Callback<UserNotification>() {
                @Override
                public void success(UserNotification notification, Response response) {
                    AppRatingReminder.didAction(NoteActivity.this,isNoteNotMessage?AppRatingReminder.ADD_NOTE:AppRatingReminder.SEND_MESSAGE);
                    setResult(ActivityResults.RESULT_REFRESH_DATA);
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {

                    Snackbar.make(findViewById(R.id.note_container), getString(isNoteNotMessage ? R.string.error_posting_note : R.string.error_sending_message), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    isSending = false;
                    supportInvalidateOptionsMenu();
                }
            };
        //Dismiss the push notification that opened this activity, if any.
        int pushId = getIntent().getIntExtra("pushNotificationID",-1);
        if(pushId!=-1) NotificationManagerCompat.from(this).cancel(pushId);
        // Templates belong only to messages; in message mode the candidate bar is filled instead,
        // which also attaches the templates click handler.
        if(isNoteNotMessage) findViewById(R.id.templates_bar).setVisibility(View.GONE);
        else {

            position = getIntent().getParcelableExtra(EXTRA_POSITION);
            candidate = getIntent().getParcelableExtra(EXTRA_CANDIDATE);
            // Without a parcelled candidate it is fetched by id, and the candidate bar and
            // template button are set up only after that fetch succeeds.
            if(candidate == null) {
                //Fetch candidate.
                RestClient.getInstance(this).getApi().getPositionCandidate(UserManager.getCompany(this).get_id(), positionID, candidateID, new Callback<Candidate>() {
                    @Override
                    public void success(Candidate model, Response response) {
                        candidate = new ParcelableUser(model);
                        populateCandidateBar();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ((TextView) findViewById(R.id.candidate_name_text)).setText(R.string.error_server);
                    }
                });
            } else {
                populateCandidateBar();
            }
        }
    }

    /**
     * Runs on every start, so the team is reloaded each time the screen returns to view; a failed
     * load keeps the earlier list or null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //Get hiring team.
        if(isNoteNotMessage) {
            RestClient.getInstance(this).getApi().getCompanyPositionHiringTeam(UserManager.getCompany(this).get_id(), positionID, new Callback<List<ParcelableUser>>() {
                @Override
                public void success(List<ParcelableUser> parcelableUsers, Response response) {
                    // A fresh list replaces the old one instead of appending, so reloads never
                    // leave duplicates.
                    hiringTeam = new ArrayList<>();
                    for(ParcelableUser user:parcelableUsers) hiringTeam.add(new User(user));
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean canPost = editText.getText().length()>0;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(isNoteNotMessage?R.menu.menu_note:R.menu.menu_message, menu);
        // Both menu resources must hold an item with this id, since it is looked up the same way
        // in either mode.
        menu.findItem(R.id.action_post_note).setEnabled(canPost&&!isSending);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_post_note) {
            // Marking the post as in flight and rebuilding the menu first disables the item, so a
            // second tap cannot send the same text twice.
            isSending = true;
            supportInvalidateOptionsMenu();
            if(isNoteNotMessage) {
                RestClient.getInstance(this).getApi().postPositionCandidateStream(UserManager.getCompanyKey(this), positionID,candidateID, editText.getText().toString(),callback);
            } else {
                // Email is the default, also for unknown values. Example: a messageType of "fax"
                // posts as "email".
                String type="email";
                if(messageType != null) {
                    switch (messageType) {
                        case ("sms"): type = "sms"; break;
                        case ("email"): type = "email";break;
                    }
                }
                RestClient.getInstance(this).getApi(RestClient.Api_Version.V3).postPositionCandidateConversation(UserManager.getCompanyKey(this), positionID,candidateID,editText.getText().toString(),type,callback);
            }

            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    private void populateCandidateBar() {
        ((TextView) findViewById(R.id.candidate_name_text)).setText(candidate.getName());
        ((TextView) findViewById(R.id.candidate_title_text)).setText(candidate.getTitle());
        ImageView avatarImg = (ImageView) findViewById(R.id.avatar_image);
        TextView initialText;
        initialText = (TextView) findViewById(R.id.avatar_initial_text);
        String imageUrl = candidate.getProfile_photo_url();
        // Without a photo the avatar is a drawable named by the candidate's hex color, with the
        // initial drawn over it.
        if (imageUrl == null || imageUrl.isEmpty()) {
            try {
                // getIdentifier returns 0 for an unknown name, and loading resource 0 throws
                // NotFoundException, which falls back to color2.
                avatarImg.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(candidate.getHex_color(),"drawable",getPackageName())));
            } catch(Resources.NotFoundException e) {
                avatarImg.setImageDrawable(getResources().getDrawable(R.drawable.color2));
            }
            initialText.setText(candidate.getInitial());
        } else {
            // With a photo the image is circle-cropped and the initial text cleared so it does not
            // cover it.
            Picasso.with(this).load(imageUrl).transform(new CircleTransform(getResources().getColor(android.R.color.white))).into(avatarImg);
            initialText.setText("");
        }

        findViewById(R.id.templates_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null cache means templates are not loaded yet; the dialog reads them back from
                // MessageTemplates.get, not from the fetched data, so it depends on fetch storing
                // them there.
                if(MessageTemplates.get(NoteActivity.this) == null) {
                    MessageTemplates.fetch(NoteActivity.this, new OnRetrievedCallback<List<RecruitingTemplate>>() {
                        @Override
                        public void onSuccess(List<RecruitingTemplate> data) {
                            showTemplateSelectDialog();
                        }

                        @Override
                        public void onFailure() {
                            Snackbar.make(findViewById(R.id.main_layout),"Couldn't load message templates.",Snackbar.LENGTH_LONG).show();
                        }
                    });
                } else {
                    showTemplateSelectDialog();
                }
            }
        });
    }

    private void showTemplateSelectDialog() {
        final List<RecruitingTemplate> templatesList = MessageTemplates.get(NoteActivity.this);
        // Names are kept in list order, so the index the dialog returns picks the matching
        // template body.
        String[] templateNames = new String[templatesList.size()];
        int i = 0;
        for(RecruitingTemplate template:templatesList) templateNames[i++] = template.getName();
        Dialogs.newListDialog(NoteActivity.this,getString(R.string.dialog_templates_title),templateNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                insertTemplate(templatesList.get(i).getBody());
            }
        }).show();
    }
    private void insertTemplate(String body) {
        // The first name is the text before the first space. Example: "Jane Doe" fills
        // [[candidate_first_name]] with "Jane".
        String text = body.replace("[[candidate_first_name]]",candidate.getName().split(" ")[0]);
        text = text.replace("[[candidate_name]]",candidate.getName());
        if(position!=null) text = text.replace("[[position_title]]",position.getName());
        try {
            // A missing company or position throws here and leaves [[position_link]] and
            // [[company_name]] unreplaced; both share one try, so a failure on the link also skips
            // the company name.
            text = text.replace("[[position_link]]", UserManager.getCompany(this).getPortal_fqdn() + "/p/" + position.getFriendly_id());
            text = text.replace("[[company_name]]",UserManager.getCompany(this).getName());
        } catch(NullPointerException e) {}
        try {
            text = text.replace("[[company_user_first_name]]",UserManager.getCurrentUser(this).getName().split(" ")[0]);
            text = text.replace("[[company_user]]",UserManager.getCurrentUser(this).getName());
        } catch(NullPointerException e) {}
        text = text.replace("{INSERT DATE HERE}","INSERT_DATE_HERE");
        // Replaces everything already typed rather than inserting at the cursor.
        editText.setText(text);
    }
    private void searchUsers(String query) {
        String lowerQuery = query.toLowerCase();
        // The signed-in user is left out, so users never get suggestions to mention themselves.
        String myUserID = UserManager.getCurrentUser(this).get_id();
        List<User> results = new ArrayList<>();
        if(hiringTeam != null)
            for (User user : hiringTeam) {
                if (!user.get_id().equals(myUserID)) {
                    // Case-insensitive substring match on name or username. Example: query "Jo"
                    // matches name "John Smith" and username "bjones".
                    if (user.getName().toLowerCase().contains(lowerQuery) || user.getUsername().toLowerCase().contains(lowerQuery))
                        results.add(user);
                }
            }
        if(results.size()>0) {
            float maxHeight = getResources().getDimensionPixelSize(R.dimen.small_candidate_cell_height);
            mentionsListView.setVisibility(View.VISIBLE);
            mentionsDivider.setVisibility(View.VISIBLE);
            mentionsAdapter.setItems(results);
            mentionsAdapter.notifyDataSetChanged();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mentionsListView.getLayoutParams();
            // Up to two results the list fits them exactly; from three on it shows two and a half
            // rows and the rest scroll. Example: with 48 px cells, 2 results give 96 px and 5 give
            // 120 px.
            if (results.size() < 3) {
                params.height = (int) (results.size() * maxHeight);
            } else {
                params.height = (int) (maxHeight * 2f + maxHeight / 2f);
            }
            mentionsListView.setLayoutParams(params);
        } else {
            mentionsListView.setVisibility(View.GONE);
            mentionsDivider.setVisibility(View.GONE);
        }
    }
}
