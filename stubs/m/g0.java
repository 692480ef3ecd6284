// Stand-in for the HTTP library's raw response body: the text, read off the main thread.
package m;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class g0 {

    /** Lets Retrofit interface methods return a g0 body. */
    public static final Converter.Factory CONVERTER = new Converter.Factory() {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return type == g0.class ? body -> new g0(body.string()) : null;
        }
    };

    private final String text;

    public g0(String text) {
        this.text = text;
    }

    public String B() throws IOException {
        return text;
    }
}
