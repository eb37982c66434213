/*
 * Stand-in for a helper of the Umeng analytics SDK (a host service): it takes the values and
 * sends nothing.
 */
package u.aly;

public class h {
    public static void a(String value) {
    }

    public static void a(int value) {
    }

    public static void b(String value) {
    }
}
