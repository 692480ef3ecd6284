// Stand-in for the HTTP library's response: hands on to a Retrofit response.
package p;

import retrofit2.Response;

public class t<T> {
    private final Response<T> response;

    public t(Response<T> response) {
        this.response = response;
    }

    public boolean g() {
        return response.isSuccessful();
    }

    public int b() {
        return response.code();
    }

    public T a() {
        return response.body();
    }

    public Headers f() {
        return new Headers(response.headers());
    }

    /** The response headers. */
    public static class Headers {
        private final okhttp3.Headers headers;

        Headers(okhttp3.Headers headers) {
            this.headers = headers;
        }

        public String d(String name) {
            return headers.get(name);
        }
    }
}
