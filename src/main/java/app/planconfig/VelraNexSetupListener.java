package app.planconfig;

/**
 * Its single callback passes a VelraNexSetupFragment to the listener through onFragmentReady.
 */
public interface VelraNexSetupListener
{
    // OnSharedSetupFragment Listener
    void onFragmentReady(VelraNexSetupFragment fragment);

}
