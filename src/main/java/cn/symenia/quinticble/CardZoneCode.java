/*
 * Wraps a card zone code string and converts it to the integer card type used by the device API.
 */
package cn.symenia.quinticble;

public class CardZoneCode {
    public static final String ZONECODE_UNKNOWN = "00000000";
    public static final String ZONECODE_BMAC = "00860010";
    public static final String ZONECODE_HZ = "00860571";
    public static final String ZONECODE_SH = "00860021";
    public static final String ZONECODE_LNT = "00860020";
    public static final String ZONECODE_CD = "00860028";
    public static final String ZONECODE_SZT = "00860755";
    private String zoneCode;

    /**
     * Only BMAC, SH, LNT and SZT map to 1-4, matching QuinticDevice's card constants; HZ, CD,
     * unknown or null all give 0.
     */
    public int toCardType() {
        if (ZONECODE_BMAC.equals(zoneCode)) return 1;
        if (ZONECODE_SH.equals(zoneCode)) return 2;
        if (ZONECODE_LNT.equals(zoneCode)) return 3;
        if (ZONECODE_SZT.equals(zoneCode)) return 4;
        return 0;
    }

    public String getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }
}
