/*
 * Holds one poll and its options, each with a title, a vote count and the ids of its voters.
 * vote(title) adds one to the count of the first option whose title matches, and getVotedOption
 * finds an option by title. PollOptions.hasVoted checks whether the current user's id from
 * AppManager is among that option's voters.
 */
package com.syneren.bboxapp.objects;

import com.syneren.bboxapp.managers.AppManager;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Poll implements Serializable {
    private PollOptions[] poll_options;
    private String active = "";
    private String name = "";
    private String slug = "";
    private String type = "";
    private int total_votes;

    public Poll() {
    }

    public class PollOptions implements Serializable {
        private String description = "";
        private String title = "";
        private int option_votes = 0;
        private String slug = "";
        private String poll_slug = "";
        private String picture = "";
        private String[] votes;

        /**
         * Compares each entry in votes with AppManager's current sub. It returns at the first
         * match, and gives false if no entry matches.
         */
        public boolean hasVoted() {
            for (String vote : votes) {
                if (vote.equals(AppManager.getInstance().getSub())) {
                    return true;
                }
            }
            return false;
        }

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }

        public int getVotes() {
            return option_votes;
        }

        public String getSlug() {
            return slug;
        }

        public String getPoll_slug() {
            return poll_slug;
        }

        public String getPicture() {
            return picture;
        }

        /**
         * Changes only this object's option_votes. The poll's total_votes is not updated.
         */
        public void vote() {
            option_votes = getVotes() + 1;
        }
    }

    public String getActive() {
        return active;
    }

    public String getName() {
        return name;
    }

    public PollOptions[] getPoll_options() {
        return poll_options;
    }

    public String getSlug() {
        return slug;
    }

    public int getTotal_votes() {
        return total_votes;
    }

    public String getType() {
        return type;
    }

    public boolean hasVoted() {
        return false;
    }

    /**
     * Title matching is exact and case-sensitive, and only the first matching option is counted.
     * If no title matches, nothing changes.
     */
    public void vote(String chosenPollOptionTitle) {
        for (int i = 0; i < poll_options.length; i++) {
            if (poll_options[i].getTitle().equals(chosenPollOptionTitle)) {
                poll_options[i].vote();
                break;
            }
        }
    }

    /**
     * Returns null when there are no options or no title matches exactly. Unlike vote, it checks
     * poll_options for null before looping.
     */
    public PollOptions getVotedOption(String chosenPollOptionTitle) {
        if (poll_options != null && poll_options.length > 0) {
            for (PollOptions poll_option : poll_options) {
                if (poll_option.getTitle().equals(chosenPollOptionTitle)) {
                    return poll_option;
                }
            }
        }
        return null;
    }
}
