/*
 * Narrows the generic XMPP message observer to DBSystemPushMessage; the nested class pairs the
 * generic SimpleMessageObserver base with this type.
 */
package common.database.xmpp.xpush.system;

import common.xmpp.IXMPPMessageObserver;

public interface IDBSystemPushMessageObserver extends IXMPPMessageObserver<DBSystemPushMessage> {

    public static class SimpleSystemPushMessageObserver extends IXMPPMessageObserver.SimpleMessageObserver<DBSystemPushMessage> implements IDBSystemPushMessageObserver {
    }
}
