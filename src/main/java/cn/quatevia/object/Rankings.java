/*
 * One ranking row holding both person fields (nickname, avatar, gender, location) and team fields
 * (name, logo, departmentName, memberCount), all strings. A given reply fills whichever set
 * applies.
 */
package cn.quatevia.object;

/**
 * 排行榜单项信息
 */
public class Rankings {
    public String id;
    public String nickname;
    public String avatar;
    public String gender;
    public String steps;
    public String completed;
    public String location;
    public String rankingNumber;
    public String isSelf;
    public String name;
    public String logo;
    public String subsidiaryName;
    public String departmentName;
    public String memberCount;
    public String isMember;
}
