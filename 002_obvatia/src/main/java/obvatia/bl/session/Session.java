package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.cache.CacheManager;

/**
 * A session on the application server: the plant the work is done for, the business unit, languages and
 * profile its user works with (UserSession is the client's copy), and its cache of loaded objects.
 */
public class Session {

	private final Plant plant;
	private final CacheManager cacheManager = new CacheManager();
	private BusinessUnit businessUnit;
	private Language currentLanguage;
	private Language currentLanguageForMenu;
	private SysUserProfile sysUserProfile;

	public Session(Plant plant) {
		this.plant = plant;
		currentLanguage = plant == null ? null : plant.getLanguage();
		currentLanguageForMenu = currentLanguage;
	}

	public Plant getPlant() {
		return plant;
	}

	public CacheManager getCacheManager() {
		return cacheManager;
	}

	public BusinessUnit getCurrentBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Language getCurrentLanguage() {
		return currentLanguage;
	}

	public void setCurrentLanguage(Language currentLanguage) {
		this.currentLanguage = currentLanguage;
	}

	public void setCurrentLanguageForMenu(Language currentLanguageForMenu) {
		this.currentLanguageForMenu = currentLanguageForMenu;
	}

	public void setSysUserProfile(SysUserProfile sysUserProfile) {
		this.sysUserProfile = sysUserProfile;
	}

	public UserSession toUserSession() {
		return new UserSession(businessUnit, currentLanguage, currentLanguageForMenu, sysUserProfile);
	}
}
