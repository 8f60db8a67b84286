package common.api;

import common.Config;

/**
 * Base of the API classes whose calls need the client's identity or an access token.
 */
public abstract class AbsApi extends AbsBaseApi
{
    /**
     * The terminal every request names, the same value the current API layer sends.
     */
    public static final String TERMINAL = "aphone-ng";

    public static final String CLIENT_ID = Config.client_id;

    public static final String CLIENT_SECRECT = Config.client_secret;

    /**
     * The caller sets access_token to the signed-in user's token; it is sent as a form field.
     */
    public static abstract class ParamAccessToken extends Param
    {
        public String access_token;
    }
}
