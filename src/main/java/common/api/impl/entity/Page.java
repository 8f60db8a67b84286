/*
 * Generic serializable page of results that holds its counters and position as boxed Integers,
 * plus a List of items of type T.
 */
package common.api.impl.entity;

import java.io.Serializable;
import java.util.List;

public class Page<T> implements Serializable {
    public Integer total;
    public Integer page_total;
    public Integer page;
    public Integer size;
    /**
     * Elements print through their own toString when the page is printed.
     */
    public List<T> list;
    
    @Override
    public String toString() {
        return "Page [total=" + total + ", page_total=" + page_total + ", page=" + page + ", size=" + size + ", list=" + list + "]";
    }
}
