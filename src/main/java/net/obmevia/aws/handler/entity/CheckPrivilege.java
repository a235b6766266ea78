package net.obmevia.aws.handler.entity;

/**
 * Rights of a user on an entry of a collaboration folder. The privilege is the owner's hex mask
 * for the member ("FF" = all rights): bit 1 read, bit 2 create. The owner, and any entry when no
 * privilege is known, has all rights; a member may always read what he contributed himself.
 */
public class CheckPrivilege {
    private static final int READ = 0x01;
    private static final int CREATE = 0x02;

    public boolean canRead = true;
    public boolean canCreate = true;

    public CheckPrivilege(String userid, String contributor, String ownerId, String privilege) {
        if (privilege == null || userid == null || userid.equals(ownerId)) {
            return;
        }
        int mask = 0;
        try {
            mask = Integer.parseInt(privilege.trim(), 16);
        } catch (NumberFormatException e) {
        }
        canRead = (mask & READ) != 0 || userid.equals(contributor);
        canCreate = (mask & CREATE) != 0;
    }
}
