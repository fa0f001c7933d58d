/*
 * Each call builds a fresh Retrofit client with a Gson converter and reads the address property
 * anew, so changing the property affects only clients made afterwards. Retrofit requires the base
 * URL to end in a slash, and MyNetworkClient's relative paths resolve under it.
 */
package dynamic.school.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients of the school server. The server's address is the system property
 * school.server.url; callbacks run on the main thread.
 */
public class ServiceFactory {

    public static final String BASE_URL_PROPERTY = "school.server.url";

    public static <T> T createService(Class<T> service) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(service);
    }
}
