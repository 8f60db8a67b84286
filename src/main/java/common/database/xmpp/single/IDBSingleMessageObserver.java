/*
 * Narrows the XMPP message observer to DBSingleMessage and adds SimpleSingleMessageObserver, which
 * only joins SimpleMessageObserver to this interface type.
 */
package common.database.xmpp.single;

import common.xmpp.IXMPPMessageObserver;

/**
 * {@type 本地数据库实体观察者}
 * 
 * 通过回调方式将数据库的变化通知给调用者
 * */
public interface IDBSingleMessageObserver extends IXMPPMessageObserver<DBSingleMessage>{
	public static class SimpleSingleMessageObserver extends SimpleMessageObserver<DBSingleMessage>implements IDBSingleMessageObserver{
		
	}
}
