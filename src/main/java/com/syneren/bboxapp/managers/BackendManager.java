/*
 * Runs the app's backend HTTP calls as static methods. Most of them build a Retrofit client,
 * create a GetDataService proxy and enqueue one call. The callback writes results into the shared
 * AppManager singleton and announces the outcome by posting a named EventBusMessage on the default
 * EventBus. Failures go to Bugsnag through notifyBugSnag, and many methods show a LoadingDialog
 * that their callbacks dismiss. Several flows chain calls: sign-in then fetches the user and
 * clubs, sign-up adds the selected club, replacing a club removes the old one and then adds the
 * new one, and paged loads request the next page from the callback of the previous page.
 */
package com.syneren.bboxapp.managers;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.syneren.bboxapp.R;
import com.syneren.bboxapp.dialogs.LoadingDialog;
import com.syneren.bboxapp.objects.BaseResponses;
import com.syneren.bboxapp.objects.Card;
import com.syneren.bboxapp.objects.Club;
import com.syneren.bboxapp.objects.EventBusMessage;
import com.syneren.bboxapp.objects.Lad;
import com.syneren.bboxapp.objects.PlayerStats;
import com.syneren.bboxapp.objects.Poll;
import com.syneren.bboxapp.objects.User;
import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Extends AppManager so that getInstance() and the TESTING_CONDUIT, TESTING_AMPHORA and
 * TESTING_HESTIA flags can be used without qualification. Every member is static, so callers never
 * create a BackendManager. State lives in the AppManager singleton, and results reach the UI only
 * as EventBus messages.
 */
public class BackendManager extends AppManager {

    /**
     * Production base URL, used whenever no test URL is passed to getRetrofitInstance. In
     * production each endpoint path begins with its service segment, which resolves against this
     * host.
     */
    static final String BASE_URL = "https://api.backend.example";
    static final String SUCCESS = "success";
    static final String FAILURE = "failure";
    static final String conduit = "conduit";
    static final String amphora = "amphora";
    static final String hestia = "hestia";

    /**
     * Holds the most recently built client. Both builders overwrite it and return the new instance
     * instead of reusing an existing one, so every request method works with a fresh Retrofit and
     * OkHttpClient.
     */
    private static Retrofit retrofit = null;

    /**
     * Production entry point: passing null routes to the BASE_URL branch of the overload below.
     */
    public static Retrofit getRetrofitInstance() {
        return getRetrofitInstance(null);
    }

    public static Retrofit getRetrofitInstance(String baseUrl) {
        // A non-null URL means a service is in test mode, so the request is delegated to the test
        // builder with that host instead of BASE_URL.
        if (baseUrl != null) return getRetrofitInstanceTest(baseUrl);

        // Connect, write and read each get 60 seconds. A request that stalls longer ends in the
        // callback's onFailure with the timeout exception.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS) // connect timeout
                .writeTimeout(60, TimeUnit.SECONDS) // write timeout
                .readTimeout(60, TimeUnit.SECONDS) // read timeout
                .build();

        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit;
    }

    /**
     * Same client setup as production, but baseUrl is supplied by the caller. Retrofit's builder
     * throws IllegalArgumentException if the string is not a valid HTTP URL, so an invalid test
     * URL fails before any request is made.
     */
    public static Retrofit getRetrofitInstanceTest(String baseUrl) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS) // connect timeout
                .writeTimeout(60, TimeUnit.SECONDS) // write timeout
                .readTimeout(60, TimeUnit.SECONDS) // read timeout
                .build();

        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit;
    }

    /**
     * Retrofit endpoint declarations. Each path begins with a placeholder for a service segment.
     * Callers fill it with the service word in production, or with an empty string when that
     * service's TESTING_ flag points the client at a separate host.
     */
    public interface GetDataService {

        // CLUBS
        @GET("{amphora}/selection/all?")
        Call<Club[]> getClubs(@Path("amphora") String amphora, @Query("name") String name);

        /**
         * Paged club search by country. The output_fields string limits the fields returned, and
         * page is an int, unlike the string pages used by the other paged endpoints.
         */
        @GET("{amphora}/clubs/search?")
        Call<BaseResponses.ClubResponse> getStadiums(@Path("amphora") String amphora, @Query("country") String country, @Query("output_fields") String output_fields, @Query("page") int page);


        /**
         * Fetches one club by id. loadStadiums reads its stadium from the result. getClubColor
         * below maps to exactly the same path.
         */
        @GET("{conduit}/clubs/{entity}")
        Call<Club> getStadium(@Path("entity") String club_id, @Path("conduit") String conduit);

        /**
         * Removes a club from the user's list. It uses PUT with a body naming the club, not
         * DELETE. Like addUserClub, the response is the user's club array.
         */
        @Headers("Content-Type: application/json")
        @PUT("{conduit}/clubs/user/{entity}")
        Call<Club[]> deleteClub(@Path("entity") String sub, @Body JsonObject params, @Path("conduit") String conduit);

        /**
         * Adds the club named in the body to the user identified by the `entity` segment, which is
         * filled with the user's sub.
         */
        @POST("{conduit}/clubs/user/{entity}")
        Call<Club[]> addUserClub(@Path("entity") String sub, @Body JsonObject params, @Path("conduit") String conduit);

        /**
         * Lists the user's clubs. getUserClubs treats the first element as the user's club.
         */
        @GET("{conduit}/clubs/user/{entity}")
        Call<Club[]> getUserClubs(@Path("entity") String sub, @Path("conduit") String conduit);

        /**
         * Club details keyed by the Sportradar id stored on a Club, not by the backend club id.
         */
        @GET("{amphora}/sportradar/clubs/{sportradar_id}")
        Call<Club.ClubInfo> getClubInfo(@Path("sportradar_id") String sportradar_id, @Path("amphora") String amphora);

        /**
         * Stats for one player of one club, both identified by Sportradar ids. Note the parameter
         * order: club id, then player id, then the service segment.
         */
        @GET("{amphora}/sportradar/players/{sportradar_club_id}/{sportradar_player_id}")
        Call<BaseResponses.PlayerStatsResponse> getPlayerStats(@Path("sportradar_club_id") String sportradar_club_id, @Path("sportradar_player_id") String sportradar_player_id, @Path("amphora") String amphora);

        //LADS
        @PUT("{conduit}/lads/user/{entity}")
        Call<Lad[]> deleteLad(@Path("entity") String sub, @Body JsonObject params, @Path("conduit") String conduit);

        /**
         * The remove call declared just above uses PUT on the same path without the JSON header;
         * this add uses POST. Both return the user's full lad array after the change.
         */
        @Headers("Content-Type: application/json")
        @POST("{conduit}/lads/user/{entity}")
        Call<Lad[]> addLad(@Path("entity") String sub, @Body JsonObject params, @Path("conduit") String conduit);

        /**
         * The current user's lads, keyed by sub.
         */
        @GET("{conduit}/lads/user/{entity}")
        Call<Lad[]> getMyLads(@Path("entity") String sub, @Path("conduit") String conduit);

        /**
         * Catalogue of lads with page and page_size sent as strings. loadLads always asks for 25
         * per page.
         */
        @GET("{amphora}/lads?")
        Call<BaseResponses.LadResponse> getLads(@Path("amphora") String amphora, @Query("page") String page, @Query("page_size") String page_size);

        //PICTURE
        @Headers("Content-Type: application/json")
        @POST("{conduit}/pictures/user/{entity}")
        Call<BaseResponses.EditPhotoResponse> setPicture(@Path("entity") String sub, @Body JsonObject body, @Path("conduit") String conduit);

        // FEED
        @POST("{conduit}/feed/{entity}")
        Call<BaseResponses.DefaultResponse> setClubsFeed(@Path("entity") String sub, @Body JsonObject params, @Path("conduit") String conduit);

        /**
         * Reads the user's feed. The response's user_feed array feeds setClubsFeed.
         */
        @GET("{amphora}/feeds/user/{entity}")
        Call<BaseResponses.ClubFeedResponse> getClubsFeed(@Path("entity") String sub, @Path("amphora") String amphora);

        // POLLS
        @GET("{amphora}/polls?")
        Call<BaseResponses.PollResponse> getPolls(@Path("amphora") String amphora, @Query("page") String page);

        /**
         * Casts a vote on the poll in the path. The body carries the option slug and the voting
         * user.
         */
        @POST("{conduit}/polls/{poll_slug}")
        Call<BaseResponses.AddVoteResponse> addVote(@Path("poll_slug") String poll_slug, @Body JsonObject params, @Path("conduit") String conduit);

        /**
         * Poll detail including, per option, whether the current user has voted. loadPollResult
         * relies on that flag.
         */
        @GET("{amphora}/polls/{poll_slug}")
        Call<BaseResponses.PollResultResponse> getPollResult(@Path("poll_slug") String poll_slug, @Path("amphora") String amphora);

        // HESTIA
        @GET("{hestia}/api/users/{sub}")
        Call<User> getUser(@Path("sub") String sub, @Header("Authorization") String jwt, @Path("hestia") String hestia);

        /**
         * Email and password login. No Authorization header is sent, because the JWT is what this
         * call returns.
         */
        @POST("{hestia}/users/authenticate")
        Call<BaseResponses.SignInUserResponse> signIn(@Body JsonObject params, @Path("hestia") String hestia);

        /**
         * Facebook login. The Authorization header carries the Facebook access token with a Bearer
         * prefix, not the backend JWT.
         */
        @POST("{hestia}/users/facebook")
        Call<BaseResponses.SignInUserResponse> signInFacebook(@Header("Authorization") String jwt, @Body JsonObject params, @Path("hestia") String hestia);

        /**
         * Account creation. It returns the same sign-in response as login, so a successful sign-up
         * also yields a JWT.
         */
        @POST("{hestia}/users")
        Call<BaseResponses.SignInUserResponse> signUp(@Body JsonObject params, @Path("hestia") String hestia);

        /**
         * Profile update authorised by the stored JWT. editPassword and editProfile share it and
         * differ only in the body fields they send.
         */
        @PUT("{hestia}/api/users/{sub}")
        Call<User> editProfile(@Header("Authorization") String jwt, @Path("sub") String sub, @Body JsonObject params, @Path("hestia") String hestia);

        //CARDS
        @GET("{amphora}/cards?")
        Call<BaseResponses.CardResponse> getCards(@Path("amphora") String amphora, @Query("page") String page);

        //NEWS
        @GET("{amphora}/news/{airtable_id}")
        Call<BaseResponses.NewsResponse> getNews(@Path("airtable_id") String airtable_id, @Path("amphora") String amphora);

        /**
         * Same request as getStadium. Only the method name differs.
         */
        @GET("{conduit}/clubs/{entity}")
        Call<Club> getClubColor(@Path("entity") String club_id, @Path("conduit") String conduit);
    }


    /**
     * Records the user's vote on a poll. On success the returned poll replaces the cached copy
     * through updatePoll, and ADD_VOTE is posted without an error flag.
     */
    public static void addVote(String poll_slug, String option_slug, Activity activity) {
        final LoadingDialog dialog = LoadingDialog.display(activity);
        // In test mode the client targets the conduit test host from AppManager, and the path
        // segment passed below becomes empty. The two choices must match, or requests go to the
        // wrong path.
        Retrofit retrofit = TESTING_CONDUIT ? getRetrofitInstance(AppManager.getInstance().conduit) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);

        JsonObject params = new JsonObject();
        params.addProperty("poll_option_slug", option_slug);
        // The voter is identified by the sub held in AppManager, so a user must be signed in
        // before voting.
        params.addProperty("user", getInstance().getSub());

        Call<BaseResponses.AddVoteResponse> call = service.addVote(poll_slug, params, TESTING_CONDUIT ? "" : "conduit");

        call.enqueue(new Callback<BaseResponses.AddVoteResponse>() {
            @Override
            public void onResponse(Call<BaseResponses.AddVoteResponse> call, Response<BaseResponses.AddVoteResponse> response) {
                // The dialog is dismissed first in both callbacks, so it closes even when a later
                // step throws.
                dismissDialog(dialog);
                if (response.isSuccessful() && response.body() != null) {
                    Poll poll = response.body().poll;
                    getInstance().updatePoll(poll);
                    EventBus.getDefault().post(new EventBusMessage("ADD_VOTE"));

                } else {
                    // A rejected request still posts ADD_VOTE, with the error flag set.
                    // Subscribers must check that flag instead of treating the event name as
                    // success.
                    EventBus.getDefault().post(new EventBusMessage("ADD_VOTE", true, response.errorBody() != null ? response.errorBody().toString() : ""));
                    notifyBugSnag("Add Vote FAILED for " + getInstance().getEmail() + " server error: " + response.raw().toString());
                }
            }

            @Override
            public void onFailure(Call<BaseResponses.AddVoteResponse> call, Throwable t) {
                dismissDialog(dialog);
                EventBus.getDefault().post(new EventBusMessage("ADD_VOTE", true, t.getMessage()));
                notifyBugSnag("Add Vote FAILED for " + getInstance().getEmail() + " server error: ", t);
            }

        });
    }

    /**
     * Adds or removes one lad for the current user, depending on `add`. The response is the user's
     * lad list after the change. The event name reflects the direction: ADD_LAD or REMOVE_LAD.
     */
    public static void addRemoveLad(Lad lad, boolean add, Activity activity) {
        final String event = add ? "ADD_LAD" : "REMOVE_LAD";
        final String action = add ? "Add " : "Remove ";
        Retrofit retrofit = TESTING_CONDUIT ? getRetrofitInstance(AppManager.getInstance().conduit) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);

        JsonObject params = new JsonObject();
        // The two endpoints expect different keys for the same EAN: "ean" when adding and "lad"
        // when removing.
        if (add) params.addProperty("ean", lad.getEan());
        else params.addProperty("lad", lad.getEan());

        Call<Lad[]> call = add ? service.addLad(getInstance().getSub(), params, TESTING_CONDUIT ? "" : "conduit") : service.deleteLad(getInstance().getSub(), params, TESTING_CONDUIT ? "" : "conduit");

        call.enqueue(new Callback<Lad[]>() {
            @Override
            public void onResponse(Call<Lad[]> call, Response<Lad[]> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The returned lads go to addMyLads. Then the add/remove event is posted,
                    // my-lads mode is switched on, and COMMAND_SHOW_ADD_LAD is posted, in that
                    // order, so listeners of the later event see the updated mode.
                    getInstance().addMyLads(response.body());
                    EventBus.getDefault().post(new EventBusMessage(event, false));
                    getInstance().setMyLadsMode(true);
                    EventBus.getDefault().post(new EventBusMessage("COMMAND_SHOW_ADD_LAD"));
                } else {
                    // Failures post the event twice: first with the error text, then with only the
                    // error flag. A subscriber to this event name therefore receives two error
                    // messages per failure.
                    EventBus.getDefault().post(new EventBusMessage(event, true, response.errorBody() != null ? response.errorBody().toString() : ""));
                    EventBus.getDefault().post(new EventBusMessage(event, true));
                    notifyBugSnag(action + "Lad FAILED for " + getInstance().getEmail() + " server error: " + response.raw().toString());

                }
            }

            @Override
            public void onFailure(Call<Lad[]> call, Throwable t) {
                EventBus.getDefault().post(new EventBusMessage(event, true, t.getMessage()));
                EventBus.getDefault().post(new EventBusMessage(event, true));
                notifyBugSnag(action + "Lad FAILED for " + getInstance().getEmail() + " server error: ", t);
            }

        });

    }

    /**
     * Public entry point for setting the user's club to the one selected in AppManager
     * (getSelectedClubID). It always starts in unforced mode so that an existing club is removed
     * first.
     */
    public static void addClub(Activity activity) {
        addClub(false, activity);
    }

    // Without a current club there is nothing to remove, so the selected club is added directly
    private static void addClub(boolean forced, Activity activity) {
        // Two-step flow. With a current club and forced false, it removes that club (PUT) and, on
        // success, calls itself with forced true to add the selected club (POST). Example: current
        // club 7 and selected club 12 give a remove request for 7, then an add request for 12, and
        // a single MY_CLUB_ADDED event at the end.
        if (!forced && getInstance().getMyClub() == null) {
            addClub(true, activity);
        } else {
            // Each pass shows its own dialog. In the remove-then-add path the add pass opens its
            // dialog before the remove pass dismisses its own, so a dialog stays on screen across
            // both requests.
            final LoadingDialog dialog = LoadingDialog.display(activity);

            Retrofit retrofit = TESTING_CONDUIT ? getRetrofitInstance(AppManager.getInstance().conduit) : getRetrofitInstance();
            GetDataService service = retrofit.create(GetDataService.class);

            JsonObject params = new JsonObject();
            // In the forced pass the body names the selected club; in the remove pass it names the
            // current club's id. getMyClub is non-null here, because the null case was redirected
            // to the forced pass above.
            params.addProperty("club", forced ? getInstance().getSelectedClubID() : getInstance().getMyClub().getClub_id());

            String title = forced ? "ADD " : "REMOVE ";

            Call<Club[]> call = forced ? service.addUserClub(getInstance().getSub(), params, TESTING_CONDUIT ? "" : "conduit") : service.deleteClub(getInstance().getSub(), params, TESTING_CONDUIT ? "" : "conduit");

            call.enqueue(new Callback<Club[]>() {
                @Override
                public void onResponse(Call<Club[]> call, Response<Club[]> response) {

                    if (response.isSuccessful() && response.body() != null) {
                        // A successful remove does not post any event itself. It only triggers the
                        // add pass, whose result is reported as MY_CLUB_ADDED.
                        if (!forced) {
                            addClub(true, activity);
                        } else {
                            // The first club in the returned list becomes the user's club. Its
                            // details are then requested by Sportradar id, and getClubInfo writes
                            // them onto this club object. An empty list is reported as a failed
                            // add.
                            if (response.body().length > 0) {
                                getInstance().setMyClub(response.body()[0]);
                                getClubInfo(response.body()[0].getSportradar_id());
                                EventBus.getDefault().post(new EventBusMessage("MY_CLUB_ADDED", false));
                            } else EventBus.getDefault().post(new EventBusMessage("MY_CLUB_ADDED", true));
                        }
                    } else {
                        EventBus.getDefault().post(new EventBusMessage("MY_CLUB_ADDED", true, response.errorBody() != null ? response.errorBody().toString() : ""));
                        notifyBugSnag(title + "club FAILED for " + getInstance().getEmail() + " server error: " + response.raw().toString());
                    }
                    // Dismissed after handling so that, in the chained case, the add pass has
                    // already shown its own dialog.
                    dialog.dismiss();

                }

                @Override
                public void onFailure(Call<Club[]> call, Throwable t) {
                    dialog.dismiss();
                    EventBus.getDefault().post(new EventBusMessage("MY_CLUB_ADDED", true, t.getMessage()));
                    notifyBugSnag(title + "club FAILED for " + getInstance().getEmail() + " server error: ", t);
                }

            });
        }
    }

    /**
     * Loads the user's clubs and keeps only the first as the user's club. It posts MY_CLUBS_LOADED
     * when one exists, or NO_CLUB (not flagged as an error) when the list is empty.
     */
    public static void getUserClubs() {
        Retrofit retrofit = TESTING_CONDUIT ? getRetrofitInstance(AppManager.getInstance().conduit) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);
        Call<Club[]> call = service.getUserClubs(getInstance().getSub(), TESTING_CONDUIT ? "" : "conduit");

        call.enqueue(new Callback<Club[]>() {
            @Override
            public void onResponse(Call<Club[]> call, Response<Club[]> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().length > 0) {
                        getInstance().setMyClub(response.body()[0]);
                        EventBus.getDefault().post(new EventBusMessage("MY_CLUBS_LOADED", false));
                    } else EventBus.getDefault().post(new EventBusMessage("NO_CLUB", false));
                } else {
                    EventBus.getDefault().post(new EventBusMessage("MY_CLUBS_LOADED", true, response.errorBody() != null ? response.errorBody().toString() : ""));
                    notifyBugSnag("Get My Clubs FAILED for " + getInstance().getEmail() + " server error: " + response.raw().toString());
                }
            }

            @Override
            public void onFailure(Call<Club[]> call, Throwable t) {
                EventBus.getDefault().post(new EventBusMessage("MY_CLUBS_LOADED", true, t.getMessage()));
                notifyBugSnag("Get My Clubs FAILED for " + getInstance().getEmail() + " server error: ", t);
            }

        });
    }

    /**
     * Fetches club details by Sportradar id and stores them on the user's current club through
     * setClubData. A club must already be set with setMyClub before this response arrives, as
     * addClub ensures by setting it first.
     */
    public static void getClubInfo(String sportradar_id) {
        Retrofit retrofit = TESTING_AMPHORA ? getRetrofitInstance(AppManager.getInstance().amphora) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);

        Call<Club.ClubInfo> call = service.getClubInfo(sportradar_id, TESTING_AMPHORA ? "" : "amphora");

        call.enqueue(new Callback<Club.ClubInfo>() {
            @Override
            public void onResponse(Call<Club.ClubInfo> call, Response<Club.ClubInfo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The result is attached to whatever club getMyClub returns when the response
                    // arrives, not to the club that was current when the call was made.
                    getInstance().getMyClub().setClubData(response.body());
                    EventBus.getDefault().post(new EventBusMessage("CLUB_INFO_LOADED", false));
                } else {
                    EventBus.getDefault().post(new EventBusMessage("CLUB_INFO_LOADED", true, response.errorBody() != null ? response.errorBody().toString() : ""));
                    notifyBugSnag("Get Club info FAILED for " + getInstance().getEmail() + " server error: " + response.raw().toString());
                }
            }

            @Override
            public void onFailure(Call<Club.ClubInfo> call, Throwable t) {
                EventBus.getDefault().post(new EventBusMessage("CLUB_INFO_LOADED", true, t.getMessage()));
                notifyBugSnag("Get Club info FAILED for " + getInstance().getEmail() + " server error: ", t);
            }

        });
    }

    /**
     * Sends the cached feed of clubs as a list of club ids. When the cache is null or empty,
     * nothing is sent, no dialog is shown and no event is posted.
     */
    public static void updateClubsFeed(Activity activity) {
        List<Club> feed = getInstance().getClubsFeed();
        if (feed != null && !feed.isEmpty()) {
            final LoadingDialog dialog = LoadingDialog.display(activity);

            Retrofit retrofit = TESTING_CONDUIT ? getRetrofitInstance(AppManager.getInstance().conduit) : getRetrofitInstance();
            GetDataService service = retrofit.create(GetDataService.class);

            // The request body looks like {"feed": ["id1", "id2"]}, with the ids in the order the
            // cached list holds them.
            JsonArray feedArray = new JsonArray();
            for (Club club : feed) feedArray.add(club.getClub_id());
            JsonObject params = new JsonObject();
            params.add("feed", feedArray);
            Call<BaseResponses.DefaultResponse> call = service.setClubsFeed(getInstance().getSub(), params, TESTING_CONDUIT ? "" : "conduit");

            call.enqueue(new Callback<BaseResponses.DefaultResponse>() {
                @Override
                public void onResponse(Call<BaseResponses.DefaultResponse> call, Response<BaseResponses.DefaultResponse> response) {
                    dismissDialog(dialog);
                    if (response.isSuccessful() && response.body() != null) {
                        EventBus.getDefault().post(new EventBusMessage("MY_FEED_UPDATED", false));
                        // On success the user sees a toast built from the activity's resources in
                        // addition to the event. The activity passed in must still be usable when
                        // the response arrives.
                        Toast.makeText(activity, activity.getString(R.string.feedUpdated), Toast.LENGTH_LONG).show();
                    } else {
                        EventBus.getDefault().post(new EventBusMessage("MY_FEED_UPDATED", true, response.errorBody() != null ? response.errorBody().toString() : ""));
                        notifyBugSnag("Get My Clubs FAILED for " + getInstance().getEmail() + " server error: " + response.raw().toString());
                    }
                }

                @Override
                public void onFailure(Call<BaseResponses.DefaultResponse> call, Throwable t) {
                    dismissDialog(dialog);
                    EventBus.getDefault().post(new EventBusMessage("MY_FEED_UPDATED", true, t.getMessage()));
                    notifyBugSnag("update clubs feed " + getInstance().getEmail() + " server error: ", t);
                }

            });
        }

    }


    /**
     * Loads the user's feed from the amphora service into AppManager.
     */
    public static void loadClubsFeed() {
        Retrofit retrofit = TESTING_AMPHORA ? getRetrofitInstance(AppManager.getInstance().amphora) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);

        Call<BaseResponses.ClubFeedResponse> call = service.getClubsFeed(getInstance().getSub(), TESTING_AMPHORA ? "" : "amphora");

        call.enqueue(new Callback<BaseResponses.ClubFeedResponse>() {
            @Override
            public void onResponse(Call<BaseResponses.ClubFeedResponse> call, Response<BaseResponses.ClubFeedResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The cached feed is replaced only when the server returns at least one club.
                    // An empty response leaves the previous feed in place, yet MY_FEED_LOADED is
                    // still posted without an error.
                    if (response.body().user_feed.length > 0)
                        getInstance().setClubsFeed(response.body().user_feed);

                    EventBus.getDefault().post(new EventBusMessage("MY_FEED_LOADED", false));
                } else {
                    EventBus.getDefault().post(new EventBusMessage("MY_FEED_LOADED", true, response.errorBody() != null ? response.errorBody().toString() : ""));
                    notifyBugSnag("Get clubs feed FAILED for " + getInstance().getEmail() + " server error: " + response.raw().toString());
                }
            }

            @Override
            public void onFailure(Call<BaseResponses.ClubFeedResponse> call, Throwable t) {
                EventBus.getDefault().post(new EventBusMessage("MY_FEED_LOADED", true, t.getMessage()));
                notifyBugSnag("Get clubs feed FAILED for " + getInstance().getEmail() + " server error: ", t);
            }

        });
    }


    /**
     * Loads the user's own lads and hands them to addMyLads. Unlike most loaders, its failure
     * event carries no message text.
     */
    public static void loadMyLads() {
        Retrofit retrofit = TESTING_CONDUIT ? getRetrofitInstance(AppManager.getInstance().conduit) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);

        Call<Lad[]> call = service.getMyLads(getInstance().getSub(), TESTING_CONDUIT ? "" : "conduit");

        call.enqueue(new Callback<Lad[]>() {
            @Override
            public void onResponse(Call<Lad[]> call, Response<Lad[]> response) {
                if (response.isSuccessful() && response.body() != null) {
                    getInstance().addMyLads(response.body());
                    EventBus.getDefault().post(new EventBusMessage("MY_LADS_LOADED", false));
                } else {
                    notifyBugSnag("Get Lads FAILED for " + getInstance().getEmail() + " server error: " + response.raw().toString());
                    EventBus.getDefault().post(new EventBusMessage("MY_LADS_LOADED", true));
                }
            }

            @Override
            public void onFailure(Call<Lad[]> call, Throwable t) {
                EventBus.getDefault().post(new EventBusMessage("MY_LADS_LOADED", true));
                notifyBugSnag("Get Lads FAILED for " + getInstance().getEmail() + " server error: ", t);
            }

        });
    }

    /**
     * Starts a full poll reload: the cached list is cleared, then page 1 is requested. Later pages
     * are chained from each response, so POLLS_LOADED arrives only once all pages are stored.
     */
    public static void loadPolls() {
        getInstance().polls.clear();
        loadPolls(1);
    }

    /**
     * Fetches one page and stores its entries through savePolls. If the page number is below
     * total_pages, the next page is requested from this callback. Example: with total_pages 3,
     * pages 1, 2 and 3 are fetched in sequence, and only page 3 posts POLLS_LOADED. A failure on
     * page 2 posts an error and keeps page 1's polls.
     */
    private static void loadPolls(int page) {
        Retrofit retrofit = TESTING_AMPHORA ? getRetrofitInstance(AppManager.getInstance().amphora) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);

        Call<BaseResponses.PollResponse> call = service.getPolls(TESTING_AMPHORA ? "" : "amphora", String.valueOf(page));

        call.enqueue(new Callback<BaseResponses.PollResponse>() {
            @Override
            public void onResponse(Call<BaseResponses.PollResponse> call, Response<BaseResponses.PollResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    int total_pages = response.body().total_pages;
                    Poll[] polls = response.body().entries;

                    getInstance().savePolls(polls);

                    if (page < total_pages) loadPolls(page + 1);
                    else EventBus.getDefault().post(new EventBusMessage("POLLS_LOADED"));

                } else {
                    EventBus.getDefault().post(new EventBusMessage("POLLS_LOADED", true));
                    notifyBugSnag("Load Polls FAILED for " + getInstance().getEmail() + " server error: " + response.raw().toString());

                }
            }

            @Override
            public void onFailure(Call<BaseResponses.PollResponse> call, Throwable t) {
                EventBus.getDefault().post(new EventBusMessage("POLLS_LOADED", true));
                notifyBugSnag("Load Polls FAILED for " + getInstance().getEmail() + " server error: ", t);
            }

        });
    }

    /**
     * Finds which option of a poll the current user chose. It posts POLL_RESULT carrying that
     * option's title, or the text NOT_VOTED.
     */
    public static void loadPollResult(String poll_slug) {
        Retrofit retrofit = TESTING_AMPHORA ? getRetrofitInstance(AppManager.getInstance().amphora) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);

        Call<BaseResponses.PollResultResponse> call = service.getPollResult(poll_slug, TESTING_AMPHORA ? "" : "amphora");

        call.enqueue(new Callback<BaseResponses.PollResultResponse>() {
            @Override
            public void onResponse(Call<BaseResponses.PollResultResponse> call, Response<BaseResponses.PollResultResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Poll poll = response.body().poll;
                    if (poll != null) {
                        // The first option flagged hasVoted wins. The return prevents the
                        // NOT_VOTED post below from also being sent for the same response.
                        for (Poll.PollOptions opt : poll.getPoll_options()) {
                            if (opt.hasVoted()) {
                                EventBus.getDefault().post(new EventBusMessage("POLL_RESULT", opt.getTitle()));
                                return;
                            }

                        }
                    }
                    EventBus.getDefault().post(new EventBusMessage("POLL_RESULT", "NOT_VOTED"));
                } else {
                    // Errors and failures also post NOT_VOTED, so a subscriber cannot tell "not
                    // voted" from "could not load" by the payload alone.
                    EventBus.getDefault().post(new EventBusMessage("POLL_RESULT", "NOT_VOTED"));
                    notifyBugSnag("Load Poll - " + poll_slug + " - FAILED for " + getInstance().getEmail() + " server error: " + response.raw().toString());
                }
            }

            @Override
            public void onFailure(Call<BaseResponses.PollResultResponse> call, Throwable t) {
                EventBus.getDefault().post(new EventBusMessage("POLL_RESULT", "NOT_VOTED"));
                notifyBugSnag("Load Poll - " + poll_slug + " - FAILED for " + getInstance().getEmail() + " server error: ", t);
            }

        });
    }

    /**
     * Loads stats for one player and posts them as a PLAYER_STATS payload. The optional color is
     * copied onto every stats entry before posting, so the receiver can style them; a null color
     * leaves the entries unchanged.
     */
    public static void getPlayerStats(String sportradar_club_id, final String sportradar_player_id, Activity activity, String color) {
        final LoadingDialog dialog = LoadingDialog.display(activity);
        Retrofit retrofit = TESTING_AMPHORA ? getRetrofitInstance(AppManager.getInstance().amphora) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);

        Call<BaseResponses.PlayerStatsResponse> call = service.getPlayerStats(sportradar_club_id, sportradar_player_id, TESTING_AMPHORA ? "" : "amphora");

        call.enqueue(new Callback<BaseResponses.PlayerStatsResponse>() {
            @Override
            public void onResponse(Call<BaseResponses.PlayerStatsResponse> call, Response<BaseResponses.PlayerStatsResponse> response) {
                dismissDialog(dialog);
                if (response.isSuccessful() && response.body() != null) {
                    PlayerStats[] stats = response.body().data;
                    // A successful response with no data (null or zero entries) is reported as an
                    // error event, like an HTTP failure, although Bugsnag is not notified in that
                    // case.
                    if (stats != null && stats.length > 0) {
                        if (color != null) {
                            for (PlayerStats st : stats) st.setColor(color);
                        }
                        EventBus.getDefault().post(new EventBusMessage("PLAYER_STATS", stats));
                    } else {
                        EventBus.getDefault().post(new EventBusMessage("PLAYER_STATS", true));
                    }
                } else {
                    EventBus.getDefault().post(new EventBusMessage("PLAYER_STATS", true));
                    notifyBugSnag("Load players stats - " + sportradar_player_id + " - FAILED for " + getInstance().getEmail() + " server error: " + response.raw().toString());
                }
            }

            @Override
            public void onFailure(Call<BaseResponses.PlayerStatsResponse> call, Throwable t) {
                dismissDialog(dialog);
                EventBus.getDefault().post(new EventBusMessage("PLAYER_STATS", true));
                notifyBugSnag("Load players stats - " + sportradar_player_id + " - FAILED for " + getInstance().getEmail() + " server error: ", t);
            }

        });
    }

    /**
     * Fetches news for an airtable id and adds it to the cache through addNews.
     */
    public static void loadNews(String airtable_id) {
        Retrofit retrofit = TESTING_AMPHORA ? getRetrofitInstance(AppManager.getInstance().amphora) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);

        Call<BaseResponses.NewsResponse> call = service.getNews(airtable_id, TESTING_AMPHORA ? "" : "amphora");

        call.enqueue(new Callback<BaseResponses.NewsResponse>() {
            @Override
            public void onResponse(Call<BaseResponses.NewsResponse> call, Response<BaseResponses.NewsResponse> response) {
                // A body without a news field counts as failure. The error text falls back to the
                // raw response description when there is no error body, as it does for a 2xx
                // response with empty news.
                if (response.isSuccessful() && response.body() != null && response.body().news != null) {
                    getInstance().addNews(response.body().news);
                    EventBus.getDefault().post(new EventBusMessage("NEWS_LOADED"));
                } else {
                    EventBus.getDefault().post(new EventBusMessage("NEWS_LOADED", true, response.errorBody() != null ? response.errorBody().toString() : response.raw().toString()));
                    notifyBugSnag("Load News FAILED for " + getInstance().getEmail() + " server error: " + response.raw().toString());
                }
            }

            @Override
            public void onFailure(Call<BaseResponses.NewsResponse> call, Throwable t) {
                EventBus.getDefault().post(new EventBusMessage("NEWS_LOADED", true));
                notifyBugSnag("Load News FAILED for " + getInstance().getEmail() + " server error: ", t);
            }

        });
    }

    /**
     * Restarts the card list: saveCards is called with null before requesting page 1, and each
     * later page's entries go through the same saveCards call.
     */
    public static void loadCards() {
        getInstance().saveCards(null);
        loadCards(1);
    }

    /**
     * Same paging pattern as loadPolls. The next page is requested only while page is below
     * total_pages, and CARDS_LOADED is posted once after the last page. A failure stops the chain
     * at that page.
     */
    private static void loadCards(int page) {
        Retrofit retrofit = TESTING_AMPHORA ? getRetrofitInstance(AppManager.getInstance().amphora) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);

        Call<BaseResponses.CardResponse> call = service.getCards(TESTING_AMPHORA ? "" : "amphora", String.valueOf(page));

        call.enqueue(new Callback<BaseResponses.CardResponse>() {
            @Override
            public void onResponse(Call<BaseResponses.CardResponse> call, Response<BaseResponses.CardResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    int total_pages = response.body().total_pages;
                    Card[] cards = response.body().entries;

                    getInstance().saveCards(cards);

                    if (page < total_pages) loadCards(page + 1);
                    else EventBus.getDefault().post(new EventBusMessage("CARDS_LOADED"));

                } else {
                    EventBus.getDefault().post(new EventBusMessage("CARDS_LOADED", true, response.errorBody() != null ? response.errorBody().toString() : response.raw().toString()));
                    notifyBugSnag("Load Cards FAILED for " + getInstance().getEmail() + " server error: " + response.raw().toString());

                }
            }

            @Override
            public void onFailure(Call<BaseResponses.CardResponse> call, Throwable t) {
                EventBus.getDefault().post(new EventBusMessage("CARDS_LOADED", true));
                notifyBugSnag("Load Cards FAILED for " + getInstance().getEmail() + " server error: ", t);

            }

        });
    }

    /**
     * Clears the cached lads, then starts the paged reload at page 1.
     */
    public static void loadLads() {
        getInstance().clearLads();
        loadLads(1);
    }

    private static void loadLads(int page) {
        Retrofit retrofit = TESTING_AMPHORA ? getRetrofitInstance(AppManager.getInstance().amphora) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);

        // Page size is fixed at 25 and sent as a string. Example: with total_pages 2 the callback
        // stores page 1, requests page 2, then posts LADS_LOADED.
        Call<BaseResponses.LadResponse> call = service.getLads(TESTING_AMPHORA ? "" : "amphora", String.valueOf(page), "25");

        call.enqueue(new Callback<BaseResponses.LadResponse>() {
            @Override
            public void onResponse(Call<BaseResponses.LadResponse> call, Response<BaseResponses.LadResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    int total_pages = response.body().total_pages;

                    getInstance().addLads(response.body().entries);
                    if (page < total_pages) loadLads(page + 1);
                    else EventBus.getDefault().post(new EventBusMessage("LADS_LOADED"));

                } else {
                    EventBus.getDefault().post(new EventBusMessage("LADS_LOADED", true, response.raw().toString()));
                    notifyBugSnag("Load Lads FAILED for " + getInstance().getEmail() + " server error: " + response.raw().toString());
                }
            }

            @Override
            public void onFailure(Call<BaseResponses.LadResponse> call, Throwable t) {
                EventBus.getDefault().post(new EventBusMessage("LADS_LOADED", true));
                notifyBugSnag("Load Lads FAILED for " + getInstance().getEmail() + " server error: ", t);

            }

        });
    }

    /**
     * Searches clubs by name. The Call is returned so the caller can cancel an outdated search. On
     * success the cached club list is cleared and refilled, so only the latest response is kept.
     */
    public static Call<Club[]> loadClubs(String filter) {
        Retrofit retrofit = TESTING_AMPHORA ? getRetrofitInstance(AppManager.getInstance().amphora) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);

        Call<Club[]> call = service.getClubs(TESTING_AMPHORA ? "" : "amphora", filter);

        call.enqueue(new Callback<Club[]>() {
            @Override
            public void onResponse(Call<Club[]> call, Response<Club[]> response) {
                if (response.isSuccessful() && response.body() != null) {
                    getInstance().clearClubs();
                    getInstance().addClubs(response.body());
                    EventBus.getDefault().post(new EventBusMessage("CLUBS_LOADED_OK"));
                } else {
                    // Errors use a separate event name, CLUBS_LOADED_FAILED, rather than the
                    // success name with an error flag.
                    EventBus.getDefault().post(new EventBusMessage("CLUBS_LOADED_FAILED", true, response.raw().toString()));
                    notifyBugSnag("Load Clubs FAILED for " + getInstance().getEmail() + " server error: " + response.raw().toString());

                }
            }

            @Override
            public void onFailure(Call<Club[]> call, Throwable t) {
                EventBus.getDefault().post(new EventBusMessage("CLUBS_LOADED_FAILED", t.getMessage()));
                // Network-level failures arrive as IOException, which includes a call cancelled
                // through the returned Call. They are posted but not sent to Bugsnag; only other
                // throwables are reported.
                if (!(t instanceof IOException)) {
                    notifyBugSnag("Load Clubs FAILED for " + getInstance().getEmail() + " server error: ", t);
                }
            }

        });

        return call;
    }

    /**
     * Ensures a stadium is cached for each club id. It shows one dialog for the whole batch and
     * walks the ids one request at a time.
     */
    public static void loadStadiums(String[] club_ids, Activity activity) {
        final LoadingDialog dialog = LoadingDialog.display(activity);
        loadStadiums(0, club_ids, dialog);
    }

    /**
     * Recursive walk over club_ids by position. Ids already cached with hasStadium are skipped
     * without a request. When pos passes the end, the dialog closes and STADIUMS_LOADED is posted.
     * Example: for ids [a, b, c] with b cached, a is fetched, b is skipped, c is fetched, then the
     * event is posted.
     */
    private static void loadStadiums(int pos, String[] club_ids, LoadingDialog dialog) {
        if (pos >= club_ids.length) {
            dismissDialog(dialog);
            EventBus.getDefault().post(new EventBusMessage("STADIUMS_LOADED"));
        } else if (getInstance().hasStadium(club_ids[pos])) {
            loadStadiums(pos + 1, club_ids, dialog);
        } else {
            Retrofit retrofit = TESTING_CONDUIT ? getRetrofitInstance(AppManager.getInstance().conduit) : getRetrofitInstance();
            GetDataService service = retrofit.create(GetDataService.class);
            Call<Club> call = service.getStadium(club_ids[pos], TESTING_CONDUIT ? "" : "conduit");

            call.enqueue(new Callback<Club>() {
                @Override
                public void onResponse(Call<Club> call, Response<Club> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        Club club = response.body();
                        // A club without a stadium is accepted silently. The walk continues
                        // without adding anything.
                        if (club.getStadium() != null) {
                            getInstance().addStadiums(club.getStadium());
                        }

                        if (pos + 1 < club_ids.length) {
                            loadStadiums(pos + 1, club_ids, dialog);
                        } else {
                            dismissDialog(dialog);
                            EventBus.getDefault().post(new EventBusMessage("STADIUMS_LOADED"));
                        }
                    } else {
                        notifyBugSnag("Load Stadiums FAILED for " + getInstance().getEmail() + " server error: " + response.raw().toString());
                        // An error on one id does not stop the batch: it is reported and the next
                        // id is fetched. The final event carries an error flag only when the last
                        // fetched id is the one that failed.
                        if (pos + 1 < club_ids.length) {
                            loadStadiums(pos + 1, club_ids, dialog);
                        } else {
                            dismissDialog(dialog);
                            EventBus.getDefault().post(new EventBusMessage("STADIUMS_LOADED", true, response.errorBody() != null ? response.errorBody().toString() : ""));
                        }
                    }
                }

                @Override
                public void onFailure(Call<Club> call, Throwable t) {
                    notifyBugSnag("Load Stadiums FAILED for " + getInstance().getEmail() + " server error: ", t);
                    if (pos + 1 < club_ids.length) {
                        loadStadiums(pos + 1, club_ids, dialog);
                    } else {
                        dismissDialog(dialog);
                        EventBus.getDefault().post(new EventBusMessage("STADIUMS_LOADED", true, t.getMessage()));
                    }
                }

            });
        }
    }


    /**
     * Changes the password by sending it as both password and password_confirmation. On success
     * the new password is also stored locally through savePassword.
     */
    public static void editPassword(String password, Activity activity) {
        final LoadingDialog dialog = LoadingDialog.display(activity);

        Retrofit retrofit = TESTING_HESTIA ? getRetrofitInstance(AppManager.getInstance().hestia) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);
        JsonObject params = new JsonObject();
        params.addProperty("password", password);
        params.addProperty("password_confirmation", password);

        // Starts a timer that printExecutionTime reads when the response arrives, measuring the
        // request's round trip under the label "password".
        getInstance().startMeasuringTime();
        Call<User> call = service.editProfile("Bearer " + getInstance().getToken(), getInstance().getSub(), params, TESTING_HESTIA ? "" : "hestia");

        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                dismissDialog(dialog);
                getInstance().printExecutionTime("password");

                // Success is judged by a non-null body. Retrofit leaves the body null for non-2xx
                // responses, so HTTP errors fall into the failure branch.
                if (response.body() != null) {
                    getInstance().savePassword(password);
                    EventBus.getDefault().post(new EventBusMessage("PASSWORD_EDITED", false));
                } else {
                    EventBus.getDefault().post(new EventBusMessage("PASSWORD_EDITED", true));
                    notifyBugSnag("Edit Password FAILED for" + getInstance().getEmail() + " server error: " + response.raw().toString());

                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                dismissDialog(dialog);
                EventBus.getDefault().post(new EventBusMessage("PASSWORD_EDITED", true));
                notifyBugSnag("Edit Password FAILED for" + getInstance().getEmail() + " server error: ", t);
            }

        });
    }

    /**
     * Updates profile fields with the stored JWT. No dialog is shown, so the caller has to show
     * progress itself. The result is posted as PROFILE_EDIT_OK or PROFILE_EDIT_FAILURE.
     */
    public static void editProfile(String email, String first_name, String last_name, boolean newsletter, boolean club_notification) {
        Retrofit retrofit = TESTING_HESTIA ? getRetrofitInstance(AppManager.getInstance().hestia) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);
        JsonObject params = new JsonObject();
        params.addProperty("email", email);
        params.addProperty("first_name", first_name);
        params.addProperty("last_name", last_name);
        params.addProperty("newsletter", newsletter);
        params.addProperty("club_notification", club_notification);

        Call<User> call = service.editProfile("Bearer " + getInstance().getToken(), getInstance().getSub(), params, TESTING_HESTIA ? "" : "hestia");

        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.body() != null) {
                    // The returned user replaces the cached one. Cards are then reloaded in full
                    // before PROFILE_EDIT_OK is posted; the card reload finishes later and posts
                    // its own CARDS_LOADED.
                    getInstance().saveUser(response.body());
                    loadCards();
                    EventBus.getDefault().post(new EventBusMessage("PROFILE_EDIT_OK"));
                } else {
                    notifyBugSnag("Edit Profile FAILED for " + getInstance().getEmail() + " server error: " + response.raw().toString());
                    EventBus.getDefault().post(new EventBusMessage("PROFILE_EDIT_FAILURE", ""));
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                notifyBugSnag("Edit Profile FAILED for " + getInstance().getEmail() + " server error: ", t);
                EventBus.getDefault().post(new EventBusMessage("PROFILE_EDIT_FAILURE"));
            }

        });
    }

    /**
     * Email/password login. On a JWT response it decodes and stores the token and credentials,
     * turns on remember-me, then fetches the user and the user's clubs. SIGN_IN_OK is posted by
     * getUser, not here.
     */
    public static void signIn(String email, String password, Activity activity) {
        final LoadingDialog dialog = LoadingDialog.display(activity);

        Retrofit retrofit = TESTING_HESTIA ? getRetrofitInstance(AppManager.getInstance().hestia) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);
        JsonObject params = new JsonObject();
        params.addProperty("email", email);
        params.addProperty("password", password);

        Call<BaseResponses.SignInUserResponse> call = service.signIn(params, TESTING_HESTIA ? "" : "hestia");

        call.enqueue(new Callback<BaseResponses.SignInUserResponse>() {
            @Override
            public void onResponse(Call<BaseResponses.SignInUserResponse> call, Response<BaseResponses.SignInUserResponse> response) {
                dismissDialog(dialog);
                if (response.body() != null && response.body().jwt != null) {
                    try {
                        // Decoding comes before anything is saved. If it or any later step throws,
                        // the catch below drops the exception, the remaining steps are skipped and
                        // no event is posted from this branch.
                        getInstance().decodeToken(response.body().jwt);
                        getInstance().saveToken(response.body().jwt);
                        getInstance().saveEmail(email);
                        getInstance().savePassword(password);
                        getInstance().setRememberMe(true);

                        // These two requests run in parallel with no ordering between them.
                        // getUser shows a new dialog and posts the sign-in result, while
                        // getUserClubs posts MY_CLUBS_LOADED or NO_CLUB.
                        getUser(activity);
                        getUserClubs();

                    } catch (Exception e) {
                    }
                } else {
                    String message = "";
                    try {
                        // Expects an error body like {"message": "..."}. If the body is missing or
                        // not in that form, the exception is printed and SIGN_IN_FAILURE is posted
                        // with an empty message.
                        message = new JSONObject(response.errorBody().string()).getString("message");
                        notifyBugSnag("Sign In FAILED for " + email + " server error: " + message);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(new EventBusMessage("SIGN_IN_FAILURE", message));

                }
            }

            @Override
            public void onFailure(Call<BaseResponses.SignInUserResponse> call, Throwable t) {
                dismissDialog(dialog);
                EventBus.getDefault().post(new EventBusMessage("SIGN_IN_FAILURE", t.getLocalizedMessage()));
                notifyBugSnag("Sign In FAILED for " + email + " server error: ", t);

            }

        });
    }

    /**
     * Fetches the signed-in user with the stored JWT. It completes every sign-in path by posting
     * SIGN_IN_OK, or SIGN_IN_FAILURE with the HTTP reason phrase.
     */
    public static void getUser(Activity activity) {
        final LoadingDialog dialog = LoadingDialog.display(activity);
        Retrofit retrofit = TESTING_HESTIA ? getRetrofitInstance(AppManager.getInstance().hestia) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);

        Call<User> call = service.getUser(getInstance().getSub(), "Bearer " + getInstance().getToken(), TESTING_HESTIA ? "" : "hestia");

        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                dismissDialog(dialog);
                if (response.body() != null) {
                    // The whole user object is cached, and the first and last names are also
                    // stored as separate values.
                    AppManager.getInstance().saveUser(response.body());

                    getInstance().saveFirstName(response.body().getFirst_name());
                    getInstance().saveLastName(response.body().getLast_name());

                    EventBus.getDefault().post(new EventBusMessage("SIGN_IN_OK"));
                } else {
                    EventBus.getDefault().post(new EventBusMessage("SIGN_IN_FAILURE", response.message()));
                    notifyBugSnag("Get User FAILED for " + getInstance().getSub() + " server error: " + response.raw().toString());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                EventBus.getDefault().post(new EventBusMessage("SIGN_IN_FAILURE", t.getLocalizedMessage()));
                notifyBugSnag("Get User FAILED for " + getInstance().getSub() + " server error: ", t);
                dismissDialog(dialog);
            }

        });
    }

    /**
     * Creates an account. A non-empty password gives a password account. An empty password instead
     * sends the facebook and hestia tokens stored by an earlier Facebook sign-in. The password
     * must not be null, because equals is called on it.
     */
    public static void signUp(String email, String first_name, String last_name, String password, Activity activity) {
        final LoadingDialog dialog = LoadingDialog.display(activity);

        Retrofit retrofit = TESTING_HESTIA ? getRetrofitInstance(AppManager.getInstance().hestia) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);
        JsonObject params = new JsonObject();
        params.addProperty("email", email);
        params.addProperty("first_name", first_name);
        params.addProperty("last_name", last_name);
        if (!password.equals("")) {
            params.addProperty("password", password);
            params.addProperty("password_confirmation", password);
        } else {
            JsonObject tokens = new JsonObject();
            tokens.addProperty("facebook", getInstance().getTokens().facebook);
            tokens.addProperty("hestia", getInstance().getTokens().hestia);
            params.add("tokens", tokens);
        }

        // A one-element club array is built from the selected club id, but it is not added to
        // params. The selected club is attached after sign-up through addClub instead.
        JsonObject club = new JsonObject();
        club.addProperty("id", getInstance().getSelectedClubID());
        JsonArray clubs = new JsonArray();
        clubs.add(club);
        Call<BaseResponses.SignInUserResponse> call = service.signUp(params, TESTING_HESTIA ? "" : "hestia");


        call.enqueue(new Callback<BaseResponses.SignInUserResponse>() {
            @Override
            public void onResponse(Call<BaseResponses.SignInUserResponse> call, Response<BaseResponses.SignInUserResponse> response) {
                dismissDialog(dialog);
                if (response.body() != null && response.body().jwt != null) {
                    // The token is decoded and stored before addClub and getUser run, because both
                    // read the sub or the JWT from AppManager. The club request and the user
                    // request then run in parallel.
                    getInstance().decodeToken(response.body().jwt);
                    getInstance().saveToken(response.body().jwt);
                    getInstance().savePassword(password);
                    getInstance().saveEmail(email);
                    addClub(activity);
                    getUser(activity);
                    getInstance().setRememberMe(true);
                } else {
                    String message = "";
                    try {
                        // Same error-body handling as sign-in. If the body cannot be parsed, the
                        // message stays empty and the Bugsnag report is skipped.
                        message = new JSONObject(response.errorBody().string()).getString("message");
                        notifyBugSnag("Sign Up FAILED for " + email + " server error: " + response.raw().toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    EventBus.getDefault().post(new EventBusMessage("ACCOUNT_CREATED_FAILURE", message));
                }
            }

            @Override
            public void onFailure(Call<BaseResponses.SignInUserResponse> call, Throwable t) {
                dismissDialog(dialog);
                EventBus.getDefault().post(new EventBusMessage("ACCOUNT_CREATED_FAILURE", t.getLocalizedMessage()));
                notifyBugSnag("Sign Up FAILED for " + email + " server error: ", t);
            }

        });
    }


    /**
     * Exchanges a Facebook access token for a backend session. On success it stores profile, JWT,
     * user and the returned tokens (later used by a password-less signUp), then fetches the user
     * and clubs like the email login does.
     */
    public static void signInFacebook(String email, String first_name, String last_name, String accessToken, Activity activity) {
        final LoadingDialog dialog = LoadingDialog.display(activity);
        Retrofit retrofit = TESTING_HESTIA ? getRetrofitInstance(AppManager.getInstance().hestia) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);
        JsonObject params = new JsonObject();
        params.addProperty("email", email);
        params.addProperty("first_name", first_name);
        // An empty last name is sent as a single space, while the original empty value is the one
        // saved locally on success.
        params.addProperty("last_name", last_name.equals("") ? " " : last_name);

        Call<BaseResponses.SignInUserResponse> call = service.signInFacebook("Bearer " + accessToken, params, TESTING_HESTIA ? "" : "hestia");

        call.enqueue(new Callback<BaseResponses.SignInUserResponse>() {
            @Override
            public void onResponse(Call<BaseResponses.SignInUserResponse> call, Response<BaseResponses.SignInUserResponse> response) {
                dismissDialog(dialog);
                String message = "";
                if (response.body() != null && response.body().jwt != null) {
                    getInstance().saveEmail(email);
                    getInstance().saveFirstName(first_name);
                    getInstance().saveLastName(last_name);
                    getInstance().saveToken(response.body().jwt);
                    getInstance().decodeToken(response.body().jwt);
                    getInstance().saveUser(response.body().user);
                    // No password exists for a Facebook account, so an empty string is stored and
                    // remember-me is switched on.
                    getInstance().savePassword("");
                    getInstance().setRememberMe(true);
                    // Called after the names and email are saved, so the breadcrumb records the
                    // values from this sign-in.
                    notifyBugSnagSignIn();


                    getUser(activity);
                    getUserClubs();
                    getInstance().saveTokens(response.body().tokens);

                } else {
                    try {
                        message = new JSONObject(response.errorBody().string()).getString("message");
                        notifyBugSnag("Sign In Facebook FAILED for " + email + " server error: " + message);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(new EventBusMessage("FACEBOOK_FAILURE", message));
                }
            }

            @Override
            public void onFailure(Call<BaseResponses.SignInUserResponse> call, Throwable t) {
                dismissDialog(dialog);
                EventBus.getDefault().post(new EventBusMessage("FACEBOOK_FAILURE", t.getLocalizedMessage()));
                notifyBugSnag("Sign In Facebook FAILED for " + email + " server error: ", t);

            }

        });
    }

    /**
     * Uploads a profile picture. The argument is placed after a PNG base64 data-URI prefix, so it
     * must hold base64-encoded PNG bytes. The caller creates the dialog, and both callbacks
     * dismiss it.
     */
    public static void postPicture(String url, LoadingDialog dialog) {
        Retrofit retrofit = TESTING_CONDUIT ? getRetrofitInstance(AppManager.getInstance().conduit) : getRetrofitInstance();
        GetDataService service = retrofit.create(GetDataService.class);

        JsonObject params = new JsonObject();
        params.addProperty("picture", "data:image/png;base64," + url);

        Call<BaseResponses.EditPhotoResponse> call = service.setPicture(getInstance().getSub(), params, TESTING_CONDUIT ? "" : "conduit");


        call.enqueue(new Callback<BaseResponses.EditPhotoResponse>() {
            @Override
            public void onResponse(Call<BaseResponses.EditPhotoResponse> call, Response<BaseResponses.EditPhotoResponse> response) {
                dismissDialog(dialog);
                if (response.isSuccessful() && response.body() != null) {
                    String profile_picture = response.body().picture;
                    // The cached picture is updated only when the response includes one, but
                    // PICTURE_EDITED is posted without an error flag either way.
                    if (profile_picture != null) getInstance().setUserPicture(profile_picture);
                    EventBus.getDefault().post(new EventBusMessage("PICTURE_EDITED"));
                } else {
                    EventBus.getDefault().post(new EventBusMessage("PICTURE_EDITED", true));
                    notifyBugSnag("Posting Picture FAILED for " + getInstance().getEmail() + " server error: " + response.raw().toString());
                }
            }

            @Override
            public void onFailure(Call<BaseResponses.EditPhotoResponse> call, Throwable t) {
                dismissDialog(dialog);
                EventBus.getDefault().post(new EventBusMessage("PICTURE_EDITED", true));
                notifyBugSnag("Posting Picture FAILED for " + getInstance().getEmail() + " server error: ", t);
            }

        });
    }

    /**
     * Asks the Facebook Graph API for the logged-in user's profile, then continues with
     * signInFacebook using the same access token. The request runs asynchronously, and the lambda
     * receives the JSON result.
     */
    public static void getFbInfo(LoginResult loginResult, Activity activity) {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                (object, response) -> {
                    try {
                        Log.d("FACEBOOK LOGIN", "fb json object: " + object);
                        Log.d("FACEBOOK LOGIN", "fb graph response: " + response);
                        // first_name and last_name are required: a missing field throws, and the
                        // catch posts FACEBOOK_FAILURE. A null object (for example when the Graph
                        // request fails) ends up in the same catch. Email is optional and becomes
                        // an empty string.
                        String id = object.getString("id");
                        String first_name = object.getString("first_name");
                        String last_name = object.getString("last_name");
                        String email = object.has("email") ? object.getString("email") : "";
                        signInFacebook(email, first_name, last_name, loginResult.getAccessToken().getToken(), activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(new EventBusMessage("FACEBOOK_FAILURE", e.getLocalizedMessage()));
                    }
                });

        Bundle bundle = new Bundle();
        // The fields parameter chooses which profile fields Graph returns. Only id, the names and
        // email are read above.
        bundle.putString("fields", "id,first_name,last_name,email,gender,birthday,picture");
        request.setParameters(bundle);
        request.executeAsync();
    }

    // ---------------------- BUG SNAG ---------------------
    private static void notifyBugSnag(String text) {

        // Every failure path sends this as a handled exception. In dev mode, or when any service
        // flag is set, the text is also shown as a long toast using the application context.
        Bugsnag.notify(new Exception(text));
        if (getInstance().isDevMode()||TESTING_AMPHORA||TESTING_CONDUIT||TESTING_HESTIA) {
            Toast.makeText(getInstance().getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }
    }

    private static void notifyBugSnag(String text, Throwable t) {
        // Keeps the original throwable as the cause, so the Bugsnag report shows both the message
        // and the underlying stack trace.
        Bugsnag.notify(new Exception(text, t));
        if (getInstance().isDevMode()||TESTING_AMPHORA||TESTING_CONDUIT||TESTING_HESTIA) {
            Toast.makeText(getInstance().getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }
    }

    private static void notifyBugSnagSignIn() {
        // Records a state breadcrumb holding the user's full name and email, so later Bugsnag
        // reports show who had signed in.
        Bugsnag.leaveBreadcrumb("SIGNED IN",
                new HashMap<String, Object>() {{
                    put("username", getInstance().getFirstName() + " " + getInstance().getLastName());
                    put("email", getInstance().getEmail());
                }}, BreadcrumbType.STATE);


    }

    /**
     * Dismisses a dialog while ignoring any exception, for example when the activity's window is
     * already gone or the dialog is null. This way a late response can still post its event.
     */
    private static void dismissDialog(LoadingDialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

}
