/*
 * Narrows the XMPP message observer to DBCircleMessage and adds SimpleCircleMessageObserver, which
 * only joins SimpleMessageObserver to this interface type.
 */
package common.database.xmpp.circle;

import common.xmpp.IXMPPMessageObserver;

/**
 * {@type 本地数据库实体观察者}
 * 
 * 通过回调方式将数据库的变化通知给调用者
 * */
public interface IDBCircleMessageObserver extends IXMPPMessageObserver<DBCircleMessage> {
	public static class SimpleCircleMessageObserver extends SimpleMessageObserver<DBCircleMessage> implements
			IDBCircleMessageObserver {

	}
}
