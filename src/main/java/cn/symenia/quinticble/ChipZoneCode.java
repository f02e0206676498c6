/*
 * Plain holder for a zone code and a chip code, with named zone code constants for comparison; it
 * does no conversion itself.
 */
package cn.symenia.quinticble;

public class ChipZoneCode {
    public static final String ZONECODE_UNKNOWN = "00000000";
    public static final String ZONECODE_BEIJING = "00860010";
    public static final String ZONECODE_HANGZHOU = "00860571";
    public static final String ZONECODE_SHANGHAI = "00860021";
    public static final String ZONECODE_LNT = "00860020";
    public static final String ZONECODE_CHENGDU = "00860028";
    public static final String ZONECODE_SHENZHEN = "00860755";

    /**
     * Both fields stay null until their setters are called, and nothing here checks values against
     * the constants.
     */
    private String zoneCode;
    private String chipCode;

    public String getZoneCode() {
        return zoneCode;
    }

    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }

    public String getChipCode() {
        return chipCode;
    }

    public void setChipCode(String chipCode) {
        this.chipCode = chipCode;
    }
}
