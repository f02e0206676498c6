/*
 * Reply holding a list of Posts with return code and message.
 */
package cn.quatevia.object;

import java.util.ArrayList;

/**
 * 团队圈子
 */
public class TeamPostlist {
	public  ArrayList<Posts> posts;
    public String returnCode;
    public String returnMsg;
}
