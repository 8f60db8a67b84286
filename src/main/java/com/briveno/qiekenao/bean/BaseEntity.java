/*
 * Empty Serializable base that the entity classes here extend.
 */
package com.briveno.qiekenao.bean;

import java.io.Serializable;

public class BaseEntity implements Serializable {

}
