// Replacement of the maker's SDK (not served): one of the server's services, by name.
package com.obraren.sceneadsdk.base.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

public class ServiceNetController extends BaseNetController {
    private final String funName;

    public ServiceNetController(Context context, String funName) {
        super(context);
        this.funName = funName;
    }

    @Override
    protected String getFunName() {
        return funName;
    }

    public void post(String path, JSONObject body, Response.Listener<JSONObject> success, Response.ErrorListener fail) {
        requestBuilder().Url(getUrl(path)).Json(body).Success(success).Fail(fail)
                .Method(Request.Method.POST).build().request();
    }
}
