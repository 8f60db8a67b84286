/*
 * Empty serializable base type extended by the util entity classes.
 */
package com.briveno.qiekenao.util;

import java.io.Serializable;

public class BaseEntity implements Serializable
{
}
