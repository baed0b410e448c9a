/*
 * Maps integer platform ids to platform constants, each of which stores its id.
 */
package com.branovex.framework.launcher;

public enum ThirdPlatform {
    Test(0),
    Google(1),
    Facebook(2),
    Visitor(999);

    private int id;

    public int getId() {
        return id;
    }

    ThirdPlatform(int id) {
        this.id = id;
    }

    public static ThirdPlatform fromId(int platformId){
        for (ThirdPlatform thirdPlatform : values()) {
            if (thirdPlatform.id == platformId) {
                return thirdPlatform;
            }
        }
        // Any unmatched id, such as 5, yields Test, which login and sharing reject.
        return Test;
    }
}
