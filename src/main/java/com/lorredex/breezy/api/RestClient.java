/*
 * Builds and caches the Retrofit interfaces for the API under API_HOST: one on the v2 mobile base,
 * one on v3, and one on the public v3 path used for downloads. getInstance creates a single shared
 * RestClient on first use and hands out the interfaces it built. Every adapter sends through
 * ReqInterceptor, which stamps each request with a User-Agent and the access token from
 * UserManager.
 */
package com.lorredex.breezy.api;

import android.content.Context;
import android.os.Build;

import com.lorredex.breezy.user.UserManager;
import com.lorredex.breezy.utils.GsonInstance;
import com.google.gson.Gson;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class RestClient {
    /**
     * The system property breezy.api.host points the app at another server, such as the API
     * stand-in of stubs/.
     */
    public static final String API_HOST = System.getProperty("breezy.api.host", "https://api.hiring.example");
    private static final String API_BASE = API_HOST + "/mobile/v2";
    private static final String API_BASE_V3 = API_HOST + "/mobile/v3";

    private static RestClient instance = null;
    private BreezyAPI api;
    private BreezyAPI api_v3;
    private BreezyAPI downloader_api;

    public static RestClient getInstance(Context ctx) {
        // Lazy creation; the Context of the first call is the one every interceptor keeps, and
        // Contexts passed later are ignored.
        if (instance == null) {
            instance = new RestClient(ctx);
        }

        return instance;
    }

    private RestClient(Context ctx) {
        api = initApi(ctx, Api_Version.V2);
        api_v3 = initApi(ctx, Api_Version.V3);
        downloader_api = initDownloader(ctx);
    }

    private BreezyAPI initApi(Context ctx, Api_Version v) {
        Gson gson = GsonInstance.get();

        String host;
        if (v == Api_Version.V3) {
            host = API_BASE_V3;
        } else {
            host = API_BASE;
        }
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(host)
                .setConverter(new NonfatalGsonConverter(gson))
                .setRequestInterceptor(new ReqInterceptor(ctx));

        return builder.build().create(BreezyAPI.class);
    }

    private BreezyAPI initDownloader(Context ctx) {
        // Downloads go to API_HOST/public/api/v3, outside the mobile bases, yet carry the same
        // headers as the other adapters.
        String host = API_HOST + "/public/api/v3";

        // no need for Gson converter
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(host)
                .setRequestInterceptor(new ReqInterceptor(ctx));

        return builder.build().create(BreezyAPI.class);
    }

    public BreezyAPI getApi() {
        return getApi(Api_Version.V2);
    }

    /**
     * Any value other than V3, null included, returns the v2 interface.
     */
    public BreezyAPI getApi(Api_Version v) {
        if (v == Api_Version.V3) {
            return api_v3;
        }
        return api;
    }

    public BreezyAPI getDownloaderAPI() {
        return downloader_api;
    }

    public enum Api_Version {
        V2, V3
    }

    private class ReqInterceptor implements RequestInterceptor {
        private Context ctx;

        public ReqInterceptor(Context context) {
            ctx = context;
        }

        @Override
        public void intercept(RequestFacade request) {
            // Example: on Android 13 the header reads "(Breezy)(com.lorredex.breezy) ((2.15.1); OS
            // (Android 13))".
            request.addHeader("User-Agent", "(Breezy)(" + "com.lorredex.breezy" + ") ("
                    + "(" + "2.15.1" + "); OS "
                    + "(Android " + Build.VERSION.RELEASE + "))");
            // The token is looked up on every request rather than fixed when the adapter is built.
            request.addHeader("Authorization", UserManager.getAccessToken(ctx));
        }
    }
}
