package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/** A user's profile of rights. */
public class SysUserProfile extends PersistentObject {
}
