/*
 * Holds what a server Session hands to its client, built by Session.toUserSession from that
 * session's business unit, languages and profile, and serializable so it can travel. Only the
 * current language can change after construction, and changing it here leaves the server Session
 * untouched.
 */
package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;

import java.io.Serializable;

/**
 * The client's copy of its session: business unit, current language, language of the menus, user profile.
 */
public class UserSession implements Serializable {

	private static final long serialVersionUID = 1L;

	private final BusinessUnit businessUnit;
	/**
	 * The one non-final field, so setCurrentLanguage replaces it on this copy alone.
	 */
	private Language currentLanguage;
	private final Language currentLanguageForMenu;
	private final SysUserProfile sysUserProfile;

	public UserSession(BusinessUnit businessUnit, Language currentLanguage, Language currentLanguageForMenu,
			SysUserProfile sysUserProfile) {
		this.businessUnit = businessUnit;
		this.currentLanguage = currentLanguage;
		this.currentLanguageForMenu = currentLanguageForMenu;
		this.sysUserProfile = sysUserProfile;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public Language getCurrentLanguage() {
		return currentLanguage;
	}

	public void setCurrentLanguage(Language currentLanguage) {
		this.currentLanguage = currentLanguage;
	}

	public Language getCurrentLanguageForMenu() {
		return currentLanguageForMenu;
	}

	public SysUserProfile getSysUserProfile() {
		return sysUserProfile;
	}
}
