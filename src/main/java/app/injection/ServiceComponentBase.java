/*
 * Declares a fragment-level component type that joins nine interfaces from the consent,
 * hibernation, data plan and plan config packages with the fragment view model entry point and
 * FragmentComponent. Two distinct FragmentInjector interfaces appear, so the one from app.consent2
 * is written fully qualified to avoid a name clash.
 */
package app.injection;

import consent.ConsentScreenComponent;
import consent.FragmentInjector;
import consent.ScreenComponent;

import app.hibernation.Injectable;
import app.dataplan.ui.DataPlanComponent;
import app.dataplan.ui.ComponentInjector;
import app.dataplan.ui.SummaryMobileCallback;
import app.planconfig.VelraNexSetupListener;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ServiceComponentBase implements FragmentInjector,
        ScreenComponent, ConsentScreenComponent, app.consent2.FragmentInjector,
        Injectable, DataPlanComponent, ComponentInjector,
        SummaryMobileCallback, VelraNexSetupListener, DefaultViewModelFactories.FragmentEntryPoint,
        FragmentComponent, GeneratedComponent {

}
