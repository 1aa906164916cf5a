/*
 * Carries the destinations of three effect slots, read from the map keys fx1, fx2 and fx3. A
 * missing key makes the matching getter return null.
 */
package com.branera.amplifi.device;

import java.util.HashMap;

public class FxReorderedEvent {

    private String fx1Dest;
    private String fx2Dest;
    private String fx3Dest;

    public FxReorderedEvent(HashMap<String, String> newFxGroups) {
        fx1Dest = newFxGroups.get("fx1");
        fx2Dest = newFxGroups.get("fx2");
        fx3Dest = newFxGroups.get("fx3");
    }

    public String getFx1Dest() {
        return fx1Dest;
    }

    public String getFx2Dest() {
        return fx2Dest;
    }

    public String getFx3Dest() {
        return fx3Dest;
    }
}
