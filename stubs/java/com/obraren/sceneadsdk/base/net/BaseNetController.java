// Replacement of the maker's SDK (not served): a JSON request over Volley to the server
// at customHost, with the device's phead in every body.
package com.obraren.sceneadsdk.base.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public abstract class BaseNetController {
    private static final Random RANDOM = new Random();
    private static RequestQueue sRequestQueue;
    protected final Context mContext;

    protected BaseNetController(Context context) {
        mContext = context.getApplicationContext();
    }

    protected abstract String getFunName();

    protected String getUrl(String path) {
        return SceneAdSdk.getParams().getCustomHost() + getFunName() + path + "?rd=" + (RANDOM.nextInt(Integer.MAX_VALUE) + 1);
    }

    protected RequestBuilder requestBuilder() {
        return new RequestBuilder();
    }

    public class RequestBuilder {
        private String url;
        private JSONObject json;
        private Response.Listener<JSONObject> success;
        private Response.ErrorListener fail;
        private int method = Request.Method.POST;
        private JsonObjectRequest request;

        public RequestBuilder Url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder Json(JSONObject json) {
            this.json = json;
            return this;
        }

        public RequestBuilder Success(Response.Listener<JSONObject> success) {
            this.success = success;
            return this;
        }

        public RequestBuilder Fail(Response.ErrorListener fail) {
            this.fail = fail;
            return this;
        }

        public RequestBuilder Method(int method) {
            this.method = method;
            return this;
        }

        public RequestBuilder build() {
            JSONObject body = json == null ? new JSONObject() : json;
            try {
                body.put("phead", NetSeverUtils.getPheadJson(mContext));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            request = new JsonObjectRequest(method, url, body, success, fail);
            request.setShouldCache(false);
            return this;
        }

        public void request() {
            synchronized (BaseNetController.class) {
                if (sRequestQueue == null) {
                    sRequestQueue = Volley.newRequestQueue(mContext);
                }
            }
            sRequestQueue.add(request);
        }
    }
}
