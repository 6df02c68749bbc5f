/*
 * Callback for animated avatar clicks, plus message-load and low-device checks.
 */
package qsbk.app.live.ui.a;

import qsbk.app.core.model.User;

public interface a {
    void onAnimAvatarClick(User user);

    boolean isMessageOverload();

    boolean isMessageOverloadOrLowDevice();
}
