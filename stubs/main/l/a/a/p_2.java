// Stand-in: the shrunk build's names for Volley's Response.Listener (b) and Response.ErrorListener (a).
package l.a.a;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public interface p_2 {
    interface b<T> extends Response.Listener<T> {
        void a(T response);

        @Override
        default void onResponse(T response) {
            a(response);
        }
    }

    interface a extends Response.ErrorListener {
        void a(u error);

        @Override
        default void onErrorResponse(VolleyError error) {
            a(new u(error));
        }
    }
}
