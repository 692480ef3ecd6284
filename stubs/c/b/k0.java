// Stand-in for the library's nullable annotation.
package c.b;

public @interface k0 {
}
