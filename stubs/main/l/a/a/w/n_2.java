// Stand-in: the shrunk build's name for Volley's StringRequest; o() is its getParams().
package l.a.a.w;

import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import l.a.a.p_2;

public class n_2 extends StringRequest {
    public n_2(int method, String url, p_2.b<String> listener, p_2.a errorListener) {
        super(method, url, listener, errorListener);
    }

    protected Map<String, String> o() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        return o();
    }
}
