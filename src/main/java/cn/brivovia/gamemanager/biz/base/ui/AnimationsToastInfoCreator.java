package cn.brivovia.gamemanager.biz.base.ui;

import android.os.Parcel;
import android.os.Parcelable;

import cn.brivovia.gamemanager.model.pojo.AnimationsToastInfo;

final class AnimationsToastInfoCreator implements Parcelable.Creator{

	@Override
	public Object createFromParcel(Parcel parcel) {
		return createInfoFromParcel(parcel);
	}

	/**
	 * Fields are read in the order title, subTitle, duration, gravity. The writer must use the
	 * same order, or every value after a mismatch shifts.
	 */
	public AnimationsToastInfo createInfoFromParcel(Parcel parcel1) {
		AnimationsToastInfo ayouttoastinfo = new AnimationsToastInfo();
		ayouttoastinfo.title = parcel1.readString();
		ayouttoastinfo.subTitle = parcel1.readString();
		ayouttoastinfo.duration = parcel1.readInt();
		ayouttoastinfo.gravity = parcel1.readInt();
		return ayouttoastinfo;
	}

	@Override
	public Object[] newArray(int i) {
		return createInfoArray(i);
	}

	/**
	 * Returns an array of i null slots, as Parcelable.Creator requires.
	 */
	public AnimationsToastInfo[] createInfoArray(int i) {
		return new AnimationsToastInfo[i];
	}

	AnimationsToastInfoCreator() {
	}
}
