/*
 * Shows a poll passed in as a serialized POLL argument, with its first four options in four
 * PollEntryView rows. Each resume asks the backend whether the user has voted, and the answer
 * arrives as POLL_RESULT. NOT_VOTED makes the rows clickable. Any other answer marks the poll
 * voted and shows the totals. Tapping a row sends ADD_VOTE. On success the polls are reloaded, and
 * POLLS_LOADED then pulls the refreshed poll from AppManager and shows the counts with the
 * voted-for title.
 */
package com.syneren.bboxapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.customViews.PollEntryView;
import com.syneren.bboxapp.managers.AppManager;
import com.syneren.bboxapp.managers.BackendManager;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.Poll;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PollFragment extends Fragment {

    private PollEntryView poll_0,poll_1,poll_2,poll_3;
    private Poll.PollOptions[] options;
    private Poll poll;
    private int page = 0;
    private String poll_slug = "";
    private String votedFor = "";
    private int total_votes = 0;
    private boolean hasVoted = false;
    private TextView title;
    private ImageButton back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_poll, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            page = bundle.getInt("PAGE");
            poll = (Poll) bundle.getSerializable("POLL");
            if (poll != null){
                poll_slug = poll.getSlug();
                title = v.findViewById(R.id.title);
                title.setText(poll.getName());
                back = v.findViewById(R.id.back);
                back.setOnClickListener(view -> {
                    AppManager.getInstance().changeScreen(new MainHomeFragment(), page);
                });
                poll_0 = v.findViewById(R.id.poll_0);
                poll_1 = v.findViewById(R.id.poll_1);
                poll_2 = v.findViewById(R.id.poll_2);
                poll_3 = v.findViewById(R.id.poll_3);
                options = poll.getPoll_options();
                total_votes = poll.getTotal_votes();
                // The poll must have at least four options, or these lines throw; this first pass
                // calls setData without totals, before any results arrive.
                poll_0.setData(options[0]);
                poll_1.setData(options[1]);
                poll_2.setData(options[2]);
                poll_3.setData(options[3]);
            }
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the voted state is checked again each time the screen returns.
        BackendManager.loadPollResult(poll_slug);
    }

    private void applyResults(){
        // Reads the poll again by slug from AppManager, since the polls reload has just replaced
        // it, and redraws the rows with the new totals.
        poll = AppManager.getInstance().getPoll(poll_slug);
        options = poll.getPoll_options();
        total_votes = poll.getTotal_votes();
        poll_0.setData(options[0], total_votes);
        poll_1.setData(options[1], total_votes);
        poll_2.setData(options[2], total_votes);
        poll_3.setData(options[3], total_votes);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventBusMessage event) {
        if (event.getMessage().equals("ADD_VOTE")){
            if (event.hasError()){
                Toast.makeText(getContext(), "Error posting vote!", Toast.LENGTH_LONG).show();
            } else {
                // hasVoted makes the polls reload run only once, even if ADD_VOTE arrives twice.
                if (!hasVoted){
                    hasVoted = true;
                    BackendManager.loadPolls();
                }
            }
        }
        if (event.getMessage().equals("POLLS_LOADED")){
            if (event.hasError()){
                Toast.makeText(getContext(), "Error load polls!", Toast.LENGTH_LONG).show();
            } else {
                applyResults();
                // votedFor was built when the row was tapped, so the title now names the option
                // just voted for.
                title.setText(votedFor);
            }
        }

        if (event.getMessage().equals("POLL_RESULT")){
            String result = event.getData();
            // Any answer other than NOT_VOTED is taken as the title of the option already chosen
            // and used in the title text.
            if (result.equals("NOT_VOTED")){
                poll_0.setOnClickListener(vote);
                poll_1.setOnClickListener(vote);
                poll_2.setOnClickListener(vote);
                poll_3.setOnClickListener(vote);
            } else {
                hasVoted = true;
                poll.getVotedOption(result);
                votedFor =  getString(R.string.votedFor) + result + "!";
                title.setText(votedFor);
                poll_0.setData(options[0], total_votes);
                poll_1.setData(options[1], total_votes);
                poll_2.setData(options[2], total_votes);
                poll_3.setData(options[3], total_votes);
            }
        }
    }

    /**
     * Attached only to the four PollEntryView rows, which the cast below relies on.
     */
    private View.OnClickListener vote = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps after a vote, from this session or an earlier one, are ignored.
            if (hasVoted) return;
            PollEntryView pollEntryView = (PollEntryView) view;
            // The title text is prepared before the request, so the POLLS_LOADED handler can show
            // it once the vote is stored.
            votedFor =  getString(R.string.votedFor) + pollEntryView.getTitle() + "!";
            BackendManager.addVote(poll.getSlug(), pollEntryView.getSlug(), getActivity());
        }
    };
}
