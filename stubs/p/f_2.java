// Stand-in for the HTTP library's callback: a() on failure, b() on a response.
package p;

public interface f_2<T> {
    void a(d_2<T> call, Throwable error);

    void b(d_2<T> call, t<T> response);
}
