/*
 * Turns an inflated view, or a set of views, for one of eight questionnaire layouts into its data
 * binding object. A layout resource id is first mapped through INTERNAL_LAYOUT_ID_LOOKUP to an
 * internal number from 1 to 8. The root view's tag is then checked against the expected layout tag
 * before the matching binding class is constructed. Unknown layouts yield null, while a known
 * layout with a missing or mismatched tag throws. collectDependencies returns the androidx base
 * adapters mapper as the one dependency.
 */
package com.lorsatia.appsupport;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.LoadingBinding;
import app.databinding.ProgressContainerBinding;
import app.databinding.ProgressToolbarBindingImpl;
import app.databinding.QuestionAnswersBindingImpl;
import app.databinding.QuestionItemBindingImpl;
import databinding.QuestionListBindingImpl;
import app.databinding.ThanksDialogBindingImpl;
import app.databinding.WelcomeBindingImpl;

import com.velnovel.android.mdm.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Internal ids start at 1 because SparseIntArray.get returns 0 for a missing key, so a lookup
   * result of 0 can only mean no match.
   */
  private static final int LAYOUT_ACTIVITYQUESTIONNAIREHOST = 1;

  private static final int LAYOUT_FRAGMENTQUESTIONNAIREEND = 2;

  private static final int LAYOUT_FRAGMENTQUESTIONNAIREHOST = 3;

  private static final int LAYOUT_FRAGMENTQUESTIONNAIRELOADING = 4;

  private static final int LAYOUT_FRAGMENTQUESTIONNAIREQUESTIONLIST = 5;

  private static final int LAYOUT_FRAGMENTQUESTIONNAIRESTART = 6;

  private static final int LAYOUT_LAYOUTQUESTIONNAIREQUESTIONFOOTER = 7;

  private static final int LAYOUT_LAYOUTQUESTIONNAIREQUESTIONHEADER = 8;

  /**
   * Maps R.layout resource ids to the internal ids above; its capacity of 8 matches the eight
   * entries put below.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    // Each put pairs one layout with its internal id, so R.layout.fragment_questionnaire_end maps
    // to 2; a layout left out here is treated as unknown and gets a null binding.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_questionnaire_host, LAYOUT_ACTIVITYQUESTIONNAIREHOST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_questionnaire_end, LAYOUT_FRAGMENTQUESTIONNAIREEND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_questionnaire_host, LAYOUT_FRAGMENTQUESTIONNAIREHOST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_questionnaire_loading, LAYOUT_FRAGMENTQUESTIONNAIRELOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_questionnaire_question_list, LAYOUT_FRAGMENTQUESTIONNAIREQUESTIONLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_questionnaire_start, LAYOUT_FRAGMENTQUESTIONNAIRESTART);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_questionnaire_question_footer, LAYOUT_LAYOUTQUESTIONNAIREQUESTIONFOOTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_questionnaire_question_header, LAYOUT_LAYOUTQUESTIONNAIREQUESTIONHEADER);
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // A capacity of 1 matches the single dependency added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * @param localizedLayoutId The layout resourceId used by this binding.
   */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int localizedLayoutId) {
    // Passing R.layout.fragment_questionnaire_end gives internalId 2; an id never put in the
    // lookup gives 0 and returns null here.
    int internalId = INTERNAL_LAYOUT_ID_LOOKUP.get(localizedLayoutId);
    if(internalId <= 0) {
      // no match
      return null;
    }
    // The tag is read only once the layout is known; a known layout with no tag throws
    // RuntimeException instead of returning null.
    Object tag = view.getTag();
    if(tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // Each case requires the exact tag string for its layout, and any other tag throws
    // IllegalArgumentException naming the layout and the received tag. Trace: internalId 2 with
    // tag layout/fragment_questionnaire_end_0 returns a ThanksDialogBindingImpl.
    switch(internalId) {
      case  LAYOUT_ACTIVITYQUESTIONNAIREHOST: {
        if("layout/activity_questionnaire_host_0".equals(tag)) {
          return new ProgressToolbarBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for activity_questionnaire_host is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTQUESTIONNAIREEND: {
        if("layout/fragment_questionnaire_end_0".equals(tag)) {
          return new ThanksDialogBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_questionnaire_end is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTQUESTIONNAIREHOST: {
        if("layout/fragment_questionnaire_host_0".equals(tag)) {
          return new ProgressContainerBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_questionnaire_host is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTQUESTIONNAIRELOADING: {
        if("layout/fragment_questionnaire_loading_0".equals(tag)) {
          return new LoadingBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_questionnaire_loading is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTQUESTIONNAIREQUESTIONLIST: {
        if("layout/fragment_questionnaire_question_list_0".equals(tag)) {
          return new QuestionListBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_questionnaire_question_list is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTQUESTIONNAIRESTART: {
        if("layout/fragment_questionnaire_start_0".equals(tag)) {
          return new WelcomeBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_questionnaire_start is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTQUESTIONNAIREQUESTIONFOOTER: {
        if("layout/layout_questionnaire_question_footer_0".equals(tag)) {
          // The footer and header bindings take a View array, so the single view is wrapped in a
          // one-element array.
          return new QuestionAnswersBindingImpl(bindingComponent, new View[]{view});
        }
        throw new IllegalArgumentException("The tag for layout_questionnaire_question_footer is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTQUESTIONNAIREQUESTIONHEADER: {
        if("layout/layout_questionnaire_question_header_0".equals(tag)) {
          return new QuestionItemBindingImpl(bindingComponent, new View[]{view});
        }
        throw new IllegalArgumentException("The tag for layout_questionnaire_question_header is invalid. Received: " + tag);
      }
    }
    // Reached only for an internal id with no case; the lookup holds only ids 1 to 8, and all of
    // them are handled above.
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // An empty array returns null before any lookup, so views[0] below always exists.
    if(views.length == 0) {
      return null;
    }
    // Despite its name, localizedLayoutId holds the internal id from the lookup, just as
    // internalId does in the single-view overload.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId <= 0) {
      // no match
      return null;
    }
    // Only the first view's tag is checked; the other views are passed to the binding unchecked.
    Object tag = views[0].getTag();
    if(tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // Only the footer and header layouts are handled for multiple views; the other six known
    // layouts fall through the switch and return null here, while the single-view overload builds
    // them.
    switch(localizedLayoutId) {
      case  LAYOUT_LAYOUTQUESTIONNAIREQUESTIONFOOTER: {
        if("layout/layout_questionnaire_question_footer_0".equals(tag)) {
          return new QuestionAnswersBindingImpl(bindingComponent, views);
        }
        throw new IllegalArgumentException("The tag for layout_questionnaire_question_footer is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTQUESTIONNAIREQUESTIONHEADER: {
        if("layout/layout_questionnaire_question_header_0".equals(tag)) {
          return new QuestionItemBindingImpl(bindingComponent, views);
        }
        throw new IllegalArgumentException("The tag for layout_questionnaire_question_header is invalid. Received: " + tag);
      }
    }
    return null;
  }
}
