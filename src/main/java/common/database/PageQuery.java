package common.database;

/**
 * Which page to read: page counts from 1 and holds size rows; rows are ordered by _id.
 */
public class PageQuery {
	public long page;
	public long size;
	public boolean ascById;

	public Long getOffset() {
		return (page - 1) * size;
	}

	public Long getLimit() {
		return size;
	}

	@Override
	public String toString() {
		return "PageQuery [page=" + page + ", size=" + size + ", ascById=" + ascById + "]";
	}
}
