package common.database;

import java.util.List;

/**
 * One page of rows. list stays null when the page lies past the last row.
 */
public class Page<T> {
	public long page;
	public long size;
	public long total;
	public long pageTotal;
	public List<T> list;

	public static <T> Page<T> from(PageQuery pq) {
		Page<T> p = new Page<T>();
		p.page = pq.page;
		p.size = pq.size;
		return p;
	}

	public void setTotal(long total) {
		this.total = total;
		this.pageTotal = size > 0 ? (total + size - 1) / size : 0;
	}

	@Override
	public String toString() {
		return "Page [page=" + page + ", size=" + size + ", total=" + total + ", pageTotal=" + pageTotal + ", list="
				+ list + "]";
	}
}
