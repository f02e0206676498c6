/*
 * Team details with a Leader object and a list of Members. Counts, step averages and flags are all
 * stored as strings.
 */
package cn.quatevia.object;

import java.util.ArrayList;

public class CorporationTeamAY {
	public String logo;
	public String name;
	public String averageSteps;
	public String createTime;
	public String leaderName;
	public String memberCount;
	public Leader leader;
	public ArrayList<Members> members;
	public String isTeamMember;
	public String hasNewPost;
	public String taskCount;
}
