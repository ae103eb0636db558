/*
 * Has no fields; only its type carries meaning to whoever subscribes to it.
 */
package io.ixrizo.community.ui.tagdetail;

/**
 * 辞职服务生通知
 */

public class QuitBartenderJobEvent {

    public QuitBartenderJobEvent() {
    }
}
