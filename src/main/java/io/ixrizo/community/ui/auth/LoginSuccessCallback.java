/*
 * Hook that LoginActivity calls once when a login finishes successfully.
 */
package io.ixrizo.community.ui.auth;

public interface LoginSuccessCallback {
    public void loginSuccess();
}
