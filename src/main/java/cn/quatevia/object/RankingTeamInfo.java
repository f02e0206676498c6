/*
 * Serializable team detail entry with every value as a string. The static copy method writes one
 * instance's values into another existing instance.
 */
package cn.quatevia.object;

import java.io.Serializable;

/**
 * 获取部门详情
 */
public class RankingTeamInfo implements Serializable {
    private static final long serialVersionUID = -2501702847372139935L;
    public String   steps;
    public String   rankingNumber;
    public String   name;
    public String   logo;
    public String   subsidiaryName;
    public String   isMember;
    public String   likes;
    public String   objective;
    public String   id;
    public String   liked;

    /**
     * Overwrites des with src's values and shares their String references. The id field is left
     * untouched in des. A null argument throws NullPointerException on the first assignment.
     * Example: src.likes "12" over des.likes "11" gives des.likes "12", while des keeps its own
     * id.
     */
    public static void copy(RankingTeamInfo rankingteamsrc,RankingTeamInfo rankingteamdes){

        rankingteamdes.steps=rankingteamsrc.steps;
        rankingteamdes.rankingNumber=rankingteamsrc.rankingNumber;
        rankingteamdes.name=rankingteamsrc.name;
        rankingteamdes.logo=rankingteamsrc.logo;
        rankingteamdes.subsidiaryName=rankingteamsrc.subsidiaryName;
        rankingteamdes.isMember=rankingteamsrc.isMember;
        rankingteamdes.likes=rankingteamsrc.likes;
        rankingteamdes.objective=rankingteamsrc.objective;
        rankingteamdes.liked=rankingteamsrc.liked;
    }
}
