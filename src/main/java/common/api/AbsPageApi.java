/*
 * Public String paging fields shared by page-based API parameter classes, nested in an AbsApi
 * subclass.
 */
package common.api;

public abstract class AbsPageApi extends AbsApi
{
    public static abstract class ParamPage extends ParamAccessToken
    {
        // 当前页
        public String page;
        // 当前起始索引
        public String start_id;
        public String size;
        // 是否需要返回总页数
        public String needpage;
        public String needmember;
    }
}
