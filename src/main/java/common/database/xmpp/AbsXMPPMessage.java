package common.database.xmpp;

import common.database.AbsEntity;
import common.xmpp.IXMPPMessage;

/**
 * {@type 本地数据库实体}
 * 
 * 用于数据库存储的消息实体
 * 
 * @see DBCircleMessage
 * @see DBSingleMessage
 * */
public abstract class AbsXMPPMessage extends AbsEntity implements IXMPPMessage{
		
}
