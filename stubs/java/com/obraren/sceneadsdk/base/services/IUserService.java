// Replacement of the maker's SDK (not served): the account service that the game logs in through.
package com.obraren.sceneadsdk.base.services;

import com.android.volley.Response;
import com.obraren.sceneadsdk.base.beans.wx.UserLoginResult;

public interface IUserService {
    void loginByAdHead(Response.Listener<UserLoginResult> successListener, Response.ErrorListener errorListener);

    String getUserId();
}
