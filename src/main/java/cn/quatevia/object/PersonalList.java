/*
 * Serializable personal ranking entry with every value held as a string. The static copy method
 * writes one instance's values into another existing instance, so a held object can take on fresh
 * values without being replaced.
 */
package cn.quatevia.object;

import java.io.Serializable;

/**
 * 个人详情
 */
public class PersonalList implements Serializable {
    public String nickname;
    public String avatar;
    public String gender;
    public String steps;
    public String location;
    public String rankingNumber;
    public String isSelf;
    public String name;
    public String logo;
    public String subsidiaryName;
    public String isMember;
    public String objective;
    public String likes;
    public String liked;
    public String bannerUrl;
    public String id;
    /**
     * Fixed serialization id; changing it makes previously serialized entries unreadable.
     */
    private static final long serialVersionUID = -4521334505843279839L;

    /**
     * Assigns src's fields into des one by one, so both objects share the same String references.
     * The id field is not copied, so des keeps its own id. Both arguments must be non-null, or the
     * first access throws NullPointerException. Example: copying an entry with steps "8000" over
     * one with steps "5000" leaves des.steps as "8000" with des.id unchanged.
     */
    public static void copy(PersonalList personalsrc,PersonalList personaldes){
        personaldes.nickname=personalsrc.nickname;
        personaldes.avatar=personalsrc.avatar;
        personaldes.gender=personalsrc.gender;
        personaldes.steps=personalsrc.steps;
        personaldes.location=personalsrc.location;
        personaldes.rankingNumber=personalsrc.rankingNumber;
        personaldes.isSelf=personalsrc.isSelf;
        personaldes.name=personalsrc.name;
        personaldes.logo=personalsrc.logo;
        personaldes.subsidiaryName=personalsrc.subsidiaryName;
        personaldes.isMember=personalsrc.isMember;
        personaldes.objective=personalsrc.objective;
        personaldes.likes=personalsrc.likes;
        personaldes.liked=personalsrc.liked;
        personaldes.bannerUrl=personalsrc.bannerUrl;
    }
}
