// Stand-in: the shrunk build's name for Volley's JsonArrayRequest; j() is its getBodyContentType().
package l.a.a.w;

import com.android.volley.toolbox.JsonArrayRequest;

import l.a.a.p_2;

import org.json.JSONArray;

public class k_2 extends JsonArrayRequest {
    public k_2(String url, p_2.b<JSONArray> listener, p_2.a errorListener) {
        super(url, listener, errorListener);
    }

    public k_2(int method, String url, JSONArray jsonRequest, p_2.b<JSONArray> listener, p_2.a errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public String j() {
        return super.getBodyContentType();
    }

    @Override
    public String getBodyContentType() {
        return j();
    }
}
