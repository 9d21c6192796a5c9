// Stand-in: the shrunk build's name for Volley's VolleyLog.
package l.a.a;

import com.android.volley.VolleyLog;

public class v {
    public static void b(String format, Object... args) {
        VolleyLog.d(format, args);
    }
}
