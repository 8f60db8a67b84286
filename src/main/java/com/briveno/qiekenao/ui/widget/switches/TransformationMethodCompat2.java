/*
 * Extends that contract with a switch for whether a transformation may change the text's length.
 */
package com.briveno.qiekenao.ui.widget.switches;

public interface TransformationMethodCompat2 extends TransformationMethodCompat 
{
    public void setLengthChangesAllowed(boolean allowLengthChanges);
}
