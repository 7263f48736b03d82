/*
 * Wraps the app's HTTP calls and its local preference storage. Lad calls run asynchronously
 * through one shared Retrofit client and report back to a BeldeVik.ResponseListener. Player stats
 * are reported instead by posting an EventBusMessage tagged PLAYER_STATS on the default EventBus,
 * while a loading dialog is shown. The remaining methods read and write string and boolean values
 * in the default SharedPreferences. They also keep the user's lad list there as JSON under one
 * key, which saveLadsOnMemory writes and loadLadsFromMemory reads back.
 */
package com.beldevik;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syneren.bboxapp.dialogs.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

class DataManager {
    /**
     * Each of these values is passed into the {amphora} or {conduit} placeholder that opens the
     * endpoint paths.
     */
    static final String amphora = "amphora";
    static final String conduit = "conduit";
    static final String hestia = "hestia";
    /**
     * Not final, but it is read only when the Retrofit instance is first built, so changing it
     * after the first request has no effect.
     */
    static String BASE_URL = "https://api.example";

    /**
     * Preference key under which the lad list is stored as a JSON array.
     */
    private static final String MYLADS = "MYLADS";

    /**
     * Created on first use by getRetrofitInstance and reused by every request after that.
     */
    private static Retrofit retrofit;

    protected interface GetDataService {

        @GET("{amphora}/lads/clubs/{club_id}")
        Call<Lad.LadResponse> getLads(@Path("amphora") String amphora,
                                      @Path("club_id") String club_id,
                                      @Query("page") String page_number,
                                      @Query("page_size") String page_size);

        /**
         * The auth token is sent as the {entity} path segment, not as a header.
         */
        @GET("{conduit}/lads/user/{entity}")
        Call<Lad[]> getMyLads(@Path("entity") String auth_token,
                              @Path("conduit") String conduit);

        /**
         * Removal uses PUT on the same path as addLad, with a body of the form {"lad": ean}.
         */
        @PUT("{conduit}/lads/user/{entity}")
        Call<Lad[]> deleteLad(@Path("entity") String auth_token,
                              @Body JsonObject params,
                              @Path("conduit") String conduit);

        /**
         * Adding posts a JSON body of the form {"ean": ean}.
         */
        @Headers("Content-Type: application/json")
        @POST("{conduit}/lads/user/{entity}")
        Call<Lad[]> addLad(@Path("entity") String auth_token,
                           @Body JsonObject params,
                           @Path("conduit") String conduit);

        @GET("{amphora}/sportradar/players/{sportradar_club_id}/{sportradar_player_id}")
        Call<BaseResponses.PlayerStatsResponse> getPlayerStats(@Path("sportradar_club_id") String sportradar_club_id,
                                                               @Path("sportradar_player_id") String sportradar_player_id,
                                                               @Path("amphora") String amphora);
    }

    /**
     * The OkHttp builder with its 60-second timeouts is set up on every call, but it is only used
     * when the Retrofit instance does not exist yet.
     */
    private static Retrofit getRetrofitInstance() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .client(httpClient.build())
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    //APIs
    protected static void loadLads(String club_id, BeldeVik.ResponseListener responseListener) {
        // Starts the page walk at page 1 with an empty list that collects the entries of every
        // page.
        loadLads(club_id, new ArrayList<Lad>(), 1, responseListener);//1 - current page
    }

    // Loads every page of the club's lads, one page after the other
    private static void loadLads(final String club_id,
                                 final List<Lad> ladsList, final int current_page,
                                 final BeldeVik.ResponseListener responseListener) {

        // Page number and page size travel as query strings; each page asks for 25 entries.
        Call<Lad.LadResponse> call = getRetrofitInstance().create(GetDataService.class).getLads(amphora, club_id, String.valueOf(current_page), "25");
        call.enqueue(new Callback<Lad.LadResponse>() {
            @Override
            public void onResponse(Call<Lad.LadResponse> call, Response<Lad.LadResponse> response) {
                // An HTTP error or an empty body ends the whole walk, and entries gathered from
                // earlier pages are dropped.
                if (!response.isSuccessful() || response.body() == null) {
                    responseListener.onFailure(response.errorBody() != null ? response.errorBody().toString() : "");
                    return;
                }

                int total_pages = response.body().total_pages;
                ladsList.addAll(Arrays.asList(response.body().entries));
                // Example: with total_pages 3, pages 1, 2 and 3 are requested one after another,
                // and onSuccess runs once with all entries. With total_pages 0 or 1, the first
                // page is the result.
                if (current_page < total_pages) {
                    loadLads(club_id, ladsList, current_page + 1, responseListener);
                    return;
                }
                responseListener.onSuccess(ladsList);
            }

            @Override
            public void onFailure(Call<Lad.LadResponse> call, Throwable t) {
                responseListener.onFailure(t.getMessage());
            }
        });
    }

    public static void loadMyLads(String auth_token, final BeldeVik.ResponseListener responseListener) {
        // Like the other calls, this returns at once; the listener is invoked later from the
        // Retrofit callback.
        Call<Lad[]> call = getRetrofitInstance().create(GetDataService.class).getMyLads(auth_token, conduit);
        call.enqueue(new Callback<Lad[]>() {
            @Override
            public void onResponse(Call<Lad[]> call, Response<Lad[]> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    responseListener.onFailure(response.errorBody() != null ? response.errorBody().toString() : "");
                    return;
                }

                // The listener gets a fixed-size list backed by the response array.
                responseListener.onSuccess(Arrays.asList(response.body()));
            }

            @Override
            public void onFailure(Call<Lad[]> call, Throwable t) {
                responseListener.onFailure(t.getMessage());
            }
        });
    }

    public static void addRemoveLad(String auth_token, final Lad lad, final boolean add, final BeldeVik.ResponseListener responseListener) {
        GetDataService service = getRetrofitInstance().create(GetDataService.class);

        // The property name depends on the direction: "ean" when adding, "lad" when removing. Both
        // carry the lad's EAN as a Long.
        JsonObject params = new JsonObject();
        if (add) {
            params.addProperty("ean", Long.valueOf(lad.getEan()));
        } else {
            params.addProperty("lad", Long.valueOf(lad.getEan()));
        }

        // Adding goes out as a POST, removing as a PUT; both replies are handled the same way
        // below.
        Call<Lad[]> call = add ? service.addLad(auth_token, params, conduit) : service.deleteLad(auth_token, params, conduit);

        call.enqueue(new Callback<Lad[]>() {
            @Override
            public void onResponse(Call<Lad[]> call, Response<Lad[]> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    responseListener.onFailure(response.errorBody() != null ? response.errorBody().toString() : "");
                    return;
                }

                // The reply is the user's lad list after the change, not just the lad that was
                // changed.
                responseListener.onSuccess(Arrays.asList(response.body()));
            }

            @Override
            public void onFailure(Call<Lad[]> call, Throwable t) {
                responseListener.onFailure(t.getMessage());
            }
        });
    }

    /**
     * Reports through the EventBus rather than a listener: a failure posts the message with true,
     * and a success posts the stats array. When color is non-null, it is set on every stat before
     * posting.
     */
    public static void getPlayerStats(final String sportradar_club_id, final String sportradar_player_id, Activity activity, final String color) {
        final LoadingDialog dialog = LoadingDialog.display(activity);
        // Passes the literal "amphora" for the path placeholder, the same text as the amphora
        // constant.
        Call<BaseResponses.PlayerStatsResponse> call = getRetrofitInstance().create(GetDataService.class).getPlayerStats(sportradar_club_id, sportradar_player_id, "amphora");
        call.enqueue(new Callback<BaseResponses.PlayerStatsResponse>() {
            @Override
            public void onResponse(Call<BaseResponses.PlayerStatsResponse> call, Response<BaseResponses.PlayerStatsResponse> response) {
                // The dialog is closed on every outcome before anything is posted.
                dismissDialog(dialog);
                if (!response.isSuccessful() || response.body() == null) {
                    EventBus.getDefault().post(new EventBusMessage(Constants.PLAYER_STATS, true));
                    return;
                }

                PlayerStats[] stats = response.body().data;
                // A successful reply with no stats entries is reported the same way as a failed
                // request.
                if (stats == null || stats.length <= 0) {
                    EventBus.getDefault().post(new EventBusMessage(Constants.PLAYER_STATS, true));
                    return;
                }

                //Apply the given text color to every stat
                if (color != null) {
                    for (PlayerStats s : stats) {
                        s.setColor(color);
                    }
                }

                EventBus.getDefault().post(new EventBusMessage(Constants.PLAYER_STATS, stats));
            }

            @Override
            public void onFailure(Call<BaseResponses.PlayerStatsResponse> call, Throwable t) {
                dismissDialog(dialog);
                EventBus.getDefault().post(new EventBusMessage(Constants.PLAYER_STATS, true));
            }
        });
    }

    /**
     * Any exception from dismiss is swallowed, so the callback still goes on to post its message.
     */
    private static void dismissDialog(LoadingDialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception ignore) {

        }
    }

    //Memory
    public static void saveStringPreference(String key, String value, Context context) {
        // apply() stores the value in memory at once and writes it to disk in the background.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getStringPreference(String key, String notFoundValue, Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(key, notFoundValue);
    }

    public static String getStringPreference(String key, Context context) {
        // A missing key reads as an empty string.
        return getStringPreference(key, "", context);
    }

    public static void saveBooleanPreference(String key, boolean value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBooleanPreference(String key, boolean notFoundValue, Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(key, notFoundValue);
    }

    public static boolean getBooleanPreference(String key, Context context) {
        // A missing key reads as false.
        return getBooleanPreference(key, false, context);
    }

    //LADS
    protected static void saveLadsOnMemory(Context context, List<Lad> data) {
        // Uses the application context and overwrites any list saved before.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        String json = new Gson().toJson(data);
        editor.putString(MYLADS, json);
        editor.apply();
    }

    public static List<Lad> loadLadsFromMemory(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        // When nothing has been saved yet, the parse yields null and the method returns an empty
        // list.
        String json = prefs.getString(MYLADS, "");
        Type type = new TypeToken<List<Lad>>() {
        }.getType();

        List<Lad> list = new ArrayList<>();
        // The JSON is parsed twice: once for the null check and once more for the assignment.
        if (gson.fromJson(json, type) != null) {
            list = gson.fromJson(json, type);
        }
        // Returns a new ArrayList, so the caller can change it without affecting the stored data.
        return new ArrayList<>(list);
    }


}
