/*
 * Plain holder for paging request fields, all kept as strings.
 */
package com.briveno.qknbasic.api.base;

public class ParamPage{
    public String start_id;
    public String page;
    public String size;
    public String needpage;
    public String needmember;
}
