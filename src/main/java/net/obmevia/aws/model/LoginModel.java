package net.obmevia.aws.model;

import android.content.Context;

import net.obmevia.aws.api.ApiConfig;

/**
 * Login model of the upload service's login call; the login itself is done by LoginHandler, so
 * it holds no state.
 */
public class LoginModel {

    public LoginModel(Context ctx, ApiConfig apicfg) {
    }
}
