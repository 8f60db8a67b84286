/*
 * Receives the outcome of an HTTP request, parses the body with a pluggable IEntityParser and
 * delivers the result. exception and canceled post their hooks to the main thread. response runs
 * on the calling thread up to entityParsed. One interceptor, set statically for every callback,
 * may consume a response before parsing or after it. Subclasses override onException, onCanceled
 * and entityParsed.
 */
package common.api;

import android.os.Handler;
import android.os.Looper;

import common.util.ICancelable;
import common.net.util.CommonUtil;

import java.io.InputStream;

public class HttpCallback<T>
{
    /**
     * Runnables posted here run on the main (UI) thread.
     */
    public static final Handler HANDLER_UI = new Handler(Looper.getMainLooper());
    private IEntityParser<T> mEntityParser;
    /**
     * Static, so one interceptor applies to every HttpCallback in the process.
     */
    private static ICallbackIntercepter sCallbackIntercepter;

    public static void setCallbackIntercepter(ICallbackIntercepter callbackIntercepter)
    {
        sCallbackIntercepter = callbackIntercepter;
    }

    public void setEntityParser(IEntityParser<T> entityParser)
    {
        mEntityParser = entityParser;
    }

    public IEntityParser<T> getEntityParser()
    {
        return mEntityParser;
    }

    public T parseEntity(int statusCode, InputStream is, ICancelable... cancelables)
    {
        // With no parser set the entity is null, which ResultCallback reports through entityNull.
        return mEntityParser != null ? mEntityParser.parseEntity(statusCode, is, cancelables) : null;
    }

    public void exception(final Exception e, final ICancelable... cancelables)
    {
        HANDLER_UI.post(new Runnable()
        {
            @Override
            public void run()
            {
                onException(e, cancelables);
            }
        });
    }

    protected void onException(Exception e, ICancelable... cancelables)
    {
    }

    public void response(final int statusCode, final InputStream is, final ICancelable... cancelables)
    {
        // Cancellation is checked before and after each step (interception, parsing), so a cancel
        // partway through ends in canceled() instead of delivery. An interceptor that returns true
        // ends handling with neither canceled nor entityParsed.
        if (CommonUtil.isCanceled(cancelables))
        {
            canceled();
            return;
        }

        if (sCallbackIntercepter != null && sCallbackIntercepter.intercept(statusCode, is, cancelables))
            return;

        if (CommonUtil.isCanceled(cancelables))
        {
            canceled();
        } else
        {
            final T entity = parseEntity(statusCode, is, cancelables);
            if (CommonUtil.isCanceled(cancelables))
            {
                canceled();
            } else
            {
                // The second interception receives the parsed entity, since the stream has already
                // been read.
                if (sCallbackIntercepter != null && sCallbackIntercepter.intercept(statusCode, entity, cancelables))
                    return;

                if (CommonUtil.isCanceled(cancelables))
                {
                    canceled();
                } else
                {
                    entityParsed(entity);
                }
            }
        }
    }

    /**
     * Called on the thread that ran response; the result callbacks post onward to the main thread.
     */
    public void entityParsed(T entity)
    {
    }

    public void canceled()
    {
        HANDLER_UI.post(new Runnable()
        {
            @Override
            public void run()
            {
                onCanceled();
            }
        });
    }

    protected void onCanceled()
    {
    }

    public static interface ICallbackIntercepter
    {
        /**
         * 对http响应的拦截，用于统一业务错误码处理等用途
         *
         * @param statusCode  状态码
         * @param is          http响应体数据流
         * @param cancelables 需要中途取消时使用
         * @return 返回true,表示本次解析拦截会消费掉响应,不会由{@link HttpCallback}执行后续逻辑
         */
        boolean intercept(int statusCode, InputStream is, ICancelable... cancelables);

        /**
         * 对http响应的拦截，用于统一业务错误码处理等用途
         *
         * @param statusCode  状态码
         * @param entity      http响应体解析后的对象（字节流can't repeat read）
         * @param cancelables 需要中途取消时使用
         * @return 返回true,表示本次解析拦截会消费掉响应,不会由{@link HttpCallback}执行后续逻辑
         */
        boolean intercept(int statusCode, Object entity, ICancelable... cancelables);
    }
}
