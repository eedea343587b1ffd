/*
 * Holds a widget's id, type, width, height and page, stored in the widget_config table by ORMLite
 * and passed between components as a Parcelable. The parcel writes and reads the five ints in one
 * fixed order, and CREATOR rebuilds an instance through the Parcel constructor. Equality uses the
 * id alone once both sides have a nonzero id and otherwise falls back to all five fields, and
 * hashCode follows the same split.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;

import app.hibernation.Logger;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "widget_config")
public class WidgetConfig implements Parcelable
{
    /**
     * A value for the type field; no other type value is defined here.
     */
    public static final int TYPE_PLAN = 1;
    
    /**
     * With id = true ORMLite uses this as the primary key without generating it, so the caller
     * must set it before creating a row; equals treats 0 as not yet assigned.
     */
    @DatabaseField(columnName = "id", id = true)
    private int mId;
    
    @DatabaseField(columnName = "type")
    private int mType;

    @DatabaseField(columnName = "width")
    private int mWidth;

    @DatabaseField(columnName = "height")
    private int mHeight;

    @DatabaseField(columnName = "page")
    private int mPage;

    
    /**
     * Default Constructor
     */
    public WidgetConfig()
    {
        
    }
    

    /**
     * Code to construct a list of fields in the object
     */
    private List<String> getFields()
    {
        List<String> fields = new ArrayList<String>();
        // The order here is only for display and differs from the parcel order.
        fields.add(Logger.format("mId [%d]", this.mId));
        fields.add(Logger.format("mType [%d]", this.mType));
        fields.add(Logger.format("mPage [%d]", this.mPage));
        fields.add(Logger.format("mWidth [%d]", this.mWidth));
        fields.add(Logger.format("mHeight [%d]", this.mHeight));
        return fields;
    }


    /**
     * Reads an entity from a parcel
     */
    private void readFromParcel(Parcel parcel)
    {
        // Must read in the order writeToParcel writes: id, type, width, height, page; a mismatch
        // assigns values to the wrong fields without any error.
        this.mId = parcel.readInt();
        this.mType = parcel.readInt();
        this.mWidth = parcel.readInt();
        this.mHeight = parcel.readInt();
        this.mPage = parcel.readInt();
    }


    @Override
    public boolean equals(Object object)
    {
        boolean returnValue = false;

        if (object != null &&
            object instanceof WidgetConfig)
        {
            WidgetConfig compare = (WidgetConfig) object;
            
            // With ids 4 and 4 the configs are equal even if their pages differ; with ids 4 and 0
            // the fallback below fails on the id test, so only two unsaved configs with matching
            // fields compare equal.
            if (this.mId != 0 && compare.getId() != 0)
            {
                returnValue = (this.mId == compare.getId());
            }
            else
            {
                returnValue = (this.mId == compare.getId() &&
                               this.mPage == compare.getPage() &&
                               this.mWidth == compare.getWidth() &&
                               this.mHeight == compare.getHeight() &&
                               this.mType == compare.getType());
            }
        }

        return returnValue;
    }


    /**
     * Consistent with equals: a nonzero id alone decides, otherwise all fields contribute.
     */
    @Override
    public int hashCode()
    {
        if (this.mId != 0)
        {
            return this.mId;
        }

        // Example with id 0, type 1, page 0, width 2, height 1: the steps give 1, then 31, then
        // 963, then 29854; int overflow simply wraps.
        int result = this.mType;
        result = 31 * result + this.mPage;
        result = 31 * result + this.mWidth;
        result = 31 * result + this.mHeight;
        return result;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    /**
     * Accessor for the height field
     */
    public int getHeight()
    {
        return this.mHeight;
    }


    /**
     * Accessor for id field
     */
    public int getId()
    {
        return this.mId;
    }


    /**
     * Accessor for Page field
     */
    public int getPage()
    {
        return this.mPage;
    }


    /**
     * Accessor for the type field
     */
    public int getType()
    {
        return this.mType;
    }


    /**
     * Accessor for the width field
     */
    public int getWidth()
    {
        return this.mWidth;
    }


    /**
     * Mutator for the height field
     */
    public void setHeight(int height)
    {
        this.mHeight = height;
    }


    /**
     * Mutator for the id field
     */
    public void setId(int id)
    {
        this.mId = id;
    }


    /**
     * Mutator for the Page field
     */
    public void setPage(int page)
    {
        this.mPage = page;
    }


    /**
     * Mutator for the type field
     */
    public void setType(int type)
    {
        this.mType = type;
    }


    /**
     * Mutator for the width field
     */
    public void setWidth(int width)
    {
        this.mWidth = width;
    }


    @Override
    public String toString()
    {
        return StringUtils.join(this.getFields(), ",");
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This write order is what readFromParcel depends on.
        dest.writeInt(mId);
        dest.writeInt(mType);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mPage);
    }

    
    /**
     * Parcel constructor
     */
    public WidgetConfig(Parcel parcel)
    {
        this.readFromParcel(parcel);
    }


    
    public static final Creator<WidgetConfig> CREATOR = new Creator<WidgetConfig>()
    {
        @Override
        public WidgetConfig createFromParcel(Parcel source)
        {
            // Android calls this to rebuild the object from data written by writeToParcel.
            return new WidgetConfig(source);
        }


        @Override
        public WidgetConfig[] newArray(int size)
        {
            return new WidgetConfig[size];
        }
    };
}
