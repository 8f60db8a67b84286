/*
 * Narrows the XMPP message observer to DBNormalPushMessage and adds
 * SimpleNormalPushMessageObserver, which only joins SimpleMessageObserver to this interface type.
 */
package common.database.xmpp.xpush;

import common.xmpp.IXMPPMessageObserver;

/**
 * {@type 本地数据库实体观察者}
 * 
 * 通过回调方式将数据库的变化通知给调用者
 * */
public interface IDBNormalPushMessageObserver extends IXMPPMessageObserver<DBNormalPushMessage> {
	public static class SimpleNormalPushMessageObserver extends SimpleMessageObserver<DBNormalPushMessage> implements IDBNormalPushMessageObserver {

	}
}
