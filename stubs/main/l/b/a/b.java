// Stand-in for the app's obfuscated helper that takes the app's name: it keeps the name.
package l.b.a;

public class b {
    private static String name;

    public static void a(String appName) {
        name = appName;
    }
}
