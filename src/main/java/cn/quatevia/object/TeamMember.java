/*
 * Serializable team member whose id, avatar, nickname, gender, location and department name are
 * all strings.
 */
package cn.quatevia.object;

import java.io.Serializable;

/**
 * 团队成员
 */
public class TeamMember implements Serializable {
    public String id;

    public String avatar;
    public String nickname;
    public String gender;
    public String location;
    public String departmentName;
    private static final long serialVersionUID = 2165319455304599404L;
}
