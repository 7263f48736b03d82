/*
 * Groups the shapes of server replies as inner classes, each holding only public fields. The inner
 * classes are not static, so creating one with new outside BaseResponses needs an enclosing
 * BaseResponses instance.
 */
package com.syneren.bboxapp.objects;

public class BaseResponses {
    /**
     * Paged list shape, also used by PlayerResponse, ClubResponse, CardResponse and PollResponse:
     * entries holds one page, and the four ints give the totals and where that page sits.
     */
    public class LadResponse{
        public Lad[] entries;
        public int total_entries;
        public int total_pages;
        public int page_number;
        public int page_size;
    }
    public class PlayerResponse{
        public Player[] entries;
        public int total_entries;
        public int total_pages;
        public int page_number;
        public int page_size;
    }
    /**
     * Carries the signed-in user together with three separate token values: token, jwt and the
     * nested Tokens pair.
     */
    public class SignInUserResponse{
        public User user;
        public String token;
        public String jwt;
        public String message;
        public String status;
        public Tokens tokens;
        public class Tokens{
            public String facebook;
            public String hestia;
        }
    }
    public class SignInResponse{
        public String token;
        public String message;
        public String status;
    }
    public class UserResponse{
        public User user;
        public String message;
        public String status;
    }
    public class ClubFeedResponse{
        public Club[] user_feed;
        public String status;
    }
    public class ClubResponse{
        public Club[] entries;
        public int total_entries;
        public int total_pages;
        public int page_number;
        public int page_size;
    }
    /**
     * The array of matching clubs is held in a field named JSON.
     */
    public class ClubAutoCompleteResponse{
        public Club[] JSON;
    }
    public class CardResponse{
        public Card[] entries;
        public int total_entries;
        public int total_pages;
        public int page_number;
        public int page_size;
    }
    public class PollResponse{
        public Poll[] entries;
        public int total_entries;
        public int total_pages;
        public int page_number;
        public int page_size;
    }

    public class PollResultResponse{
        public String status;
        public Poll poll;
    }
    public class NewsResponse{
        public String status;
        public News news;
    }
    public class EditPhotoResponse{
        public String status;
        public String message;
        public String picture;
    }
    public class AddVoteResponse{
        public String status;
        public String message;
        public Poll poll;
    }
    /**
     * Status and message only, with no payload.
     */
    public class DefaultResponse{
        public String status;
        public String message;
    }
    public class PlayerStatsResponse{
        public String status;
        public PlayerStats[] data;
    }
}
