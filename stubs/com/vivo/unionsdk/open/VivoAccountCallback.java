// Stand-in for vivo's union SDK, not vivo's code.
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String username, String openid, String authToken);

    void onVivoAccountLoginCancel();

    void onVivoAccountLogout(int code);
}
