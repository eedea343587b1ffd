package app.injection;

import consent.ConsentScreenComponent;
import consent.FragmentInjector;
import consent.ScreenComponent;
import app.consent2.ConsentSettingsComponent;
import app.hibernation.Injectable;
import app.dataplan.ui.DataPlanComponent;
import app.dataplan.ui.ComponentInjector;
import app.dataplan.ui.SummaryMobileCallback;
import app.planconfig.VelraNexSetupListener;

/**
 * Groups the fragment and screen injector interfaces. A concrete subclass must implement every
 * method they declare.
 */
public abstract class ServiceComponentBase implements FragmentInjector,
        ScreenComponent, ConsentScreenComponent, ConsentSettingsComponent,
        Injectable, DataPlanComponent, ComponentInjector,
        SummaryMobileCallback, VelraNexSetupListener, bc.a_2.b_2, ec.a_2 {

}
