/*
 * Keeps a granted or denied state for each AppPermission constant in an array indexed by the
 * constant's ordinal, and sends that array between processes as a Parcel holding one int per slot.
 * A slot that was never set reads back as Denied, both from getPermissionState and after a parcel
 * round trip.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class AppPermissionStates implements Parcelable
{
  /**
   * Ints written to the parcel; fromInt maps 0 to Granted and every other int, such as -1 or 5, to
   * Denied.
   */
  public enum PermissionState
  {
    Granted(0),
    Denied(-1);
    
    private final int mPermissionState;
    
    PermissionState(int permissionState)
    {
      mPermissionState = permissionState;
    }

    public int toInt()
    {
      return mPermissionState;
    }

    public static PermissionState fromInt(int x)
    {
      return (x == 0 ? PermissionState.Granted : PermissionState.Denied);
    }
  }

  /**
   * Sized once to AppPermission.values().length; a null slot means no state was set.
   */
  private PermissionState[] mPermissionStates;

  public void setPermissionState(AppPermission appPermission, PermissionState permissionState) throws IllegalArgumentException
  {
    if (permissionState == null)
    {
      throw new IllegalArgumentException();
    }

    // A null appPermission throws NullPointerException here, not IllegalArgumentException.
    mPermissionStates[appPermission.ordinal()] = permissionState;
  }

  public PermissionState getPermissionState(AppPermission appPermission)
  {
    return (mPermissionStates[appPermission.ordinal()] == null ? PermissionState.Denied : mPermissionStates[appPermission.ordinal()]);
  }

  public AppPermissionStates()
  {
    mPermissionStates = new PermissionState[AppPermission.values().length];
  }

  private void readFromParcel(Parcel in)
  {
    // No length goes into the parcel, so reader and writer must have the same number of
    // AppPermission constants or later parcel data is misread.
    for (int i = 0; i < mPermissionStates.length; i++)
    {
      mPermissionStates[i] = PermissionState.fromInt(in.readInt());
    }
  }
  
  @Override
  public void writeToParcel(Parcel out, int flags)
  {
    for (PermissionState permissionState : mPermissionStates)
    {
      // Unset states are written as Denied so that every slot is read back
      out.writeInt(permissionState != null ? permissionState.toInt() : PermissionState.Denied.toInt());
    }
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  public AppPermissionStates(Parcel in)
  {
    // Allocates the array first, since readFromParcel fills exactly its length.
    this();
    readFromParcel(in);
  }
  
  public static final Parcelable.Creator<AppPermissionStates> CREATOR = new Parcelable.Creator<AppPermissionStates>()
  {
    public AppPermissionStates createFromParcel(Parcel in)
    {
      return new AppPermissionStates(in);
    }
    
    public AppPermissionStates[] newArray(int size)
    {
      return new AppPermissionStates[size];
    }
  };
}
