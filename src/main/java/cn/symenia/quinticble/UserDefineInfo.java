/*
 * Holds four user-defined integer slots; setters accept null, which the getters read back as 0.
 */
package cn.symenia.quinticble;

/**
 * 用户自定义信息
 */
public class UserDefineInfo {

    private Integer define1;
    private Integer define2;
    private Integer define3;
    private Integer define4;

    /**
     * Each getter turns an unset (null) slot into 0, so callers never see null and cannot tell an
     * unset slot from an explicit 0.
     */
    public Integer getDefine1() {
        return define1 == null ? 0 : define1;
    }

    public void setDefine1(Integer define1) {
        this.define1 = define1;
    }

    public Integer getDefine2() {
        return define2 == null ? 0 : define2;
    }

    public void setDefine2(Integer define2) {
        this.define2 = define2;
    }

    public Integer getDefine3() {
        return define3 == null ? 0 : define3;
    }

    public void setDefine3(Integer define3) {
        this.define3 = define3;
    }

    public Integer getDefine4() {
        return define4 == null ? 0 : define4;
    }

    public void setDefine4(Integer define4) {
        this.define4 = define4;
    }
}
