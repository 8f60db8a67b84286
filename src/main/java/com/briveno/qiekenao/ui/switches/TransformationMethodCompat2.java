/*
 * Adds a length-change toggle to the compat text transformation contract.
 */
package com.briveno.qiekenao.ui.switches;

public interface TransformationMethodCompat2 extends TransformationMethodCompat
{
    public void setLengthChangesAllowed(boolean allowLengthChanges);
}
