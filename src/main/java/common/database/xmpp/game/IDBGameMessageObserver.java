/*
 * Narrows the XMPP message observer to DBGameMessage and offers SimpleGameMessageObserver as a
 * ready-made base class.
 */
package common.database.xmpp.game;

import common.xmpp.IXMPPMessageObserver;

public interface IDBGameMessageObserver extends
		IXMPPMessageObserver<DBGameMessage> {

	class SimpleGameMessageObserver extends
			IXMPPMessageObserver.SimpleMessageObserver<DBGameMessage> implements
			IDBGameMessageObserver {

	}
}
