package common.api.impl;

import common.CommonLib;
import common.xmpp.IXMPPMessage;
import common.xmpp.XMPPObservable;

/**
 * Static entry to the chat connection for the screens built on this API generation; the work is
 * common.http.api.XMPPApi's, on the application context.
 */
public class XMPPApi {

    private static common.http.api.XMPPApi api() {
        return common.http.api.XMPPApi.getInstance(CommonLib.sAppContext);
    }

    public static void login(String uid, String password) {
        api().login(uid, password);
    }

    public static void registerXMPPObserver(XMPPObservable.IXMPPObserver xmppObserver) {
        api().registerXMPPObserver(xmppObserver);
    }

    public static void unregisterXMPPObserver(XMPPObservable.IXMPPObserver xmppObserver) {
        api().unregisterXMPPObserver(xmppObserver);
    }

    /**
     * Sends without a nickname or avatar of the sender.
     */
    public static void sendMessage(IXMPPMessage message) {
        api().sendMessageChat(message, null, null);
    }
}
