// Stand-in for vivo's union SDK, not vivo's code.
package com.vivo.unionsdk.open;

/**
 * Immutable role record holding five public strings.
 */
public class VivoRoleInfo {
    public final String roleId, roleLevel, roleName, zoneId, zoneName;

    public VivoRoleInfo(String roleId, String roleLevel, String roleName, String zoneId, String zoneName) {
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.zoneId = zoneId;
        this.zoneName = zoneName;
    }
}
