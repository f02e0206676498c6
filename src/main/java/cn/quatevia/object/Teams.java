/*
 * Serializable team summary with string fields. The static copy method moves one instance's
 * display values into another existing instance.
 */
package cn.quatevia.object;

import java.io.Serializable;

/**
 * 团队
 */
public class Teams implements Serializable {
    private static final long serialVersionUID = -7025114995361174920L;

    public String	id;
    public String	tag;
    public String	name;
    public String	logo;
    public String memberCount;
    public String averageSteps;
    public String isMember;

    /**
     * Copies tag, name, logo, memberCount, averageSteps and isMember into teamsdes by reference,
     * and id stays as it was. Null arguments throw NullPointerException.
     */
    public static void copy(Teams teamssrc,Teams teamsdes){
        teamsdes.tag=teamssrc.tag;
        teamsdes.name=teamssrc.name;
        teamsdes.logo=teamssrc.logo;
        teamsdes.memberCount=teamssrc.memberCount;
        teamsdes.averageSteps=teamssrc.averageSteps;
        teamsdes.isMember=teamssrc.isMember;
    }
}
