// Stand-in: the shrunk build's name for Volley's VolleyError; carries the real error as its cause.
package l.a.a;

import com.android.volley.VolleyError;

public class u extends VolleyError {
    public u(Throwable cause) {
        super(cause);
    }
}
