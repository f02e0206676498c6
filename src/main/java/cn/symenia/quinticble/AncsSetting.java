package cn.symenia.quinticble;

/**
 * ANCS开关和启用的应用编号
 */
public class AncsSetting {
    private boolean enabled;
    private int[] packageCustom;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int[] getPackageCustom() {
        return packageCustom;
    }

    public void setPackageCustom(int[] packageCustom) {
        this.packageCustom = packageCustom;
    }
}
