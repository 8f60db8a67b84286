/*
 * Sorts a parsed Result into one of three outcomes, null, error or success, and posts the matching
 * hook to the main thread. The multipart variant of ResultCallback, so it also receives upload
 * progress; its on-hooks are public.
 */
package common.api;

import common.api.impl.entity.Result;

public class MultipartResultCallback<T extends Result<?>> extends MultipartHttpCallback<T>
{
    @Override
    public void entityParsed(final T entity)
    {
        // Null is checked first so isError is never called on null; a parser that returns null, or
        // no parser at all, ends up here.
        if (entity == null)
        {
            entityNull();
        } else if (entity.isError())
        {
            entityError(entity);
        } else
        {
            entitySuccess(entity);
        }
    }

    public void entityNull()
    {
        HANDLER_UI.post(new Runnable()
        {
            @Override
            public void run()
            {
                onEntityNull();
            }
        });
    }

    public void onEntityNull()
    {
    }

    public void entityError(final T entity)
    {
        HANDLER_UI.post(new Runnable()
        {
            @Override
            public void run()
            {
                onEntityError(entity);
            }
        });
    }

    public void onEntityError(T entity)
    {
    }

    public void entitySuccess(final T entity)
    {
        HANDLER_UI.post(new Runnable()
        {
            @Override
            public void run()
            {
                onEntitySuccess(entity);
            }
        });
    }

    public void onEntitySuccess(T entity)
    {
    }
}
