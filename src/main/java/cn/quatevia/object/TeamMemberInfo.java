/*
 * Serializable reply grouping members by tag as a list of TeamMemberTag, each holding its
 * TeamMember entries.
 */
package cn.quatevia.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取整个团队
 */
public class TeamMemberInfo implements Serializable {
    private static final long serialVersionUID = -518689038033254167L;
    public String returnCode;
    public String returnMsg;
    public ArrayList<TeamMemberTag> members;
}
