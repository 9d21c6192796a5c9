// Stand-in: the shrunk build's name for Volley's RequestQueue; hands each request on to the real one.
package l.a.a;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class o_2 {
    private final RequestQueue queue;

    public o_2(RequestQueue queue) {
        this.queue = queue;
    }

    public <T> Request<T> a(Request<T> request) {
        return queue.add(request);
    }
}
