/*
 * Parcelable creator for MyAlarmNotifActivity.NotificationData. It rebuilds an instance through
 * the class's Parcel constructor and makes arrays of the requested size with null entries.
 */
package com.mg.smplan;

import android.os.Parcel;
import android.os.Parcelable;

public final class NotificationDataCreator implements Parcelable.Creator<MyAlarmNotifActivity.NotificationData> {
    @Override
    public final MyAlarmNotifActivity.NotificationData createFromParcel(Parcel source) {
        return new MyAlarmNotifActivity.NotificationData(source);
    }

    @Override
    public final MyAlarmNotifActivity.NotificationData[] newArray(int n) {
        return new MyAlarmNotifActivity.NotificationData[n];
    }
}
