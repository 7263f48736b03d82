/*
 * Holds the Gson-mapped shapes of server replies: status/message results, a sign-in reply with a
 * token, and player-stats data. Two paged list wrappers share the same paging counters and differ
 * only in their entry type.
 */
package com.beldevik;

/**
 * Groups the reply classes; each one is a non-static inner class.
 */
class BaseResponses {

    public class SignInResponse {
        public String status;
        public String message;
        public String token;
    }

    public class DefaultResponse {
        public String status;
        public String message;
    }

    public class PlayerStatsResponse {
        public String status;
        public PlayerStats[] data;
    }

    public class LadResponse {
        public int page_size;
        public int page_number;
        public int total_pages;
        public int total_entries;
        public Lad[] entries;
    }

    public class PlayerResponse {
        public int page_size;
        public int page_number;
        public int total_pages;
        public int total_entries;
        public Player[] entries;
    }
}
