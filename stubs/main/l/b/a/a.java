// Stand-in for the app's obfuscated helper that decodes protected sample-list values: it decodes
// nothing here and hands the text back as given.
package l.b.a;

public class a {
    public static String c(String salt, String key, String text) {
        return text;
    }
}
