// Stand-in for the library's not-null annotation.
package o.e.a;

public @interface d_2 {
}
