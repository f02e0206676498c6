/*
 * One tag with the TeamMember entries listed under it; it is serializable like its members.
 */
package cn.quatevia.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 成员标签
 */
public class TeamMemberTag implements Serializable {
    private static final long serialVersionUID = -4337278271041059411L;
    public String tag;
    public ArrayList<TeamMember> datas;
}
