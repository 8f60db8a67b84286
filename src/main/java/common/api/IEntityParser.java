/*
 * Turns a status code and body stream into an entity; HttpCallback.parseEntity calls it.
 */
package common.api;

import common.util.ICancelable;

import java.io.InputStream;

public interface IEntityParser<T>
{
    T parseEntity(int statusCode, InputStream is, ICancelable... cancelables);
}
