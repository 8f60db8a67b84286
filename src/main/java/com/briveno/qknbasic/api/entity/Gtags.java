/*
 * Tag record passed between Android components either through a Parcel or through Java
 * serialization. Equality and hashing look only at id, so tags sharing an id count as one entry in
 * a set or map even when their other fields differ.
 */
package com.briveno.qknbasic.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Gtags implements Parcelable,Serializable{
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	public String id;			//游戏id
	public String tagname;		//游戏名称
	public String status_flag;  //禁用标识
	public String raw_add_time;
	public String tagicon;
	
	@Override
	public String toString() {
		return "Gtags [id=" + id + ", tagname=" + tagname + ", status_flag="
				+ status_flag + ", raw_add_time=" + raw_add_time + "]";
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Gives 31 for a null id, else 31 + id.hashCode(), which stays consistent with equals
		// comparing id alone.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Gtags other = (Gtags) obj;
		// Two null ids are equal, and a null id never equals a non-null one.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public static final Parcelable.Creator<Gtags> CREATOR = new Creator<Gtags>() {   
        public Gtags createFromParcel(Parcel in) {    
        	Gtags tag = new Gtags();
        	// Fields are read in the same order writeToParcel writes them; changing one order
        	// without the other shifts every value into the wrong field.
        	tag.id = in.readString();
        	tag.tagname = in.readString();
            tag.status_flag = in.readString();
            tag.raw_add_time = in.readString();
            return tag;    
        }    
       
        public Gtags[] newArray(int size) {    
            return new Gtags[size];    
        }    
    };
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 dest.writeString(id);
		 dest.writeString(tagname);
		 dest.writeString(status_flag);
		 dest.writeString(raw_add_time);
	}

}
