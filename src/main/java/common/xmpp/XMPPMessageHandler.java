/*
 * Routes XMPP traffic between the network, the local database tables and registered observers.
 * Incoming Smack messages are posted to a private handler thread and passed to
 * XMPPMessageConfirmHandler. They are then split into chat messages (single, circle or game rooms)
 * and push notifications; each is deduplicated by id, saved, reflected in the chat-list table
 * where the branch does so, and announced to matching observers. Outgoing single and circle
 * messages are saved as prepared on the handler thread, pass through the send pool, and are posted
 * back to the handler thread for upload through ChatApi, whose callbacks save the final status.
 * Each stage reports to XMPPObservable, filtering observers by interface type.
 */
package common.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.Gson;

import common.database.DBManager;
import common.database.IDao;
import common.database.api.AbsDBApi;
import common.database.xmpp.circle.DBCircleMessage;
import common.database.xmpp.circle.IDBCircleMessageObserver;
import common.database.xmpp.single.DBChatRoomMessage;
import common.database.xmpp.single.DBSingleMessage;
import common.database.xmpp.single.IDBSingleMessageObserver;
import common.database.xmpp.xpush.DBNormalPushMessage;
import common.database.xmpp.xpush.IDBNormalPushMessageObserver;
import common.http.IApiProCallback;
import common.http.api.ChatApi;
import common.http.entry.ChatResponse;
import common.http.entry.Result;
import common.util.CommonUtil;
import common.util.Logger;
import common.xmpp.XMPPObservable.INotifyXMPPObserver;
import common.xmpp.XMPPObservable.IXMPPObserver;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.packet.Message;

import static common.xmpp.IXMPPMessage.STATUS_SEND_FAIL;
import static common.xmpp.IXMPPMessage.STATUS_SEND_ING;
import static common.xmpp.IXMPPMessage.STATUS_SEND_PREPARED;
import static common.xmpp.IXMPPMessage.STATUS_SEND_SUCCESS;

public class XMPPMessageHandler {

    /**
     * Serves both as the log tag and as the name of the dedicated HandlerThread.
     */
    private final static String TAG = XMPPMessageHandler.class.getSimpleName();
    /**
     * Dedicated thread whose looper runs every receive step, every prepared step and every upload
     * call posted by this class, one task at a time; it is started in the constructor.
     */
    private HandlerThread mHandlerThread = new HandlerThread(TAG);
    /**
     * Bound to mHandlerThread's looper, so work posted here leaves the caller's thread and runs in
     * the order it was posted.
     */
    private Handler mHandler;
    /**
     * 本地消息线程
     */
    private Executor mSendMessagePool;

    /**
     * Built with the same pool as this class and called for every incoming message before its body
     * is examined.
     */
    private XMPPMessageConfirmHandler mConfirmHandler;

    /**
     * The thread must be started before getLooper is called, because HandlerThread.getLooper
     * returns null for a thread that is not alive; the handler can therefore only be created after
     * start.
     */
    public XMPPMessageHandler() {
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        // Fixed pool of AbsDBApi.THREAD_POOL_SIZE threads, shared with the confirm handler; the
        // send paths use it as a hop between the prepared stage and the upload stage.
        mSendMessagePool = Executors.newFixedThreadPool(AbsDBApi.THREAD_POOL_SIZE);
        mConfirmHandler = new XMPPMessageConfirmHandler(mSendMessagePool);
    }

    /**
     * 接收消息
     */
    public void dispatchAcceptMessage(final Message message) {
        // Returns at once; the parsing and database work run later on mHandlerThread, so two
        // incoming messages are handled strictly in the order they were posted.
        mHandler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                // Keeps only the part before '@': "alice@host/res" becomes "alice", and a value
                // without '@' is kept whole. A null sender or receiver makes indexOf throw, which
                // SafeRunnable hands to exeception, so the message is dropped after a stack trace.
                String from = message.getFrom();
                int i = from.indexOf("@");
                if (i != -1) {
                    from = from.substring(0, i);
                }

                // The trimmed receiver is the local account id that the dispatch methods store as
                // _uid on every row they save.
                String to = message.getTo();
                i = to.indexOf("@");
                if (i != -1) {
                    to = to.substring(0, i);
                }

                Message.Type type = message.getType();
                String body = message.getBody();

                // Logging and confirmation both come before the empty-body check, so a message
                // with no body is still confirmed even though nothing is stored for it.
                Logger.d(TAG, String.format("dispatchAcceptMessage [%s] %s->%s %s", type, from, to, body));


                /**
                 * 确认消息
                 */
                mConfirmHandler.confirm(type, body,
                        from, to);

                // Only messages with a body reach storage. A chat-type message is parsed as
                // ChatMessage; every other type, including a null type because chat.equals(null)
                // is false, is treated as a push and parsed as NormalMessage.
                if (!TextUtils.isEmpty(body)) {
                    /**
                     * 聊天消息
                     */
                    if (Message.Type.chat.equals(type)) { //chat
                        // Any exception thrown while parsing or dispatching ends in exeception
                        // below, and the remaining steps for this message are skipped.
                        ChatMessage chatMessage = ChatMessage.valueOf(body);
                        dispatchAcceptChatMessage(chatMessage, from, to);
                    }
                    /**
                     * 通知消息
                     */
                    else { //xpush
                        NormalMessage normalMessage = NormalMessage.valueOf(body);
                        dispatchAcceptNormalMessage(normalMessage, from, to);
                    }
                }
            }

            @Override
            public void exeception(Exception e) {
                // Receive failures are only printed; no observer is told and the message is not
                // retried.
                e.printStackTrace();
            }
        });

    }

    /**
     * Stores an incoming chat message once per id, in the table chosen by roomtype: 1 writes
     * DBSingleMessage and updates the chat-list row keyed by the sender, 2 writes DBCircleMessage
     * and updates the row keyed by the circle id, 3 writes DBSingleMessage without touching the
     * chat list. Any other roomtype is ignored.
     */
    private void dispatchAcceptChatMessage(final ChatMessage chatMessage, String from,
                                           String to) {
        switch (chatMessage.roomtype) {
            case 1: // 会话
                // Probe object carrying only the incoming id. A non-empty query result means the
                // message is already stored, and the whole branch is skipped, so a redelivered
                // message is neither saved again, nor counted as unread again, nor announced.
                final DBSingleMessage oldSingleMsg = new DBSingleMessage();
                oldSingleMsg.id = chatMessage.id;
                IDao<DBSingleMessage> singleMsgDao = DBManager.getInstance().openDao(DBSingleMessage.class);
                List<DBSingleMessage> oldSingleMsgs = singleMsgDao.query(oldSingleMsg);

                if (CommonUtil.isEmpty(oldSingleMsgs)) {
                    String lastMessage ;
                    // Type 5 bodies are serialized to JSON with Gson, other types use toString.
                    // The same text is used for the stored message and for the chat-list preview,
                    // so both always agree.
                    if (chatMessage.type==5) {
                        Gson gson = new Gson();
                        lastMessage = gson.toJson(chatMessage.body);
                        Logger.d(TAG,"lastMessage.body:"+lastMessage);
                    }else {
                         lastMessage = chatMessage.body.toString();
                    }
                    // The receiver is set after construction, before the session id is built and
                    // the row is saved, so the saved row always carries the local account.
                    final DBSingleMessage singleMessage = new DBSingleMessage(chatMessage,lastMessage);
                    singleMessage._uid = to; // 消息接收者
                    // Session id built from sender then receiver with the flag true; the send path
                    // passes false, and the game branch passes false with the two ids swapped.
                    singleMessage.setSessionId(singleMessage.userid, singleMessage.toUserid, true);
                    singleMsgDao.saveOrUpdate(singleMessage); // 记录该聊天信息

                    // Chat-list probe matched on the other party (the sender) and the local
                    // receiver, giving one list row per contact per local account.
                    DBChatRoomMessage chatRoomMessage = new DBChatRoomMessage();
                    chatRoomMessage.userId = chatMessage.userid;
                    chatRoomMessage._uid = singleMessage._uid;
                    Logger.d(TAG,"_uid:"+singleMessage._uid);

                    IDao<DBChatRoomMessage> roomMsgDao = DBManager.getInstance().openDao(DBChatRoomMessage.class);
                    List<DBChatRoomMessage> olds = roomMsgDao.query(chatRoomMessage);
                    int newCount = 0;
                    // When a row exists, its _id is carried over so saveOrUpdate is given that
                    // row, and its unread count is kept. For example, a row with newCount 3 is
                    // saved with 4, while the first message from a contact produces a row with 1.
                    if (olds != null && olds.size() > 0) {
                        Logger.d(TAG, "Accept olds:" + olds);
                        DBChatRoomMessage oldMsg = olds.get(0);
                        chatRoomMessage._id = oldMsg._id;
                        newCount = oldMsg.newCount;
                    }

                    chatRoomMessage.nickname = chatMessage.nickname;
                    chatRoomMessage.avatar = chatMessage.avatar;
                    chatRoomMessage.lastMessage = lastMessage;
                    chatRoomMessage.type = chatMessage.type;
                    chatRoomMessage.timestamp = chatMessage.timestamp;
                    chatRoomMessage.roomType = chatMessage.roomtype + "";
                    chatRoomMessage.newCount = newCount + 1;

                    // The chat-list row is written only after the message row, and both saves come
                    // before any observer is told.
                    roomMsgDao.saveOrUpdate(chatRoomMessage);// 显示聊天列表

                    // Only IDBSingleMessageObserver instances receive accept; other registered
                    // observers are passed over.
                    XMPPObservable.getInstance().notify(
                            new INotifyXMPPObserver() {

                                @Override
                                public void onNotify(IXMPPObserver observer) {
                                    if (observer instanceof IDBSingleMessageObserver) {
                                        IDBSingleMessageObserver o = (IDBSingleMessageObserver) observer;
                                        o.accept(singleMessage);
                                    }
                                }

                            });
                }
                break;

            case 2: // 圈子
                // Same per-id check as the single branch: an already stored circle message is
                // skipped entirely.
                final DBCircleMessage oldCircleMessage = new DBCircleMessage();
                oldCircleMessage.id = chatMessage.id;

                List<DBCircleMessage> olds = DBManager.getInstance().openDao(DBCircleMessage.class).query(oldCircleMessage);

                if (CommonUtil.isEmpty(olds)) {
                    // No type-5 Gson step happens in this branch; the row is built directly from
                    // chatMessage and its body is used as the list preview.
                    final DBCircleMessage circleMessage = new DBCircleMessage(chatMessage);
                    circleMessage._uid = to; // 消息接收者
                    IDao<DBCircleMessage> daoCircleMsg = DBManager.getInstance().openDao(DBCircleMessage.class);
                    daoCircleMsg.saveOrUpdate(circleMessage); // 记录该圈子聊天信息

                    // The circle id goes into userId, so messages from every member of a circle
                    // update one list row per circle and local receiver.
                    DBChatRoomMessage chatRoomMessage = new DBChatRoomMessage();
                    chatRoomMessage.userId = circleMessage.circleid; // 圈子id
                    chatRoomMessage._uid = circleMessage._uid;

                    IDao<DBChatRoomMessage> roomMsgDao = DBManager.getInstance().openDao(DBChatRoomMessage.class);
                    List<DBChatRoomMessage> olds1 = roomMsgDao.query(chatRoomMessage);
                    int newCount = 0;
                    if (olds1 != null && olds1.size() > 0) {
                        Logger.d(TAG, "Accept olds:" + olds1);
                        DBChatRoomMessage oldMsg = olds1.get(0);
                        chatRoomMessage._id = oldMsg._id;
                        newCount = oldMsg.newCount;
                    }

                    // nickname and avatar are left unset on receipt; standby carries the sender's
                    // nickname instead. The unread count follows the same carry-over-plus-one rule
                    // as the single branch.
                    chatRoomMessage.lastMessage = circleMessage.body;
                    chatRoomMessage.type = circleMessage.type;
                    chatRoomMessage.timestamp = circleMessage.timestamp;
                    chatRoomMessage.roomType = circleMessage.roomtype + "";
                    chatRoomMessage.newCount = newCount + 1;
                    chatRoomMessage.standby = circleMessage.nickname;
                    roomMsgDao.saveOrUpdate(chatRoomMessage);// 显示圈子列表

                    // Only IDBCircleMessageObserver instances receive the new circle message.
                    XMPPObservable.getInstance().notify(
                            new INotifyXMPPObserver() {

                                @Override
                                public void onNotify(IXMPPObserver observer) {
                                    if (observer instanceof IDBCircleMessageObserver) {
                                        IDBCircleMessageObserver o = (IDBCircleMessageObserver) observer;
                                        o.accept(circleMessage);
                                    }
                                }

                            });
                }
                break;

            // Game messages are deduplicated and stored like single messages but never create or
            // count a chat-list row.
            case 3: // 游戏
                final DBSingleMessage oldGameMsg = new DBSingleMessage();
                oldGameMsg.id = chatMessage.id;
                oldGameMsg.setSessionId(oldGameMsg.userid, oldGameMsg.toUserid, false);

                IDao<DBSingleMessage> gameMsgDao = DBManager.getInstance().openDao(DBSingleMessage.class);
                List<DBSingleMessage> oldGameMsgs = gameMsgDao.query(oldGameMsg);

                if (CommonUtil.isEmpty(oldGameMsgs)) {
                    final DBSingleMessage gameMessage = new DBSingleMessage(chatMessage);
                    gameMessage._uid = to; // 消息接收者
                    // Session id built receiver first with flag false, the reverse of the argument
                    // order used for roomtype 1.
                    gameMessage.setSessionId(gameMessage.toUserid,
                            gameMessage.userid, false);
                    IDao<DBSingleMessage> dao = DBManager.getInstance().openDao(DBSingleMessage.class);
                    dao.saveOrUpdate(gameMessage);

                    // Game messages reach observers through the same
                    // IDBSingleMessageObserver.accept call as single messages.
                    XMPPObservable.getInstance().notify(
                            new INotifyXMPPObserver() {

                                @Override
                                public void onNotify(IXMPPObserver observer) {
                                    if (observer instanceof IDBSingleMessageObserver) {
                                        IDBSingleMessageObserver o = (IDBSingleMessageObserver) observer;
                                        o.accept(gameMessage);
                                    }
                                }

                            });


                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores a push notification once per id and tells IDBNormalPushMessageObserver listeners;
     * push messages never touch the chat-list table.
     */
    private void dispatchAcceptNormalMessage(final NormalMessage normalMessage, String from,
                                             String to) {
        final DBNormalPushMessage message = new DBNormalPushMessage();
        message.id = normalMessage.id;
        IDao<DBNormalPushMessage> dao = DBManager.getInstance().openDao(DBNormalPushMessage.class);
        List<DBNormalPushMessage> olds = dao.query(message);

        // An empty query result means this id is new; otherwise the push is ignored without saving
        // or notifying.
        if (CommonUtil.isEmpty(olds)) {
            final DBNormalPushMessage normalPushMessage = new DBNormalPushMessage(normalMessage);
            // Pushes whose typeid is "11" are saved already marked STATUS_READ; all others keep
            // the status the constructor gave them.
            if ("11".equals(normalPushMessage.typeid)) {
                normalPushMessage.status = IXMPPMessage.STATUS_READ;
            }
            normalPushMessage._uid = to;// 消息接收者

            IDao<DBNormalPushMessage> normalPushDao = DBManager.getInstance().openDao(DBNormalPushMessage.class);
            normalPushDao.saveOrUpdate(normalPushMessage);

            XMPPObservable.getInstance().notify(
                    new INotifyXMPPObserver() {

                        @Override
                        public void onNotify(IXMPPObserver observer) {
                            if (observer instanceof IDBNormalPushMessageObserver) {
                                IDBNormalPushMessageObserver o = (IDBNormalPushMessageObserver) observer;
                                o.accept(normalPushMessage);
                            }
                        }

                    });

        }
    }

    /**
     * 发送消息，消息状态<br>
     * <p>
     * {@link IXMPPMessage}
     *
     * @param nickName 聊天用户昵称
     * @param avatar   聊天用户头像
     */
    public void dispatchSendMessage(final Context mContext, final IXMPPMessage message, final String nickName, final String avatar) {
        // The prepared stage runs on mHandlerThread, so a send is recorded after any receive
        // posted before it. A message that is neither DBSingleMessage nor DBCircleMessage matches
        // neither branch and nothing happens.
        mHandler.post(new SafeRunnable() {

            @Override
            public void safeRun() {
                if (message instanceof DBSingleMessage) {
                    /**
                     * 普通消息
                     */
                    final DBSingleMessage singleMessage = (DBSingleMessage) message;
                    // The session id is set and status PREPARED saved before anything else, so the
                    // message exists locally even if the later stages never run.
                    singleMessage.setSessionId(singleMessage.userid,
                            singleMessage.toUserid, false);
                    singleMessage.status = STATUS_SEND_PREPARED;

                    IDao<DBSingleMessage> singleDao = DBManager.getInstance().openDao(
                            DBSingleMessage.class);
                    singleDao.saveOrUpdate(singleMessage);
                    Logger.d(TAG,"send_Message"+singleMessage);
                    // Chat-list row keyed by the recipient and the message's _uid, mirroring the
                    // receive path, which also puts the other party in userId.
                    DBChatRoomMessage chatRoomMessage = new DBChatRoomMessage();
                    chatRoomMessage.userId = singleMessage.toUserid;
                    chatRoomMessage._uid = singleMessage._uid;

                    IDao<DBChatRoomMessage> chatRoomDao = DBManager.getInstance().openDao(
                            DBChatRoomMessage.class);
                    List<DBChatRoomMessage> olds = chatRoomDao.query(chatRoomMessage);
                    if (olds != null && olds.size() > 0) {
                        Logger.d(TAG, "olds:" + olds);
                        DBChatRoomMessage oldMsg = olds.get(0);
                        chatRoomMessage._id = oldMsg._id;
                    }

                    chatRoomMessage.nickname = nickName;
                    chatRoomMessage.avatar = avatar;
                    chatRoomMessage.lastMessage = singleMessage.body;
                    chatRoomMessage.type = singleMessage.type;
                    chatRoomMessage.timestamp = singleMessage.timestamp;
                    chatRoomMessage.roomType = singleMessage.roomtype + "";
                    // Sending resets the unread count: newCount is saved as 0 whatever the stored
                    // row held.
                    chatRoomMessage.newCount = 0;

                    chatRoomDao.saveOrUpdate(chatRoomMessage);// 显示聊天列表

                    // sendPrepared fires after both saves and before any network work.
                    XMPPObservable.getInstance().notify(
                            new INotifyXMPPObserver() {

                                        @Override
                                        public void onNotify(IXMPPObserver observer) {
                                            if (observer instanceof IDBSingleMessageObserver) {
                                                IDBSingleMessageObserver o = (IDBSingleMessageObserver) observer;
                                                o.sendPrepared(singleMessage);
                                            }
                                        }

                                    }
                    );

                    // The pool hop saves status SENDING and reports progress 0, then posts the
                    // upload back to mHandlerThread, so every upload call runs on the handler
                    // thread and starts only after this hop.
                    mSendMessagePool.execute(new SafeRunnable() {

                        @Override
                        public void safeRun() {
                            singleMessage.status = STATUS_SEND_ING;
                            IDao<DBSingleMessage> singleDao = DBManager.getInstance().openDao(DBSingleMessage.class);
                            singleDao.saveOrUpdate(singleMessage);
                            XMPPObservable observable = XMPPObservable.getInstance();
                            INotifyXMPPObserver xmppInterface = new INotifyXMPPObserver() {

                                @Override
                                public void onNotify(IXMPPObserver observer) {
                                    if (observer instanceof IDBSingleMessageObserver) {
                                        IDBSingleMessageObserver o = (IDBSingleMessageObserver) observer;
                                        o.sending(singleMessage, 0);
                                    }
                                }
                            };
                            observable.notify(xmppInterface);
                            // Exceptions thrown inside this posted Runnable happen later on
                            // mHandlerThread and are not caught by the enclosing SafeRunnable; its
                            // exeception covers only the steps before post returns.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ChatApi.ParamChatAdd param = new ChatApi.ParamChatAdd();
                                    param.type =  singleMessage.type;
                                    param.roomid = singleMessage.toUserid;
                                    param.roomtype=singleMessage.roomtype;
                                    // For type 2 the body is treated as a local file path and sent
                                    // as xmpppic; every other type sends the body as text.
                                    if(param.type==2){
                                        param.xmpppic=new File(singleMessage.body);
                                    }else {
                                        param.body = singleMessage.body;
                                    }
                                    ChatApi.getInstance(mContext).add(param, new IApiProCallback<ChatResponse>() {
                                                @Override
                                                public void onSuccess(common.http.entry.Result<ChatResponse> obj) {
                                                    // A non-empty file_url from the server replaces the
                                                    // local path in body, so the saved row refers to the
                                                    // uploaded file; when it is empty the body is kept.
                                                    if(!TextUtils.isEmpty( obj.data.file_url)) {
                                                        singleMessage.body = obj.data.file_url;
                                                    }
                                                    // The success status is saved before observers hear
                                                    // sendSuccess.
                                                    singleMessage.status = STATUS_SEND_SUCCESS;
                                                    IDao<DBSingleMessage> singleDao = DBManager.getInstance().openDao(DBSingleMessage.class);
                                                    singleDao.saveOrUpdate(singleMessage);
                                                    XMPPObservable.getInstance().notify(
                                                            new INotifyXMPPObserver() {
                                                                @Override
                                                                public void onNotify(IXMPPObserver observer) {
                                                                    if (observer instanceof IDBSingleMessageObserver) {
                                                                        IDBSingleMessageObserver o = (IDBSingleMessageObserver) observer;
                                                                        o.sendSuccess(singleMessage);
                                                                    }
                                                                }
                                                            }
                                                    );
                                                }
                                                @Override
                                                public void onError( common.http.entry.Result<ChatResponse> err) {
                                                    // The server's err result is not passed on;
                                                    // observers receive a new IOException with no
                                                    // message.
                                                    singleMessage.status = STATUS_SEND_FAIL;
                                                    IDao<DBSingleMessage> singleDao = DBManager.getInstance().openDao(DBSingleMessage.class);
                                                    singleDao.saveOrUpdate(singleMessage);
                                                    XMPPObservable.getInstance().notify(
                                                            new INotifyXMPPObserver() {
                                                                    @Override
                                                                    public void onNotify(IXMPPObserver observer) {
                                                                        if (observer instanceof IDBSingleMessageObserver) {
                                                                            IDBSingleMessageObserver o = (IDBSingleMessageObserver) observer;
                                                                            o.sendFail(singleMessage, new IOException());
                                                                        }
                                                                    }
                                                            }

                                                    );
                                                }

                                                @Override
                                                public void onProgress(final int bytesWritten,final int totalSize) {
                                                    Logger.i(TAG, "onProgress:"+bytesWritten+"  totalSize:"+totalSize);
                                                    singleMessage.status = STATUS_SEND_ING;
                                                    IDao<DBSingleMessage> singleDao = DBManager.getInstance().openDao(DBSingleMessage.class);
                                                    singleDao.saveOrUpdate(singleMessage);
                                                    XMPPObservable.getInstance().notify(
                                                            new INotifyXMPPObserver() {

                                                                @Override
                                                                public void onNotify(IXMPPObserver observer) {
                                                                    if (observer instanceof IDBSingleMessageObserver) {
                                                                        IDBSingleMessageObserver o = (IDBSingleMessageObserver) observer;
                                                                        double f=((double)bytesWritten)/((double)totalSize);
                                                                        o.sending(singleMessage, (int)(100*f));
                                                                    }
                                                                }

                                                            }
                                                    );
                                                }
                                            }
                                    );
                                }
                            });

                        }

                        // Reached when the pool-thread steps before the post throw; the message is
                        // saved as FAILED and the caught exception itself is passed to sendFail.
                        @Override
                        public void exeception(final Exception e) {
                            singleMessage.status = STATUS_SEND_FAIL;
                            IDao<DBSingleMessage> singleDao = DBManager.getInstance().openDao(DBSingleMessage.class);
                            singleDao.saveOrUpdate(singleMessage);
                            XMPPObservable.getInstance().notify(
                                    new INotifyXMPPObserver() {

                                        @Override
                                        public void onNotify(IXMPPObserver observer) {
                                            if (observer instanceof IDBSingleMessageObserver) {
                                                IDBSingleMessageObserver o = (IDBSingleMessageObserver) observer;
                                                o.sendFail(singleMessage, e);
                                            }
                                        }

                                    }

                            );
                        }
                    });

                }
                /**
                 * 圈子消息
                 */
                else if (message instanceof DBCircleMessage) {
                    // Circle sends follow the single path with three differences: no session id is
                    // set, the chat-list row is keyed by circleid and the sender's userid, and the
                    // pool hop posts the upload without first saving SENDING or reporting progress
                    // 0.
                    final DBCircleMessage circleMessage = (DBCircleMessage) message;
                    circleMessage.status = STATUS_SEND_PREPARED;

                    IDao<DBCircleMessage> circleDao = DBManager.getInstance().openDao(
                            DBCircleMessage.class);
                    circleDao.saveOrUpdate(circleMessage);

                    DBChatRoomMessage chatRoomMessage = new DBChatRoomMessage();
                    chatRoomMessage.userId = circleMessage.circleid;
                    chatRoomMessage._uid = circleMessage.userid;

                    IDao<DBChatRoomMessage> chatRoomDao = DBManager.getInstance().openDao(
                            DBChatRoomMessage.class);
                    List<DBChatRoomMessage> olds = chatRoomDao.query(chatRoomMessage);
                    if (olds != null && olds.size() > 0) {
                        Logger.d(TAG, "olds:" + olds);
                        DBChatRoomMessage oldMsg = olds.get(0);
                        chatRoomMessage._id = oldMsg._id;
                    }

                    chatRoomMessage.nickname = nickName;
                    chatRoomMessage.lastMessage = circleMessage.body;
                    chatRoomMessage.avatar = avatar;
                    chatRoomMessage.type = circleMessage.type;
                    chatRoomMessage.timestamp = circleMessage.timestamp;
                    chatRoomMessage.roomType = circleMessage.roomtype + "";
                    // As with single sends, the unread count is reset to 0.
                    chatRoomMessage.newCount = 0;
                    // standby stores the message's own nickname, while nickname and avatar hold
                    // the arguments passed in.
                    chatRoomMessage.standby = circleMessage.nickname;

                    chatRoomDao.saveOrUpdate(chatRoomMessage);// 显示聊天列表

                    XMPPObservable.getInstance().notify(
                                                new INotifyXMPPObserver() {

                                                    @Override
                                                    public void onNotify(IXMPPObserver observer) {
                                                        if (observer instanceof IDBCircleMessageObserver) {
                                                            IDBCircleMessageObserver o = (IDBCircleMessageObserver) observer;
                                                            o.sendPrepared(circleMessage);
                                                        }
                                                    }

                                                });

                    // This pool hop only forwards to mHandlerThread; the first SENDING status for
                    // a circle message is saved by onProgress.
                    mSendMessagePool.execute(new SafeRunnable() {

                        @Override
                        public void safeRun() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ChatApi.ParamChatAdd param = new ChatApi.ParamChatAdd();
                                    param.type = circleMessage.type;
                                    param.roomid = circleMessage.circleid;
                                    param.roomtype=circleMessage.roomtype;
                                    // Same rule as single sends: type 2 uploads the body as a file
                                    // path, other types send it as text.
                                    if(param.type==2){
                                        param.xmpppic=new File(circleMessage.body);
                                    }else {
                                        param.body = circleMessage.body;
                                    }
                                    ChatApi.getInstance(mContext).add(param, new IApiProCallback<ChatResponse>() {
                                                @Override
                                                public void onSuccess(common.http.entry.Result<ChatResponse> obj) {
                                                    // A non-empty file_url replaces the local path in
                                                    // body before the success status is saved.
                                                    if(!TextUtils.isEmpty( obj.data.file_url)) {
                                                        circleMessage.body = obj.data.file_url;
                                                    }
                                                    circleMessage.status = STATUS_SEND_SUCCESS;
                                                    IDao<DBCircleMessage> circleDao = DBManager.getInstance().openDao(DBCircleMessage.class);
                                                    circleDao.saveOrUpdate(circleMessage);
                                                    XMPPObservable.getInstance().notify(
                                                            new INotifyXMPPObserver() {
                                                                @Override
                                                                public void onNotify(IXMPPObserver observer) {
                                                                    if (observer instanceof IDBCircleMessageObserver) {
                                                                        IDBCircleMessageObserver o = (IDBCircleMessageObserver) observer;
                                                                        o.sendSuccess(circleMessage);
                                                                    }
                                                                }
                                                            }
                                                    );                                                }
                                                @Override
                                                public void onError( common.http.entry.Result<ChatResponse> err) {
                                                    circleMessage.status = STATUS_SEND_FAIL;
                                                    IDao<DBCircleMessage> circleDao = DBManager.getInstance().openDao(DBCircleMessage.class);
                                                    circleDao.saveOrUpdate(circleMessage);
                                                    XMPPObservable.getInstance().notify(
                                                            new INotifyXMPPObserver() {
                                                                @Override
                                                                public void onNotify(IXMPPObserver observer) {
                                                                    if (observer instanceof IDBCircleMessageObserver) {
                                                                        IDBCircleMessageObserver o = (IDBCircleMessageObserver) observer;
                                                                        // As for single messages, the server's err result is
                                                                        // dropped and a new IOException is reported.
                                                                        o.sendFail(circleMessage,new IOException());
                                                                    }
                                                                }
                                                            }
                                                    );                                                }

                                                @Override
                                                public void onProgress(final int bytesWritten,final int totalSize) {
                                                    // Progress is handled as for single sends: status
                                                    // SENDING is saved, then the truncated percentage is
                                                    // reported to IDBCircleMessageObserver.
                                                    circleMessage.status = STATUS_SEND_ING;
                                                    IDao<DBCircleMessage> circleDao = DBManager.getInstance().openDao(DBCircleMessage.class);
                                                    circleDao.saveOrUpdate(circleMessage);
                                                    XMPPObservable.getInstance().notify(
                                                            new INotifyXMPPObserver() {
                                                                @Override
                                                                public void onNotify(IXMPPObserver observer) {
                                                                    if (observer instanceof IDBCircleMessageObserver) {
                                                                        IDBCircleMessageObserver o = (IDBCircleMessageObserver) observer;
                                                                        double f=((double)bytesWritten)/((double)totalSize);
                                                                        o.sending(circleMessage, (int)(100*f));
                                                                    }
                                                                }
                                                            }
                                                    );                                                }
                                            }
                                    );
                                }
                            });



                        }

                        @Override
                        public void exeception(final Exception e) {
                            // Failure before the post saves the circle message as FAILED and
                            // reports the caught exception.
                            circleMessage.status = STATUS_SEND_FAIL;
                            IDao<DBCircleMessage> circleDao = DBManager.getInstance().openDao(
                                    DBCircleMessage.class);
                            circleDao.saveOrUpdate(circleMessage);

                            XMPPObservable.getInstance().notify(
                                    new INotifyXMPPObserver() {

                                        @Override
                                        public void onNotify(IXMPPObserver observer) {
                                            if (observer instanceof IDBCircleMessageObserver) {
                                                IDBCircleMessageObserver o = (IDBCircleMessageObserver) observer;
                                                o.sendFail(circleMessage, e);
                                            }
                                        }

                                    });
                        }
                    });
                }

            }

            @Override
            public void exeception(Exception e) {
                // Failures in the prepared stage, such as an exception from a DAO call, are only
                // printed; no FAILED status is saved and no observer is told, unlike failures on
                // the pool thread.
                e.printStackTrace();
            }
        });
    }

    /**
     * Wraps Runnable so any Exception from safeRun goes to exeception instead of escaping to the
     * thread that runs it; run is final so subclasses cannot bypass the catch. Errors are not
     * Exceptions and still propagate.
     */
    private abstract static class SafeRunnable implements Runnable {

        @Override
        public final void run() {
            try {
                safeRun();
            } catch (Exception e) {
                exeception(e);
            }
        }

        /**
         * Holds the task's work; anything it throws synchronously as an Exception is caught by
         * run.
         */
        public abstract void safeRun();

        /**
         * Receives the caught exception on the same thread that ran safeRun.
         */
        public abstract void exeception(Exception e);

    }
}
