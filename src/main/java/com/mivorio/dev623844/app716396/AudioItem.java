/*
 * A Parcelable with no fields: writeToParcel writes nothing and CREATOR builds a new instance
 * through the private constructor, so every unparceled item is indistinguishable from any other.
 */
package com.mivorio.dev623844.app716396;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

	private AudioItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

    public static final Creator<AudioItem> CREATOR = new Creator() {
        public AudioItem createFromParcel(Parcel in) {
        	return new AudioItem();
        }

        public AudioItem[] newArray(int size) {
        	return new AudioItem[size];
        }
      };
}
