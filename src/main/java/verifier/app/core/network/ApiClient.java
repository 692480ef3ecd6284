package verifier.app.core.network;

import android.os.Handler;
import android.os.Looper;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * The one Retrofit client. The system property "qrypto.server" (e.g. http://127.0.0.1:8080), when
 * set, sends every request to that scheme, host and port, keeping path and query. Callbacks run on
 * the main thread, as Retrofit runs them on Android.
 */
public class ApiClient {

    private static ApiService service;

    public static synchronized ApiService getService() {
        if (service == null) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                String server = System.getProperty("qrypto.server");
                if (server != null) {
                    HttpUrl to = HttpUrl.get(server);
                    HttpUrl url = request.url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }).build();
            service = new Retrofit.Builder()
                    .baseUrl("https://rules.example/")
                    .client(client)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }
}
