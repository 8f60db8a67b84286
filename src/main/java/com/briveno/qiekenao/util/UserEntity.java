/*
 * Holds a user's profile data in public mutable fields. Identity rests on the user id alone, so
 * hash-based sets and maps treat records with equal ids as one user.
 */
package com.briveno.qiekenao.util;

import android.graphics.Bitmap;

public class UserEntity extends BaseEntity {
    public String mStrNickname;
    public String name;
    public String phone;
    public String mStrUserid;
    public String mStrSign;
    public String mStrIcon;
    public String mStrOnine = "0";
    public Bitmap avatar;
    public String mFrindPy;
    public int mFollowStatus = 0;
    /**
     * Uses only mStrUserid, to match equals. The result is 31 plus the id's hash, or 31 when the
     * id is null.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mStrUserid == null) ? 0 : mStrUserid.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a UserEntity even
        // when the ids match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        UserEntity other = (UserEntity) obj;
        // Two records whose ids are both null count as equal.
        if (mStrUserid == null) {
            if (other.mStrUserid != null) {
                return false;
            }
        } else if (!mStrUserid.equals(other.mStrUserid)) {
            return false;
        }
        return true;
    }
    
    public boolean isCheck = false;
}
