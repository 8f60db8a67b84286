/*
 * Narrows the XMPP message observer to DBCirclePushMessage and offers
 * SimpleCirclePushMessageObserver as a ready-made base class to extend.
 */
package common.database.xmpp.xpush.circle;

import common.xmpp.IXMPPMessageObserver;

public interface IDBCirclePushMessageObserver extends
		IXMPPMessageObserver<DBCirclePushMessage> {

	class SimpleCirclePushMessageObserver
			extends
			IXMPPMessageObserver.SimpleMessageObserver<DBCirclePushMessage>
			implements IDBCirclePushMessageObserver {
	}
}
