// Stand-in for the HTTP library's call: hands on to a Retrofit call; callbacks run on the main looper.
package p;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class d_2<T> {

    /** Lets Retrofit interface methods return d_2. */
    public static final CallAdapter.Factory ADAPTER = new CallAdapter.Factory() {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != d_2.class) {
                return null;
            }
            Type body = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter<Object, d_2<Object>>() {
                @Override
                public Type responseType() {
                    return body;
                }

                @Override
                public d_2<Object> adapt(Call<Object> call) {
                    return new d_2<>(call);
                }
            };
        }
    };

    private final Call<T> call;

    public d_2(Call<T> call) {
        this.call = call;
    }

    public void U(f_2<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                main.post(() -> callback.b(d_2.this, new t<>(response)));
            }

            @Override
            public void onFailure(Call<T> c, Throwable error) {
                main.post(() -> callback.a(d_2.this, error));
            }
        });
    }
}
