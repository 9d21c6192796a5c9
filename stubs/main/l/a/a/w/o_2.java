// Stand-in: the shrunk build's name for Volley's Volley class; a(context) is newRequestQueue(context).
package l.a.a.w;

import android.content.Context;

import com.android.volley.toolbox.Volley;

public class o_2 {
    public static l.a.a.o_2 a(Context context) {
        return new l.a.a.o_2(Volley.newRequestQueue(context));
    }
}
