/*
 * Narrows the generic XMPP message observer to DBFriendPushMessage; the nested class pairs the
 * generic SimpleMessageObserver base with this type.
 */
package common.database.xmpp.xpush.friend;

import common.xmpp.IXMPPMessageObserver;

public interface IDBFriendPushMessageObserver extends IXMPPMessageObserver<DBFriendPushMessage> {

    public static class SimpleFriendPushMessageObserver extends IXMPPMessageObserver.SimpleMessageObserver<DBFriendPushMessage> implements IDBFriendPushMessageObserver {
    }
}
