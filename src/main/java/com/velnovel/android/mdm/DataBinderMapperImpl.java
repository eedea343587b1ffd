/*
 * Registers no layouts of its own. viewTypeSizes is empty, so both getDataBinder overloads return
 * null for every layout id. collectDependencies hands back two other mappers: the base adapters
 * mapper and the appsupport mapper.
 */
package com.velnovel.android.mdm;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    public static final SparseIntArray viewTypeSizes;
    static {
        viewTypeSizes = new SparseIntArray(0);
    }
    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent bindingComponent, final View view, final int layoutId) {
        // SparseIntArray.get returns 0 for a missing key, so with an empty table this test is
        // false for every layoutId and the tag check never throws.
        if (viewTypeSizes.get(layoutId) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }
    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent bindingComponent, final View[] views, final int layoutId) {
        if (views.length != 0 && viewTypeSizes.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }
    @Override
    public List<DataBinderMapper> collectDependencies() {
        final ArrayList<DataBinderMapper> mappers = new ArrayList<DataBinderMapper>(2);
        // A new list with fresh mapper instances is built on every call, in this order.
        mappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        mappers.add(new com.lorsatia.appsupport.DataBinderMapperImpl());
        return mappers;
    }
}
