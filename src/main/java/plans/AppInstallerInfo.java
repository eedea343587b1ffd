package plans;

import com.velnovel.android.mdm.service.entities.AppMarketTypeEnum;

/**
 * Write-only view of the package an app was installed from, with its display name and market type.
 */
public interface AppInstallerInfo {
	/**
	 * Simple Property that stores the installer package.
	 */
	public void setInstallerPackage(String installerPackage);

	/**
	 * Simple Property that stores the installer package's localized name.
	 */
	public void setInstallerLocalizedDisplayName(
			String installerLocalizedDisplayName);
	
	/**
	 * Simple Property that stores the installer package's market type.
	 */
	public void setMarketType(AppMarketTypeEnum marketType);
}
