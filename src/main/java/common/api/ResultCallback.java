/*
 * Sorts a parsed Result into null, error (by isError) or success, and posts the matching protected
 * hook to the main thread, where subclasses handle it.
 */
package common.api;

import common.api.impl.entity.Result;

public class ResultCallback<T extends Result<?>> extends HttpCallback<T>
{
    @Override
    public void entityParsed(final T entity)
    {
        // The null test must come before isError, or a missing entity would throw instead of
        // reaching onEntityNull.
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

    protected void onEntityNull()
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

    protected void onEntityError(T entity)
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

    protected void onEntitySuccess(T entity)
    {
    }
}
