package alicom.captcha;

/**
 * Stand-in (stubs/) for the client of the outside captcha sign-in SDK, which is not rebuilt. Only
 * the member MainActivity calls: destroy, which would end the client's session; the stand-in holds
 * none.
 */
public class CaptchaClient {

    public void destroy() {
    }
}
