/*
 * Shows a candidate's contact details as a list of ExperienceLink rows built from the Candidate in
 * the arguments, with no network fetch. populateView builds up to three sections in order: contact
 * points, social profiles and other info. Contact and social rows need READ on candidateContact,
 * and custom attributes need READ on customField, both for the candidate's position. Only the
 * first row of each section carries the section header. Tapping a row opens the browser, mail app
 * or dialer according to its link type.
 */
package com.lorredex.breezy;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lorredex.breezy.models.Candidate;
import com.lorredex.breezy.models.CustomAttribute;
import com.lorredex.breezy.models.ExperienceLink;
import com.lorredex.breezy.models.GrantPermission;
import com.lorredex.breezy.models.SocialProfile;
import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.ExternalUtils;

/**
 * A {@link ListFragment} subclass.
 * Use the {@link ContactDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContactDetailsFragment extends BaseListFragment {

    /**
     * Read from the arguments in onViewCreated, so it is null before then or when no candidate was
     * passed.
     */
    private Candidate mCandidate;

    public ContactDetailsFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ContactDetailsFragment.
     */
    public static ContactDetailsFragment newInstance(Candidate candidate) {
        ContactDetailsFragment fragment = new ContactDetailsFragment();

        // Set on the instance before it is returned; fetchData here does nothing, so there is
        // nothing to reload.
        fragment.noRefresh = true;

        Bundle args = new Bundle();
        // Stored under "candidate", the same key onViewCreated uses to read it back.
        args.putParcelable("candidate", candidate);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is already true while the base class's onCreate runs.
        isInPager = true;
        super.onCreate(savedInstanceState);

        ExperienceAdapter adapter = new ExperienceAdapter(getActivity());
        setListAdapter(adapter);

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null)
            mCandidate = getArguments().getParcelable("candidate");

        // Without a candidate, the adapter stays empty.
        if (mCandidate != null)
            populateView(mCandidate);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExperienceLink link = ((ExperienceLink)getListAdapter().getItem(position));
                // The link type chooses the action: a URL opens the browser, an email the mail
                // app, a phone number the dialer; TYPE_NONE (custom attributes) does nothing.
                if (link.getType() == ExperienceLink.TYPE_URL){
                    // Reads the same item again, so its URL equals link.getURL().
                    ExternalUtils.startBrowser(getActivity(), ((ExperienceLink)getListAdapter().getItem(position)).getURL());
                }
                else if (link.getType() == ExperienceLink.TYPE_EMAIL){
                    ExternalUtils.startEmail(getActivity(), link.getURL());
                }
                else if (link.getType() == ExperienceLink.TYPE_PHONE){
                    ExternalUtils.startDialer(getActivity(), link.getURL());
                }

            }
        });

    }

    private void populateView(Candidate candidate) {

        ExperienceAdapter adapter = (ExperienceAdapter) getListAdapter();
        adapter.clear();

        // A single READ check on candidateContact for the candidate's position gates email, phone
        // and social profiles alike.
        boolean readPermission = UserManager.permissionsFor("candidateContact", candidate.getPosition_id(), getActivity()).contains(GrantPermission.GrantPermissionValue.READ);
        boolean hasEmail = candidate != null && candidate.getEmail_address() != null && !candidate.getEmail_address().isEmpty() && readPermission;
        boolean hasPhone = candidate != null && candidate.getPhone_number() != null && !candidate.getPhone_number().isEmpty() && readPermission;

        // Marks the first row of the current section; only that row gets the header string, and
        // later rows get null. With email and phone, the email row carries the contact header;
        // with phone alone, the phone row does.
        boolean firstItem = true;

        if (hasEmail){
            adapter.add(new ExperienceLink("Email", candidate.getEmail_address(), candidate.getEmail_address(), getString(R.string.header_contact_points), ExperienceLink.TYPE_EMAIL));
            firstItem = false;
        }
        if (hasPhone){
            ExperienceLink phoneLink = new ExperienceLink("Phone", candidate.getPhone_number(), candidate.getPhone_number(), firstItem ? getString(R.string.header_contact_points) : null, ExperienceLink.TYPE_PHONE);
            adapter.add(phoneLink);
            firstItem = false;
        }

        if (candidate != null && candidate.getSocial_profiles() != null && readPermission){
            // Reset so the first social profile starts its own section with the social header.
            firstItem = true;
            SocialProfile[] profiles =  candidate.getSocial_profiles();
            for (SocialProfile profile : profiles) {
                adapter.add(new ExperienceLink(profile.getTypeName(), profile.getUrl(), profile.getDisplayUsername(), firstItem?getString(R.string.header_social_profiles):null, ExperienceLink.TYPE_URL));
                firstItem = false;
            }
        }

        // Custom attributes need READ on customField, checked separately from the contact
        // permission.
        if (candidate != null && candidate.getCustom_attributes() != null && UserManager.permissionsFor("customField", candidate.getPosition_id(), getActivity()).contains(GrantPermission.GrantPermissionValue.READ)){
            firstItem = true;
            for (CustomAttribute attribute : candidate.getCustom_attributes()){
                // Secure attributes are skipped and leave firstItem unchanged, so the first
                // non-secure attribute still gets the header.
                if (!attribute.isSecure()){
                    // No URL and TYPE_NONE, so tapping this row does nothing.
                    ExperienceLink link = new ExperienceLink(attribute.getName(), null, attribute.getValue(), firstItem ? getString(R.string.header_other_info) : null, ExperienceLink.TYPE_NONE);
                    adapter.add(link);
                    firstItem = false;
                }
            }
        }

        // Once all sections are added, refreshes the list and the empty state and stops the
        // refresh indicator.
        adapter.notifyDataSetChanged();
        setEmptyState();
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    protected void fetchData() {

    }

    @Override
    protected String getEmptyMessage() {
        // Fixed English text rather than a string resource.
        return "No contact information.";
    }

    @Override
    protected int getEmptyStateIcon() {
        return R.drawable.empty_details;
    }

}
